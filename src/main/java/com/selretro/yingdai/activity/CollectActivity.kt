/*
 * Shows saved goods and saved articles under two tabs and swaps a fragment into the frame
 * container to match the chosen tab. The intent's "type" extra picks the starting tab. initData
 * shows the first fragment itself because the tab listener is added only after that initial
 * selection.
 */
package com.selretro.yingdai.activity

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppChildActivity
import com.selretro.yingdai.fragment.CollectConsultFragment
import com.selretro.yingdai.fragment.CollectGoodsFragment
import com.selretro.yingdai.manager.ActivityStackManager
import kotlinx.android.synthetic.main.activity_collect.*

class CollectActivity:BaseAppChildActivity() {

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "收藏"
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        mTabLayouts()

        // The fragment shown first follows the initial tab.
        if (mTabLayout.selectedTabPosition == 1) {
            toggleFragment(CollectConsultFragment::class.java)
        } else {
            toggleFragment(CollectGoodsFragment::class.java)
        }
    }

    fun mTabLayouts() {
        val tabs = mutableListOf<String>().apply {
            add("商品")
            add("文章")
        }
        for (tab in tabs) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tab))
        }
        // The tab is selected before the listener is attached, so this selection does not call
        // toggleFragment. initData covers that.
        mTabLayout.getTabAt(intent.getIntExtra("type",0))?.select()
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions match the order the tabs were added: 0 for goods and 1 for articles.
                when(tab?.position) {
                    0 -> {
                        toggleFragment(CollectGoodsFragment::class.java)
                    }
                    1 -> {
                        toggleFragment(CollectConsultFragment::class.java)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            // Tapping the current tab again does not reload its fragment.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun initView() = R.layout.activity_collect

    // Gives the frame view as the container id used with toggleFragment.
    override fun getContentId() = R.id.frame
}
