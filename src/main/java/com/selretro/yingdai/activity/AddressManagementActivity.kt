/*
 * A screen that lists the user's addresses and reloads them on every onResume. It opens
 * AddAddressActivity with request code 100 and reloads when that screen returns code 100. It
 * passes a row's fields in a Bundle to EditAddressActivity. It deletes a row after confirmation
 * through BtnDialog and then reloads. When launched with the string extra "type" equal to "1",
 * tapping a row returns that address to the caller and closes, so other screens can use it as a
 * picker.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.AddressAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.MJBaseAdapter
import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.BtnDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_address_management.*

class AddressManagementActivity : BaseAppActivity() {

    private val mMainModel = MainModel()

    // Created on the first delete request and reused for later ones.
    private var mBtnDialog: BtnDialog? = null

    // Assigned in bindEvent. The success callback of getUserAddress writes into it, so it must be
    // assigned before any load finishes.
    private lateinit var mAddressAdapter: AddressAdapter

    fun getMMainModel() = mMainModel

    override fun initData() {
    }

    override fun initView(): Int {
        return R.layout.activity_address_management
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "地址管理"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // Request code 100 is the one onActivityResult checks before it reloads.
            openActivity(AddAddressActivity::class.java,100)

        }
        mAddressAdapter =
            AddressAdapter(getMContext(), ArrayList<AddressEntity>(), R.layout.adapter_address)
        mAddressAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Outside picker mode, a row tap does nothing. In picker mode, putExtra adds id,
                // name, phone and a combined address (province followed by detail) to this
                // screen's own launch Intent, which is then returned with code 100.
                if (intent.getStringExtra("type") == "1") {
                    setResult(100,intent.putExtra("id",mAddressAdapter.getItem(position).id).putExtra("name",mAddressAdapter.getItem(position).name)
                        .putExtra("phone",mAddressAdapter.getItem(position).mobile).putExtra("address",mAddressAdapter.getItem(position).province+
                                mAddressAdapter.getItem(position).address))
                    ActivityStackManager.instances.finish()
                }

            }
        })

        mAddressAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (intent.getStringExtra("type") == "1") {
                    setResult(100,intent.putExtra("id",mAddressAdapter.getItem(position).id).putExtra("name",mAddressAdapter.getItem(position).name)
                        .putExtra("phone",mAddressAdapter.getItem(position).mobile).putExtra("address",mAddressAdapter.getItem(position).province+
                                mAddressAdapter.getItem(position).address))

                    ActivityStackManager.instances.finish()
                }
            }
        })

        mAddressAdapter.setOnItemBtnClickListener(object : AddressAdapter.BtnClickListener {
            override fun onItemDel(view: View, position: Int) {
                // The id can be null; such a row gets no confirmation dialog and cannot be
                // deleted.
                var id= mAddressAdapter.getItem(position).id
                if (id != null) {
                    showDialog("确定要删除地址吗？",id)
                }
            }

            override fun onItemEdit(view: View, position: Int) {
                // The phone number is stored under the key "tel" and the default flag under
                // "is_default". No request code is used, so the onResume reload is what shows any
                // edits.
                var bundle= Bundle()
                bundle.putString("id",mAddressAdapter.getItem(position).id)
                bundle.putString("name",mAddressAdapter.getItem(position).name)
                bundle.putString("tel",mAddressAdapter.getItem(position).mobile)
                bundle.putString("province",mAddressAdapter.getItem(position).province)
                bundle.putString("address",mAddressAdapter.getItem(position).address)
                bundle.putString("is_default",mAddressAdapter.getItem(position).default)
                openActivity(EditAddressActivity::class.java,bundle)
            }

        })

        mRecyclerView.setLayoutManager(LinearLayoutManager(getMContext()))
        mRecyclerView.adapter = mAddressAdapter
        // Disabling nested scrolling lets an enclosing scrolling parent handle the list's scroll.
        // A change duration of 0 stops updated rows from cross-fading.
        mRecyclerView.isNestedScrollingEnabled = false
        val animator: RecyclerView.ItemAnimator? = mRecyclerView.itemAnimator
        if (animator != null) {
            animator.changeDuration = 0
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and again each time the screen returns to the front, so edits and
        // additions made in other screens always show up.
        getUserAddress()
    }

    fun getUserAddress() {
        showLoadingProgress("")
        // Operation "2" with every other field blank fetches the full list.
        mMainModel.getUserAddress(
            "2",
            "",
            "",
            "",
            "",
            "",
            "",
            object : BaseCallback<BaseResponse<List<AddressEntity>>> {
                override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                    cancelLoadingProgress()
                    // The cast needs data to be non-null and mutable at runtime; a null data
                    // throws here rather than clearing the list.
                    mAddressAdapter.updateData(result.data as MutableList<AddressEntity>)

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    /**
     * @desc 删除
     * @param text
     * @param id
     */
    fun showDialog(text: String, id: String) {
        // Builds the dialog once, then shows it again with new text and a new callback each time.
        if (mBtnDialog == null) {
            mBtnDialog = BtnDialog(getMContext())
        }
        mBtnDialog?.showView(text, object : BtnDialog.DialogEvent {
            override fun onStart() {
                // Deletion starts only from the dialog's confirm callback; cancelling just closes
                // it.
                getDelAddress(id)
            }

            override fun onCancel() {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 100. Leaving the add screen through its return button sets no result,
        // so the reload here happens only after a successful save.
        if (requestCode == 100 && resultCode == 100) {
            getUserAddress()
        }
    }

    fun getDelAddress(addressId: String) {
        showLoadingProgress("")
        // Operation "4" puts the address id in the seventh slot. On success the list is fetched
        // again, so the removed row disappears only once the server confirms.
        mMainModel.getUserAddress(
            "4",
            "",
            "",
            "",
            "",
            "",
            addressId,
            object : BaseCallback<BaseResponse<List<AddressEntity>>> {
                override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                    cancelLoadingProgress()
                    getUserAddress()

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
