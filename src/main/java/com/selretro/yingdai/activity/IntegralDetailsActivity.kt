/*
 * Lists the user's score history in a vertical RecyclerView. bindEvent builds an adapter with an
 * empty list. initData calls getSignScore, which shows a loading indicator, asks MainModel for the
 * entries and replaces the adapter's data with the returned list.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.yingdai.R
import com.selretro.yingdai.adapter.IntegralDetailsAdapter
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.bean.SIgnScoreBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast

class IntegralDetailsActivity : BaseAppActivity() {
  private lateinit var mIntegralDetailsAdapter: IntegralDetailsAdapter
  override fun initView(): Int {
    return R.layout.activity_integral_details
  }

  override fun bindEvent(savedInstanceState: Bundle?) {
    findViewById<TextView>(R.id.tvTitle).text = "积分明细"
    findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
      ActivityStackManager.instances.finish()
    }
    mIntegralDetailsAdapter =
      IntegralDetailsAdapter(getMContext(), mutableListOf(), R.layout.adapter_integral_deails)
    findViewById<RecyclerView>(R.id.mRecyclerView).apply {
      layoutManager = LinearLayoutManager(getMContext())
      adapter = mIntegralDetailsAdapter
      isNestedScrollingEnabled = false
      var anim = itemAnimator
      if (anim != null) {
        // A change duration of zero makes changed rows redraw without the default cross-fade
        // animation.
        anim.changeDuration = 0
      }
    }
  }

  override fun initData() {
    getSignScore()
  }

  val mMainModel = MainModel()
  fun getSignScore() {
    showLoadingProgress("")
    mMainModel.getSignScore(object : BaseCallback<BaseResponse<List<SIgnScoreBean>>> {
      override fun onSuccess(result: BaseResponse<List<SIgnScoreBean>>) {
        // Both callbacks dismiss the indicator first, so it closes whether the request succeeds or
        // fails; the success path also needs bindEvent to have set the lateinit adapter.
        cancelLoadingProgress()
        mIntegralDetailsAdapter.updateData(result.data as MutableList<SIgnScoreBean>)
      }

      override fun onError(message: String) {
        cancelLoadingProgress()
        EasyToast.DEFAULT.show(message)
      }
    })
  }
}
