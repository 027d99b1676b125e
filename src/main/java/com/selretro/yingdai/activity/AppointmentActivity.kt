/*
 * A form screen that collects a meeting name, three passwords, a start and end time and a cloud
 * account, then submits them through MainModel.getAppointment. initData loads the account list,
 * and only after that load succeeds does tapping the account field open a picker. The lazy
 * start-time picker builds pvTimeEnd each time a start is chosen, so the end picker's lower bound
 * always follows the latest start. Times reach the request as the text shown in the two time
 * fields, formatted by getTime.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.YunuserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AppointmentActivity:BaseAppActivity() {

    val mMainModel = MainModel()
    /**
     * Flags passed to setType; the first five are on and the last is off, matching the
     * minute-precision pattern in getTime.
     */
    private var timeFields= booleanArrayOf(true,true,true,true,true,false)

    /**结束时间 */
    var pvTimeEnd: TimePickerView?=null

    /**
     * Holds the id of the account picked in the getYunuser picker and is sent as yunAccount; it
     * keeps its initial value if nothing is picked.
     */
    var sortId:String=""

    override fun initView(): Int {
        return R.layout.activity_appointment
    }


    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "私董会"

        //点击返回
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        //选择开始时间
        findViewById<TextView>(R.id.tvStarTime).setOnClickListener {
            val selectedDate = Calendar.getInstance()
            // Sets year, month and day to today's values, so the picker opens on the current date
            // and time.
            selectedDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH]] =
                selectedDate[Calendar.DAY_OF_MONTH]

            pvTimeStart.setDate(selectedDate)
            pvTimeStart.show()
        }

        //选择结束时间
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            pvTimeEnd?.show()
        }


        //提交
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val name= findViewById<EditText>(R.id.etName).text.toString()
            val password= findViewById<EditText>(R.id.etPassword).text.toString()
            val zPassword= findViewById<EditText>(R.id.etZPasssword).text.toString()
            val zbPassword= findViewById<EditText>(R.id.etZbPassword).text.toString()
            val startTime= findViewById<TextView>(R.id.tvStarTime).text.toString()
            val endTime= findViewById<TextView>(R.id.tvEndTime).text.toString()

            // Only the first empty field in this order gets a toast; the request is sent only when
            // all six are non-empty.
            when{
                TextUtils.isEmpty(name)  ->{
                    EasyToast.DEFAULT.show("请输入会议名称")
                }
                TextUtils.isEmpty(password)  ->{
                    EasyToast.DEFAULT.show("请输入会议密码")
                }
                TextUtils.isEmpty(zPassword)  ->{
                    EasyToast.DEFAULT.show("请输入主席密码")
                }
                TextUtils.isEmpty(zbPassword)  ->{
                    EasyToast.DEFAULT.show("请输入直播密码")
                }
                TextUtils.isEmpty(startTime)  ->{
                    EasyToast.DEFAULT.show("请选择开始时间")
                }
                TextUtils.isEmpty(endTime)  ->{
                    EasyToast.DEFAULT.show("请选择结束时间")
                }
                else ->{
                    getAppointment(name,password,zPassword,zbPassword,startTime,endTime,sortId)
                }
            }

        }
    }

    override fun initData() {
        getYunuser()
    }

    /**
     * 开始时间选择器
     */
    private val pvTimeStart: TimePickerView by lazy {
        //起始时间
        val startDate = Calendar.getInstance()

        //终止时间
        val endDate = Calendar.getInstance()

        // The same current moment seeds both bounds of the range.
        val year = endDate.get(Calendar.YEAR)
        val month = endDate.get(Calendar.MONTH)
        val day = endDate.get(Calendar.DAY_OF_MONTH)
        val hour = endDate.get(Calendar.HOUR_OF_DAY)
        val minute = endDate.get(Calendar.MINUTE)

        startDate[year, month, day, hour] = minute
        // Calendar is lenient, so month + 1 rolls over. A current month of 11 (December) becomes
        // 12, which is January of the next year, and a 31st moved into a 30-day month spills into
        // the following month.
        endDate[year, month + 1, day, hour] = minute
        TimePickerBuilder(mContext)
            { date, _ ->
                val time: TextView = findViewById(R.id.tvStarTime)
                time.text = getTime(date)
                // The picker is dismissed before the end picker is rebuilt. Re-picking a start
                // replaces pvTimeEnd but leaves any end text already shown.
                pvTimeStart.dismiss()
                val startDate2 = Calendar.getInstance()
                startDate2.time=date
                // The end picker's lower bound is the chosen start and its upper bound is the same
                // one-month limit, so an end can't be picked before the start.
                pvTimeEnd= TimePickerBuilder(mContext)
                { date2, _ ->
                    val time2: TextView = findViewById(R.id.tvEndTime)
                    time2.text = getTime(date2)

                    pvTimeEnd?.dismiss()
                }.setType(timeFields)
                    .setRangDate(startDate2, endDate)
                    .setCancelColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1))
                    .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1))
                    .build()
            }.setType(timeFields)
            .setRangDate(startDate, endDate)
            .setCancelColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1))
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorThemeLight1))
            .build()
    }


    //创建会议
    fun getAppointment(name: String,meetingPassword:String,chairmanPassword:String,
                       broadcastPassword:String,startTime:String,endTime:String,yunAccount:String){
        // Each callback below cancels this indicator.
        showLoadingProgress("")
        mMainModel.getAppointment(name, meetingPassword, chairmanPassword, broadcastPassword, startTime, endTime, yunAccount,object :
            BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                this@AppointmentActivity.cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.msg)
                // Success uses the same ActivityStackManager call as the back button, after
                // showing the server's message.
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                this@AppointmentActivity.cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    //查询云账户列表
    fun getYunuser(){
        mMainModel.getYunuser(object : BaseCallback<BaseResponse<List<YunuserBean>>> {
            override fun onSuccess(result: BaseResponse<List<YunuserBean>>) {

                val list: MutableList<String> = java.util.ArrayList()
                for(bean in result.data!!){
                    // A null name becomes an empty entry rather than being skipped, which keeps
                    // indexes aligned with result.data.
                    val name= bean.name ?: ""
                    list.add(name)
                }
                //点击选择云账户
                findViewById<TextView>(R.id.tvUser).setOnClickListener {
                    // A new picker is built on every tap from the list captured at load time.
                    val pvOption = OptionsPickerBuilder(
                        mContext
                    ) { options1, _, _, _ ->
                        findViewById<TextView>(R.id.tvUser).text = list[options1]

                        // The same options1 index is read back from result.data to get the id, not
                        // the name.
                        sortId = result.data!![options1].id.toString()
                    }.build<String>()
                    pvOption.setPicker(list)
                    pvOption.show()
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }


    fun getTime(date: Date): String {
        // The pattern gives the date and the 24-hour time to the minute; this text is what the
        // submit handler reads back and sends.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }
}
