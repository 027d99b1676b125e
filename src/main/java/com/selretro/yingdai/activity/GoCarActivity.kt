/*
 * Shows the user's shopping cart in a RecyclerView and keeps a price total for the checked rows.
 * Every cart request goes through MainModel: getUserCarAdd with type "2" loads the list and with
 * type "3" deletes by joined ids, while getUpCarNum with type "1" or "2" changes a quantity. Each
 * change to check state, quantity or list calls total, which also stores the checked rows in
 * GoodsList. The delete and settlement buttons read that list, and the btnOperation toggle decides
 * which of those two buttons is visible.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.GoCarAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.CarAddBean
import com.selretro.yingdai.bean.GoodsOrderBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.Arith
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activity_go_car.*

class GoCarActivity : BaseAppActivity() {
    val mMainModel: MainModel = MainModel()
    private lateinit var mGoCarAdapter: GoCarAdapter
    // Holds the checked rows as last assigned by total; it starts empty, so delete and settlement
    // only show a toast until a row has been checked.
    var GoodsList: MutableList<CarAddBean> = ArrayList()
    override fun initView(): Int {
        return R.layout.activity_go_car
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mGoCarAdapter = GoCarAdapter(mContext, ArrayList(), R.layout.adapter_gocar)//适配器
        mGoCarAdapter.setOnItemBtnClickListener(object : GoCarAdapter.BtnClickListener {
            override fun onItemPushClick(view: View, position: Int, num: Int) {
                // The new count is computed here from the clicked row, but it is written into the
                // item only after the request succeeds, so a failed request leaves the shown count
                // unchanged.
                getUpCarNum((num + 1).toString(), "1", mGoCarAdapter.getItem(position).id.toString(), position)
            }

            override fun onItemLessClick(view: View, position: Int, num: Int) {
                // Same flow with type "2"; the count sent along is num minus one, so 3 becomes
                // "2".
                getUpCarNum((num - 1).toString(), "2", mGoCarAdapter.getItem(position).id.toString(), position)
            }

            override fun onCheckChangeEvent() {
                // The header checkbox ends up checked only when every row is checked: 2 of 3
                // checked unchecks it, and an empty list gives 0 == 0, which checks it.
                val list = mGoCarAdapter.resource.filter { it.checked }.toMutableList()
                initCk(list.size == mGoCarAdapter.resource.size)
                total(list)
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mGoCarAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.itemAnimator?.changeDuration = 0//去闪烁
        cbHui.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // isChecked is read after the click has toggled it, so the new state is pushed to
                // every row before the total is rebuilt from the checked rows.
                if (cbHui.isChecked) {
                    mGoCarAdapter.setCheckedBatch(true)
                } else {
                    mGoCarAdapter.setCheckedBatch(false)
                }
                total(mGoCarAdapter.resource.filter { it.checked }.toMutableList())
            }

        })
        // Checked shows settlement and unchecked shows delete; initData checks it, so settlement
        // is the starting mode.
        btnOperation.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    tvSettlement.visibility = View.VISIBLE
                    btnDelete.visibility = View.GONE
                } else {
                    tvSettlement.visibility = View.GONE
                    btnDelete.visibility = View.VISIBLE
                }
            }

        })
        btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Ids are joined with a trailing comma and the last character is cut off, so ids 5
                // and 8 give "5,8"; the size check keeps substring from getting a negative end.
                if (GoodsList.size > 0) {
                    val buffer = StringBuffer()
                    GoodsList.forEach {
                        buffer.append(it.id + ",")
                    }
                    getUserCarDel(buffer.substring(0, buffer.length - 1))
                } else {
                    EasyToast.DEFAULT.show("请选择商品")
                }
            }

        })
        tvSettlement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (GoodsList.size > 0) {
                    val goodsList = ArrayList<GoodsOrderBean>()
                    val buffer = StringBuffer()
                    GoodsList.forEach {
                        buffer.append(it.id + ",")
                        // Each checked row becomes one GoodsOrderBean; num!! throws if a row has
                        // no count.
                        goodsList.add(GoodsOrderBean(it.goods_id.toString(), it.goods_name.toString(),
                                it.image.toString(), it.price.toString(), it.key.toString(),
                                it.num!!.toInt()
                        ))
                    }
                    // The next screen receives the order rows under "list", the fixed type 1 and
                    // the comma-joined cart ids under "data".
                    val bundle = Bundle()
                    bundle.putSerializable("list", goodsList)//内容
                    bundle.putInt("type", 1)//类型
                    bundle.putString("data", buffer.substring(0, buffer.length - 1))//购物车Id
                    openActivity(ConfirmShopOrderActivity::class.java, bundle)
                } else {
                    EasyToast.DEFAULT.show("请选择商品")
                }

            }

        })
    }

    override fun initData() {
        // Setting isChecked fires the toggle listener only when the state actually changes, so
        // visibility is also set directly to make the starting layout hold either way.
        btnOperation.isChecked = true
        tvSettlement.visibility = View.VISIBLE
        btnDelete.visibility = View.GONE
        getUserCarList()
    }

    //购物车列表
    fun getUserCarList() {
        showLoadingProgress("")
        mMainModel.getUserCarAdd("", "", "2", "", "", object : BaseCallback<BaseResponse<List<CarAddBean>>> {
            override fun onSuccess(result: BaseResponse<List<CarAddBean>>) {
                cancelLoadingProgress()
                // The returned list replaces the adapter data, but total is not called here, so
                // the price label and GoodsList keep their earlier values.
                mGoCarAdapter.updateData(result.data as MutableList<CarAddBean>)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)

            }
        })
    }

    //购物车删除
    fun getUserCarDel(id: String) {
        showLoadingProgress("")
        // Type "3" with the joined ids deletes, and the returned list replaces the adapter data
        // before the total is rebuilt from it.
        mMainModel.getUserCarAdd("", "", "3", id, "", object : BaseCallback<BaseResponse<List<CarAddBean>>> {
            override fun onSuccess(result: BaseResponse<List<CarAddBean>>) {
                cancelLoadingProgress()
                mGoCarAdapter.updateData(result.data as MutableList<CarAddBean>)
                total(mGoCarAdapter.resource.filter { it.checked }.toMutableList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)

            }
        })
    }

    //购物车加减
    fun getUpCarNum(num: String, type: String, id: String, position: Int) {
        showLoadingProgress("")
        mMainModel.getUpCarNum(type, id, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // The count is patched in place instead of reloading the list; position is the one
                // captured at click time.
                mGoCarAdapter.getItem(position).num = num
                mGoCarAdapter.notifyDataSetChanged()
                total(mGoCarAdapter.resource.filter { it.checked }.toMutableList())
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun initCk(isCheck: Boolean) {
        cbHui.isChecked = isCheck
    }

    //计算价格
    fun total(list: MutableList<CarAddBean>) {
        // Replacing GoodsList here is what ties delete and settlement to the rows that were
        // checked at the latest total call.
        GoodsList = list
        var totalCount = 0.0
        for (car in list) {
            val price: Double = car.price!!.toDouble()
            val num: Double = car.num!!.toDouble()
            totalCount = Arith.add(totalCount, Arith.mul(price, num))//单价乘数量后累加
        }
        // The Double is turned into text by plain string concatenation, so an empty selection
        // shows "¥0.0".
        tvTotalPrice.text = "¥" + totalCount
    }

}
