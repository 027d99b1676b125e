/*
 * Binds a list of Participant entries to rows that show a name and a protocol label, and passes a
 * tapped row's Participant to an optional OnAddressClickListener. createItemView fills a row and
 * stores its Participant on the view under R.id.tag_data. onClick reads it back from that same
 * key. setAddresses swaps the list and the count together, then refreshes the list.
 */
package app.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.model.Participant;
import app.model.MeetingTypes.CallProtocol;

import com.branevia.conference.phone.R;

import java.util.List;

public class AddressAdapter2 extends InflatingBaseAdapter implements View.OnClickListener {

    private OnAddressClickListener clickListener;
    public List<Participant> addresses;
    public Context context2;

    /**
     * size() is called before the list is stored, so a null list throws here. The count and the
     * stored list must agree so that createItemView never indexes past the end.
     */
    public AddressAdapter2(Context context, List<Participant> addresses) {
        super(context);
        this.context2 = context;
        setCount(addresses.size());
        this.addresses = addresses;
    }

    @Override
    public View createItemView(int position, View view, LayoutInflater inflater) {
        Participant address = addresses.get(position);
        AddressHolder holder = new AddressHolder();

        // The holder goes in the view's untagged slot, which is separate from the R.id.tag_data
        // slot used for the Participant.
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_address, null);
            holder.nameView = view.findViewById(R.id.list_item_address_tv_name);
            holder.typeView = view.findViewById(R.id.list_item_address_tv_type);
            view.setTag(holder);
        } else {
            holder = (AddressHolder) view.getTag();
        }

        holder.nameView.setPadding(10, 0, 0, 0);
        holder.nameView.setText(address.getName());
        // Only H323 gets the address_type_h323 string; any other type, null included, shows
        // address_type_vcs.
        int typeres = address.getType() == CallProtocol.H323
                ? R.string.address_type_h323 : R.string.address_type_vcs;
        holder.typeView.setText(typeres);

        view.setTag(R.id.tag_data, address);
        view.setOnClickListener(this);

        return view;
    }

    public void setClickListener(OnAddressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAddresses(List<Participant> addresses) {
        setCount(addresses.size());
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Participant address = (Participant) v.getTag(R.id.tag_data);
        if (clickListener != null) {
            clickListener.onAddressClicked(address);
        }
    }

    public interface OnAddressClickListener {

        void onAddressClicked(Participant address);
    }

    public static final class AddressHolder {

        public  TextView nameView;
        public  TextView typeView;
    }
}
