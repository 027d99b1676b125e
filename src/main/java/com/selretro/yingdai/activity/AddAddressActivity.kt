/*
 * A form screen for adding a shipping address. initData parses the bundled area.json into a
 * JsonArea, which the province, city and district picker later reads. The Save button checks the
 * four fields in order, then sends them through MainModel.getUserAddress. On success it sets
 * result code 100 and closes. On failure it shows the server message and leaves the form filled in
 * for another try.
 */
package com.selretro.yingdai.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.AppJsonFileReader
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseAppActivity() {
    private val mMainModel = MainModel()
    private var provideCode = ""
    private var provideName = ""
    private var cityCode = ""
    private var cityName = ""
    private var districtCode = ""
    private var districtName = ""
    // Assigned only in initData; initCityPicker passes its dataList to the picker builder, so
    // initData must have run before the area field is tapped.
    private lateinit var jsonArea: JsonArea

    override fun initData() {
        // Reads the area.json file into one string, which Gson then maps onto JsonArea.
        val poiJson: String = AppJsonFileReader.getJson(this, "area.json")
        jsonArea = Gson().fromJson(poiJson, JsonArea::class.java)
    }

    override fun initView(): Int {
        return R.layout.activity_add_address
    }

    fun getMMainModel() = mMainModel

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "新增地址"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        findViewById<TextView>(R.id.tvAddrss).setOnClickListener {
            initCityPicker()
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            var name = etName.text.toString()
            var tel = etPhone.text.toString()
            var addrss = tvAddrss.text.toString()
            var addrssDetails = etAddressDetails.text.toString()
            // The switch becomes the string flag the request expects: "1" when on, "0" when off.
            val isSwitchView = defaultValueSwitch.isOn
            var is_default = "0"
            if (isSwitchView) {
                is_default = "1"
            }
            // Checks run top to bottom and stop at the first empty field, so with both name and
            // phone blank only the name prompt is shown.
            if (TextUtils.isEmpty(name)) {
                EasyToast.DEFAULT.show("请输入姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(tel)) {
                EasyToast.DEFAULT.show("请输入手机号码")
                return@setOnClickListener
            }
            // The area text is written by the picker's onSelected callback, so this check passes
            // only once an area has been chosen.
            if (TextUtils.isEmpty(addrss)) {
                EasyToast.DEFAULT.show("请选择所在地区")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(addrssDetails)) {
                EasyToast.DEFAULT.show("请输入详细地址")
                return@setOnClickListener
            }
            // The combined province, city and district text goes in the province slot, and the
            // detail field goes in the address slot.
            getUserAddress(name, tel, addrss, addrssDetails, is_default)
        }
    }

    /**
     * @desc 选择省市区
     */
    private fun initCityPicker() {
        // Hides the soft keyboard, which was opened through etName, so it does not cover the wheel
        // picker.
        KeyboardHelper.hideKeyboard(etName)
        // Starts on 山东省 / 济南市 / 市中区 and shows five rows per wheel; only the province wheel wraps
        // around.
        var cityPicker: CityPicker.Builder = CityPicker.Builder(this).textSize(20)
            .titleTextColor("#333333")
            .backgroundPop(-1620679065)
            .province("山东省")
            .city("济南市")
            .district("市中区")
            .textColor(Color.parseColor("#333333"))
            .provinceCyclic(true)
            .cityCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(5)
            .itemPadding(10)
            .confirTextColor("#333333")
        var customCityPicker = cityPicker.build(jsonArea.dataList)
        // The listener is attached after show(), which works because selection only happens after
        // the user acts.
        customCityPicker.show()
        // listener
        customCityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            override fun onSelected(vararg citySelected: String) {
                // The three names are joined with no separator; the default selection gives
                // "山东省济南市市中区". The callback reads indexes 0 to 2, so it relies on the picker
                // passing at least three values.
                tvAddrss.text = citySelected[0] + citySelected[1] + citySelected[2]
                provideName = citySelected[0]
                cityName = citySelected[1]
                districtName = citySelected[2]
            }

            override fun onCancel() {}
        })
    }

    /**
     * @desc 添加地址
     * @param name
     * @param tel
     * @param province
     * @param address
     * @param isDefault
     */
    fun getUserAddress(
        name: String, tel: String, province: String, address: String, isDefault: String
    ) {
        showLoadingProgress("")
        // The first argument picks the operation: "1" here adds, while the management screen uses
        // "2" to list and "4" to delete; the id slot stays empty for a new address.
        mMainModel.getUserAddress(
            "1",
            name,
            tel,
            province,
            address,
            isDefault,
            "",
            object : BaseCallback<BaseResponse<List<AddressEntity>>> {
                override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                    cancelLoadingProgress()
                    // Result code 100 is the value AddressManagementActivity checks before it
                    // reloads its list; it is set before finish, which hands it on.
                    setResult(100)
                   ActivityStackManager.instances.finish()
                }

                // The spinner is cleared on both paths, so a failed save never leaves it on
                // screen.
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
