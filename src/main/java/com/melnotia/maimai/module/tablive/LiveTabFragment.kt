/*
 * Shows a three-page swipeable pager (host list, host service, service history) under a
 * MagicIndicator tab strip. setupViewPager builds the TabPagerAdapter first, and bindIndicator
 * must follow because the navigator reads that adapter for its page count and titles. Each tab
 * title is a PowerTextView stored by page index and restyled as a bordered pill when selected, and
 * as plain text when deselected. The tab strip's visibility follows the user's singleChatHost
 * flag, rechecked after setup, on lazy load and when the fragment becomes visible.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.TabPagerAdapter
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class LiveTabFragment : SwipeBackFragment(), BottomNavBarView.OnTabRefreshListener {

    /**
     * Set in setupViewPager; reading it earlier, as the navigator adapter in bindIndicator does,
     * would throw an uninitialized-property exception.
     */
    lateinit var fragmentAdapter: TabPagerAdapter

    companion object {
        fun newInstance(): LiveTabFragment = LiveTabFragment().also {
            it.arguments = Bundle()
        }
    }


    private fun bindIndicator() {
        // Title views by page index, restyled when their page gets selected or deselected
        val textViews = mutableMapOf<Int, TextView>()
        val commonNavigatorAdapter: CommonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles across the strip's width instead of letting them scroll.
        commonNavigatorAdapter.setAdjustMode(true)
        commonNavigatorAdapter.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = fragmentAdapter.count

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleViewAdapter: CommonPagerTitleView = CommonPagerTitleView(context)
                return commonPagerTitleViewAdapter.apply {
                    setContentView(PowerTextView(context).apply {
                        // If the navigator rebuilds a title for the same index, the newer view
                        // replaces the old one here, so selection styling always reaches the view
                        // on screen.
                        textViews[index] = this
                        setTextColor(Color.parseColor("#FFFFFFFF"))
                        setPadding(0, 0, 0, 0)
                        setTextSize(15f)
                        // Width and height match the 87x26 dp layout params passed to
                        // setContentView below.
                        width = ResourceUtils.dp2px(87f)
                        height = ResourceUtils.dp2px(26f)
                        text = fragmentAdapter.getPageTitle(index)
                        gravity = Gravity.CENTER
                        setOnClickListener {
                            // Tapping a title moves the pager to that page, and the pager's
                            // page-change events then trigger onSelected and onDeselected; view!!
                            // throws if the tap arrives after the view is destroyed.
                            view!!.findViewById<PTViewPager>(R.id.live_viewpager).currentItem = index
                        }
                    },
                            FrameLayout.LayoutParams(ResourceUtils.dp2px(87f), ResourceUtils.dp2px(26f),
                                    Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL))

                    setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {

                        override fun onEnter(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            // The safe cast yields null when no title is stored for this index,
                            // and the safe call then skips the restyling.
                            val unselectTextView = textViews[index] as? PowerTextView
                            unselectTextView?.apply {
                                setTextColor(Color.WHITE)
                                // Fully transparent border and background, with zero border width
                                // and radius, undo every change made in onSelected.
                                setBorderColor(Color.parseColor("#00000000"))
                                setBgColor(Color.parseColor("#00000000"))
                                setBorderWidth(0)
                                setRoundRadius(ResourceUtils.dp2px(0.0f))
                            }
                        }

                        override fun onLeave(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

                        }

                        override fun onSelected(index: Int, totalCount: Int) {
                            val selectedTextView = textViews[index] as? PowerTextView
                            selectedTextView?.apply {
                                setTextColor(Color.parseColor("#FFFFFFFF"))
                                setBorderColor(Color.parseColor("#FFFFFFFF"))
                                // Selected style: white 2 dp border, 15 dp corner radius and a
                                // translucent white fill.
                                setBgColor(Color.parseColor("#4dffffff"))
                                setBorderWidth(ResourceUtils.dp2px(2.0f))
                                setRoundRadius(ResourceUtils.dp2px(15.0f))
                            }
                        }

                    })
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context).apply {
                // With a line height of 0 dp the indicator line is not visible, so the selected
                // page is shown only by the title styling.
                lineHeight = ResourceUtils.dp2px(this@LiveTabFragment.context, 0.0f).toFloat()
                setColors(Color.parseColor("#FFC4FCF4"))
                mode = 2
            }

        }
        val magicIndicator = view!!.findViewById<MagicIndicator>(R.id.live_header)
        magicIndicator.navigator = commonNavigatorAdapter


        // Binding passes the pager's scroll and selection events to the indicator, which calls the
        // title listeners above.
        ViewPagerHelper.bind(view!!.findViewById<MagicIndicator>(R.id.live_header), view!!.findViewById<PTViewPager>(R.id.live_viewpager))
    }

    private fun setupViewPager() {
        val titles = listOf(BaseApplication.getAppString(R.string.host_host),
                BaseApplication.getAppString(R.string.host_order),
                BaseApplication.getAppString(R.string.host_detail))
        val fragments = arrayListOf<Fragment>(HostListFragment.newInstance(), HostServiceFragment.newInstance(), HostServiceHistoryFragment.newInstance())
        fragmentAdapter = TabPagerAdapter(childFragmentManager, fragments, titles)

        (view!!.findViewById<PTViewPager>(R.id.live_viewpager)).apply {
            adapter = fragmentAdapter
            // A limit of 3 is at least the page count minus one, so all three child fragments stay
            // in memory while the user swipes.
            offscreenPageLimit = 3
        }.setCanScroll(true)

        updateHeader()
    }

    // The tab header is only shown to single-chat hosts
    private fun updateHeader() {
        val userInfo = AppState.userInfo?.get()
        // Comparing with true treats a missing userInfo or a null flag as not a host, so the
        // header is hidden.
        if (userInfo?.singleChatHost == true) {
            view!!.findViewById<MagicIndicator>(R.id.live_header).visibility = View.VISIBLE
        } else {
            view!!.findViewById<MagicIndicator>(R.id.live_header).visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager and its adapter must exist before the indicator is bound, because
        // bindIndicator reads fragmentAdapter and looks up the pager.
        setupViewPager()
        bindIndicator()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        updateHeader()
    }

    override fun onTabRefresh() {

    }

    override fun setUserVisible() {
        super.setUserVisible()
        // updateHeader dereferences view!!, so it runs only once the activity is created, which
        // keeps a visibility change that comes before the view exists from throwing.
        if (isActivityCreated) {
            updateHeader()
        }
    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.fragment_tab_live
}
