/*
 * Shows the user's releases under two tabs, PushVideoFragment for 视频 and QuestionFragment for 问答,
 * reusing the activity_my_record layout. initData builds the tabs, preselects one from the
 * intent's "type" extra and shows its fragment. Later taps swap fragments through toggleFragment,
 * and reselecting the current tab does nothing.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppChildActivity
import com.selretro.yingdai.fragment.PushVideoFragment
import com.selretro.yingdai.fragment.QuestionFragment
import com.selretro.yingdai.manager.ActivityStackManager

class MyReleaseActivity : BaseAppChildActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text="我的记录"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
    }

    override fun initData() {
        mTabLayouts()
        // This must follow mTabLayouts: with type 1 the 问答 tab is selected and QuestionFragment is
        // shown, and otherwise PushVideoFragment is shown.
        if (findViewById<TabLayout>(R.id.mTabLayout).selectedTabPosition == 1) {
            toggleFragment(QuestionFragment::class.java)
        } else {
            toggleFragment(PushVideoFragment::class.java)
        }
    }

    override fun getContentId(): Int {
        return R.id.frame
    }

    override fun initView(): Int {
        return R.layout.activity_my_record
    }

    fun mTabLayouts() {
        val mList = ArrayList<String>()
        mList.add("视频")
        mList.add("问答")
        for (i in mList) {
            findViewById<TabLayout>(R.id.mTabLayout).addTab(findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(i))
        }
        // A missing extra defaults to 0, and an index with no tab returns null and leaves the
        // first tab selected.
        val tabAt = findViewById<TabLayout>(R.id.mTabLayout).getTabAt(intent.getIntExtra("type",0))
        if (tabAt!=null){
            tabAt.select()
        }

        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Clears any custom view from the tab being left, since these tabs set only text.
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                when (p0?.position) {
                    0 -> {
                        toggleFragment(PushVideoFragment::class.java)
                    }
                    1 -> {
                        toggleFragment(QuestionFragment::class.java)
                    }

                }
            }
        })
    }
}
