/*
 * Shows the user's records under two tabs, ZxRecordFragment for the first and HyRecordFragment for
 * the second. bindEvent sets the title and a back button that finishes through
 * ActivityStackManager. initData then builds the tabs, preselects one from the intent's "type"
 * extra and shows that tab's fragment. After that, tab taps swap fragments through toggleFragment.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppChildActivity
import com.selretro.yingdai.fragment.HyRecordFragment
import com.selretro.yingdai.fragment.ZxRecordFragment
import com.selretro.yingdai.manager.ActivityStackManager

/**
 * 我的记录
 */
class MyRecordActivity : BaseAppChildActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="我的记录"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
    }

    override fun initData() {
        mTabLayouts()
        // This must run after mTabLayouts so the preselected tab is read: type 1 gives position 1
        // and HyRecordFragment, and any other position gives ZxRecordFragment.
        if (findViewById<TabLayout>(R.id.mTabLayout).selectedTabPosition == 1) toggleFragment(HyRecordFragment::class.java) else toggleFragment(ZxRecordFragment::class.java)
    }

    override fun getContentId(): Int {
        return R.id.frame
    }

    override fun initView(): Int {
        return R.layout.activity_my_record
    }

    fun mTabLayouts() {
        val mList = ArrayList<String>()
        mList.add("咨询记录")
        mList.add("会议记录")
        for (i in mList) {
            findViewById<TabLayout>(R.id.mTabLayout).addTab(findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(i))
        }
        // A "type" outside 0..1, such as 5, makes getTabAt return null, so the first tab, which is
        // selected when added, stays selected.
        val tabAt = findViewById<TabLayout>(R.id.mTabLayout).getTabAt(intent.getIntExtra("type",0))
        if (tabAt!=null){
            tabAt.select()
        }

        // The listener is registered after select(), so the start-up selection fires no callback
        // and initData shows the first fragment instead.
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                when (p0?.position) {
                    0 -> {
                        toggleFragment(ZxRecordFragment::class.java)
                    }
                    1 -> {
                        toggleFragment(HyRecordFragment::class.java)
                    }

                }
            }
        })
    }
}
