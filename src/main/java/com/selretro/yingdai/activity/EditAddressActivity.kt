/*
 * Lets the user change a delivery address that arrives through intent extras and send it back to
 * the server. initData fills the form from the extras and parses area.json into jsonArea, which
 * initCityPicker later feeds to the picker. The picker's choice replaces the region text. Saving
 * checks the form, then getUserAddress sends the fields with the record's id through MainModel and
 * closes the screen only on success.
 */
package com.selretro.yingdai.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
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
import kotlinx.android.synthetic.main.activity_edit_address.*

class EditAddressActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    private var provideCode = ""
    private var provideName = ""
    private var cityCode = ""
    private var cityName = ""
    private var districtCode = ""
    private var districtName = ""
    override fun initView() = R.layout.activity_edit_address
    override fun initData() {
        // The area data is parsed here into jsonArea; the city picker needs it as its data list.
        val json = AppJsonFileReader.getJson(this, "area.json");
        jsonArea = Gson().fromJson(json, JsonArea::class.java);
        etName.setText(intent.getStringExtra("name"))
        etPhone.setText(intent.getStringExtra("tel"))
        // The province extra fills the whole region line in tvAddrss, and tvSave sends that same
        // text as the province.
        tvAddrss.text = intent.getStringExtra("province")
        etAddressDetails.setText(intent.getStringExtra("address"))
        // The switch starts on only when the extra is exactly "1"; any other value, or a missing
        // extra, leaves it off.
        defaultValueSwitch.isOn = intent.getStringExtra("is_default") == "1"

    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "编辑地址"
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        tvAddrss.setOnClickListener {
            initCityPicker()
        }
        tvSave.setOnClickListener {
            val name = etName.text.toString()
            val tel = etPhone.text.toString()
            val province = tvAddrss.text.toString()
            val address = etAddressDetails.text.toString()
            val isDefault = if (defaultValueSwitch.isOn) "1" else "0"
            // Fields are checked in the order name, phone, region, detail, and only the first
            // empty one is reported. The request goes out only when all four have text.
            // Whitespace-only text counts as filled, because TextUtils.isEmpty checks only for
            // null or zero length.
            if (TextUtils.isEmpty(name)) {
                EasyToast.DEFAULT.show("请输入姓名")
            } else if (TextUtils.isEmpty(tel)) {
                EasyToast.DEFAULT.show("请输入手机号码")
            } else if (TextUtils.isEmpty(province)) {
                EasyToast.DEFAULT.show("请选择所在地区")
            } else if (TextUtils.isEmpty(address)) {
                EasyToast.DEFAULT.show("请输入详细地址")
            } else {
                getUserAddress(
                    name, tel, province, address, isDefault
                )
            }
        }
    }

    // This is set in initData. Reading it before that throws UninitializedPropertyAccessException,
    // so opening the picker depends on initData having run.
    private lateinit var jsonArea: JsonArea

    private fun initCityPicker() {
        KeyboardHelper.hideKeyboard(etName)
        // The picker opens at 山东省 / 济南市 / 市中区 with five rows visible, and only the province wheel
        // wraps around.
        val cityPicker = CityPicker.Builder(this)
            .textSize(20)
            .titleTextColor("#333333")
            .backgroundPop(-0x60999999)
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
            .build(jsonArea.dataList)
        cityPicker.show()
        cityPicker.setOnCityItemClickListener(object :
            CityPicker.OnCityItemClickListener {
            @SuppressLint("SetTextI18n")
            override fun onSelected(vararg citySelected: String) {
                // The three names are joined with no separator. For example, 山东省, 济南市 and 市中区
                // become 山东省济南市市中区, and this is the text tvSave later sends as the province.
                tvAddrss.text = citySelected[0] + citySelected[1] + citySelected[2]
                provideName = citySelected[0]
                cityName = citySelected[1]
                districtName = citySelected[2]
            }

            override fun onCancel() {

            }

        })
    }

    fun getUserAddress(
        name: String,
        tel: String,
        province: String,
        address: String,
        isDefault: String
    ) {
        showLoadingProgress("")
        // The id extra marks which address is being edited; when it is missing, an empty string is
        // sent instead.
        mMainModel.getUserAddress(
            "3",
            name,
            tel,
            province,
            address,
            isDefault,
            intent.getStringExtra("id") ?: "",
            object : BaseCallback<BaseResponse<List<AddressEntity>>> {
                override fun onSuccess(result: BaseResponse<List<AddressEntity>>) {
                    cancelLoadingProgress()
                    // The result code is set before finish, which hands it on; the caller receives
                    // 100 only on success, and nothing is set on error, so the screen stays open.
                    setResult(100)
                    ActivityStackManager.instances.finish()
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
