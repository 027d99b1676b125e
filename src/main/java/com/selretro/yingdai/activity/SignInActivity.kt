/*
 * Shows a month calendar that marks the days returned by the sign data request, and posts a sign
 * either for the calendar's current day (tvSign) or for any day the user taps. bindEvent wires the
 * click listeners and calendar callbacks and attaches an empty adapter. initData then loads the
 * marked days and the common system data that fills tvContent and the adapter. A successful
 * getSign reloads the sign data so the new mark appears. Every failure dismisses any loading
 * progress and toasts the message; getCommonSystem never shows the progress.
 */
package com.selretro.yingdai.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.SignAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.SignBean
import com.selretro.yingdai.bean.SystemBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.activirty_sign_in.*

class SignInActivity : BaseAppActivity(), CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    // Starts at the calendar's current year and then follows the year of each selected day.
    private var mYear = 0
    private lateinit var mSignAdapter: SignAdapter
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {

        tvTitle.text = "签到"
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        tvDh.setOnClickListener {
            getSignAture()
        }

        tvSign.setOnClickListener {
            // Always uses the calendar's current date, not the day selected in the header.
            getSign(mCalendarView.curYear, mCalendarView.curMonth, mCalendarView.curDay)
        }

        mYear = mCalendarView.curYear
        mCalendarView.setOnYearChangeListener(this)
        mCalendarView.setOnCalendarSelectListener(this)

        // The header starts on today, with "今日" in the lunar slot until a day is selected.
        mTextMonthDay.setText(mCalendarView.curMonth.toString() + "月" + mCalendarView.curDay + "日")
        mTextYear.setText(mCalendarView.curYear.toString())
        mTextLunar.setText("今日")
        // The adapter starts empty and is only filled when getCommonSystem succeeds.
        mSignAdapter = SignAdapter(mContext, ArrayList(), R.layout.adapter_sign)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = mSignAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // A zero change duration means item changes are not animated.
        mRecyclerView.itemAnimator?.changeDuration = 0

    }

    override fun initData() {
        getSignData()
        getCommonSystem()
    }


    // Builds a Calendar for one day that carries a scheme color and text, which the calendar view
    // uses to draw that day's mark.
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        //如果单独标记颜色、则会使用这个颜色
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }


    /**
     * 选择天回调
     *
     * @param calendar  calendar
     * @param isClick   是否点击
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        mTextMonthDay.text = "${calendar!!.month}月${calendar.day}日"
        mTextYear.text = calendar.year.toString()
        mTextLunar.text = calendar.lunar
        mYear = calendar.year
        // Only a user tap posts a sign; when isClick is false, only the header text changes.
        if (isClick)
            getSign(calendar.year, calendar.month, calendar.day)
    }

    override fun onYearChange(year: Int) {


    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    fun getSignData() {
        showLoadingProgress("")
        mMainModel.getSignData(object : BaseCallback<BaseResponse<List<SignBean>>> {
            override fun onSuccess(result: BaseResponse<List<SignBean>>) {
                cancelLoadingProgress()
                // Each record becomes one entry whose key is the toString of a second Calendar
                // with the same fields. Records for the same day therefore collapse into one
                // entry.
                val map = HashMap<String, Calendar>()
                result.data!!.forEach {
                    map[getSchemeCalendar(it.year, it.month, it.day, -0x43ec10, "记").toString()] = getSchemeCalendar(it.year, it.month, it.day, -0x43ec10, "记")
                }
                // The whole map is handed over in one call after the loop, not day by day.
                mCalendarView.setSchemeDate(map)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    fun getSign(y: Int, m: Int, d: Int) {
        showLoadingProgress("")
        // The year, month and day are sent as decimal strings.
        mMainModel.getSign(y.toString(), m.toString(), d.toString(), object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Reloading the marks after a successful sign makes the new day appear on the
                // calendar.
                getSignData()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getSignAture() {
        showLoadingProgress("")
        mMainModel.getSignAture(object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // On success, the server's msg is shown as the toast.
                EasyToast.DEFAULT.show(result.msg)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getCommonSystem() {
        mMainModel.getCommonSystem(object : BaseCallback<BaseResponse<SystemBean>> {
            override fun onSuccess(result: BaseResponse<SystemBean>) {
                // A missing data or tips value leaves tvContent empty.
                tvContent.text = result.data?.tips ?: ""
                mSignAdapter.updateData(result.data?.continuous_sign as MutableList<SystemBean.continuousSignBean>)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initView(): Int = R.layout.activirty_sign_in

}
