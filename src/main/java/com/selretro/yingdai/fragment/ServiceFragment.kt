/*
 * Hosts three service tabs and swaps the child fragment shown beneath them when a tab is selected.
 * initData builds the tab titles and passes them to setTabLayouts, which first registers the
 * selection listener, then adds one tab per title, and finally selects the first tab, so the
 * listener sees every selection. getContentId gives the base class R.id.frame.
 */
package com.selretro.yingdai.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppChildFragment

class ServiceFragment : BaseAppChildFragment() {

    override fun getContentId(): Int {
        return R.id.frame
    }

    override fun initView(): Int {
        return R.layout.fragment_service
    }

    override fun initData() {
        // The order of these titles fixes tab positions 0, 1 and 2, which onTabSelected maps to
        // fragments.
        val list = arrayListOf<String>()
        list.add("商品服务")
        list.add("私董会")
        list.add("易货广场")

        setTabLayouts(list)
    }

    fun setTabLayouts(list: List<String>) {
        requireView().findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Dropping the custom view returns a deselected tab to the TabLayout's default
                // text display.
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // A fresh tab_iterm layout is inflated with no parent on every selection, and its
                // tv_tab TextView becomes the tab's custom view.
                val textView = LayoutInflater.from(mContext).inflate(R.layout.tab_iterm, null).findViewById<View>(R.id.tv_tab) as TextView
                if (p0 != null) {
                    textView.text = list[p0.position]
                    p0.customView = textView
                }

                // A null tab or a position outside 0 to 2 switches no fragment.
                when (p0?.position) {
                    0 -> {
                        toggleFragment(ServiceShopFragment::class.java)
                    }
                    1 -> {
                        toggleFragment(ServiceAppointmentFragment::class.java)
                    }
                    2 -> {
                        toggleFragment(ServiceTipsFragment::class.java)
                    }
                }
            }
        })

        for (b in list) {
            requireView().findViewById<TabLayout>(R.id.mTabLayout).addTab(requireView().findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(b))
        }

        // Selecting index 0 shows the first fragment at start; if adding the first tab already
        // selected it, this goes to onTabReselected, which does nothing.
        requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0)?.select()
    }

    override fun bindEvent() {
    }
}
