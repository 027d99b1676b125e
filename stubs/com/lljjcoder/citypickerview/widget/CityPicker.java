// Stand-in for CityPicker (com.lljjcoder.citypickerview.widget): a bottom dialog with province, city
// and district wheels filled from the areas it is given, opened on the preset names; confirm hands
// the chosen province, city and district to the listener, cancel calls onCancel.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.citypickerview.model.JsonArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on a Dialog with NumberPicker wheels, unlike CityPicker, which shows a PopupWindow with
 * its own wheel views.
 */
public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    private final List<JsonArea.Province> provinces;
    private Dialog dialog;
    private NumberPicker provinceWheel, cityWheel, districtWheel;
    private OnCityItemClickListener listener;

    private CityPicker(Builder builder, List<JsonArea.Province> provinces) {
        this.provinces = provinces == null ? new ArrayList<>() : provinces;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        FrameLayout bar = new FrameLayout(context);
        Button cancel = button(context, "取消", builder.textColor, Gravity.START, bar);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        TextView title = new TextView(context);
        title.setText("选择地区");
        title.setTextColor(builder.titleTextColor);
        title.setTextSize(builder.textSize);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button confirm = button(context, "确定", builder.confirmTextColor, Gravity.END, bar);
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                // Passes three names only; CityPicker also passes the district's postal code as a
                // fourth entry.
                listener.onSelected(label(provinceWheel), label(cityWheel), label(districtWheel));
            }
        });
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        provinceWheel = wheel(context, wheels, builder.provinceCyclic);
        cityWheel = wheel(context, wheels, builder.cityCyclic);
        districtWheel = wheel(context, wheels, builder.districtCyclic);
        root.addView(wheels);
        provinceWheel.setOnValueChangedListener((p, o, n) -> fillCities(null));
        cityWheel.setOnValueChangedListener((p, o, n) -> fillDistricts(null));
        List<String> names = new ArrayList<>();
        for (JsonArea.Province province : this.provinces) {
            names.add(province.name);
        }
        fill(provinceWheel, names, builder.province);
        fillCities(builder.city);
        fillDistricts(builder.district);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(builder.backgroundPop));
        }
    }

    private Button button(Context context, String text, int color, int gravity, FrameLayout bar) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        bar.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private static NumberPicker wheel(Context context, LinearLayout wheels, boolean cyclic) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setTag(cyclic);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Puts the names on the wheel (one empty entry when there are none) and selects the preset. */
    private static void fill(NumberPicker wheel, List<String> names, String preset) {
        if (names.isEmpty()) {
            names.add("");
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.size() - 1);
        wheel.setDisplayedValues(names.toArray(new String[0]));
        wheel.setWrapSelectorWheel((Boolean) wheel.getTag());
        int index = preset == null ? -1 : names.indexOf(preset);
        wheel.setValue(Math.max(index, 0));
    }

    private static String label(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private List<JsonArea.City> cities() {
        return provinces.isEmpty() ? new ArrayList<>() : provinces.get(provinceWheel.getValue()).city;
    }

    private void fillCities(String preset) {
        List<String> names = new ArrayList<>();
        for (JsonArea.City city : cities()) {
            names.add(city.name);
        }
        fill(cityWheel, names, preset);
        fillDistricts(null);
    }

    private void fillDistricts(String preset) {
        List<JsonArea.City> cities = cities();
        List<String> names = new ArrayList<>();
        if (!cities.isEmpty() && cities.get(cityWheel.getValue()).area != null) {
            names.addAll(cities.get(cityWheel.getValue()).area);
        }
        fill(districtWheel, names, preset);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.DKGRAY;
        private int titleTextColor = Color.BLACK;
        private int confirmTextColor = Color.BLUE;
        private int backgroundPop = Color.WHITE;
        private String province, city, district;
        private boolean provinceCyclic, cityCyclic, districtCyclic;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = Color.parseColor(color);
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = Color.parseColor(color);
            return this;
        }

        public Builder backgroundPop(int color) {
            backgroundPop = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        /**
         * Ignored here; CityPicker uses it to set how many rows each wheel shows.
         */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        /**
         * Ignored here; CityPicker uses it as the padding around wheel items.
         */
        public Builder itemPadding(int padding) {
            return this;
        }

        public CityPicker build(List<JsonArea.Province> provinces) {
            return new CityPicker(this, provinces);
        }
    }
}
