/*
 * Builds the live tab: a pager holding three child fragments, with a title strip bound to it.
 * onViewCreated runs setupViewPager first, which creates fragmentAdapter, and then bindIndicator,
 * whose navigator adapter and page listener both read that adapter. Swapping the two calls would
 * read an uninitialized lateinit. Pages are told apart by comparing their titles with the official
 * string. That page gets an icon after its title, and selecting it posts IntPair(1, -1) on
 * EventMessages, while any other page posts IntPair(1, 0). The pager then opens on index 1, the
 * party page.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import com.booking.rtlviewpager.RtlViewPager
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.TabPagerAdapter
import com.melnotia.maimai.event.EventMessages
import com.melnotia.maimai.holder.IntPair
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.EventUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Live tab page: three child pages under a title strip. onTabRefresh logs an analytics event each
 * time the bottom-nav tab is chosen.
 */
class TabLiveFragment : SwipeBackFragment(), BottomNavBarView.OnTabRefreshListener {

    /**
     * Assigned only in setupViewPager. The title navigator and the page listener both read it, so
     * it must be set before bindIndicator runs.
     */
    lateinit var fragmentAdapter: TabPagerAdapter

    /**
     * Returns false; onViewCreated passes the header view to StatusBarUtils.fitStatusBar instead.
     */
    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_live
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindIndicator() {
        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles across the strip's width instead of letting the strip
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return fragmentAdapter.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = HomeScaleTitleView(context, 20, 17)
                clipPagerTitleView.normalColor = Color.parseColor("#C8FCF4")
                clipPagerTitleView.setPadding(0, 0, 0, 0)
                clipPagerTitleView.selectedColor = ResourceUtils.getColor(R.color.white)
                clipPagerTitleView.textSize = 17f
                // The title goes into a builder so the official page can carry an inline image.
                val builder = SpannableStringBuilder(fragmentAdapter.getPageTitle(index))
                if (TextUtils.equals(fragmentAdapter.getPageTitle(index), BaseApplication.getAppString(R.string.official))) {
                    val drawable = mActivity.resources.getDrawable(R.drawable.ic_home_live_official)
                    // Sets the bounds to 21 by 18 dp in pixels, which ImageSpan uses as the icon's
                    // drawn size.
                    drawable.setBounds(0, 0, ResourceUtils.dp2px(mActivity,21f), ResourceUtils.dp2px(mActivity, 18f))//设置边界
                    val imageSpan = ImageSpan(drawable)
                    // Appends a space and places the image span over that last character, so the
                    // icon draws after the text; an 8-character title becomes length 9, and the
                    // span covers 8 to 9.
                    builder.append(" ")
                    builder.setSpan(imageSpan, builder.length - 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                clipPagerTitleView.text = builder
                clipPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Clicking a title moves the pager straight to that title's index.
                        view!!.findViewById<PTViewPager>(R.id.live_viewpager).currentItem = index
                    }
                })
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The height is 0 dp, so the bar draws no visible line; MODE_EXACTLY below fixes
                // its width at the 21 dp set next.
                indicator.lineHeight = ResourceUtils.dp2px(this@TabLiveFragment.context, 0f).toFloat()
                indicator.lineWidth = ResourceUtils.dp2px(this@TabLiveFragment.context, 21f).toFloat()
                indicator.setColors(ResourceUtils.getColor(R.color.white))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY

                indicator.roundRadius = ResourceUtils.dp2px(this@TabLiveFragment.context,2f).toFloat()
                return indicator
            }
        }
        view!!.findViewById<MagicIndicator>(R.id.live_header).navigator = commonNavigator
        // bind forwards the pager's scroll and selection changes to the strip, so the highlighted
        // title follows the page.
        ViewPagerHelper.bind(view!!.findViewById<MagicIndicator>(R.id.live_header),
                view!!.findViewById<PTViewPager>(R.id.live_viewpager))
        view!!.findViewById<PTViewPager>(R.id.live_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Matches by title rather than by index; the official page and the others differ
                // only in the pair's second value.
                if (TextUtils.equals(fragmentAdapter.getPageTitle(position), BaseApplication.getAppString(R.string.official))) {
                    EventMessages.post(IntPair(1, -1))
                } else {
                    EventMessages.post(IntPair(1, 0))
                }
            }

        })
    }

    override fun onTabRefresh() {
        AnalyticsTracker.getInstance().logEvent2("Show_Party")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventUtils.trackEvent("personal","party", true)
        // Posts the same pair that a non-official page selection posts, consistent with the pager
        // opening on the party page.
        EventMessages.post(IntPair(1, 0))
        FirstTimeTracker.trackFirstEvent("Show_Party")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.fitStatusBar(activity, findViewById(com.mosa.mask.R.id.live_header))
        // Must run before bindIndicator, because it creates fragmentAdapter.
        setupViewPager()
        bindIndicator()
        // Index 1 is the party page in the order that setupViewPager builds.
        view!!.findViewById<RtlViewPager>(R.id.live_viewpager).currentItem = 1
    }

    private fun setupViewPager() {
        val titles = arrayOf(BaseApplication.getAppString(R.string.host_1v1),
                BaseApplication.getAppString(R.string.home_tab_party), BaseApplication.getAppString(R.string.official))
        // The titles and childFragments lists follow the same order: 1v1, party, official.
        val tagArr = titles.asList()
        val childFragments = ArrayList<Fragment>()
        childFragments.add(LiveTabFragment.newInstance())
        childFragments.add(PartyFragment.newInstance())
        childFragments.add(LiveOfficialFragment.newInstance())
        fragmentAdapter = TabPagerAdapter(childFragmentManager, childFragments, tagArr)
        view!!.findViewById<RtlViewPager>(R.id.live_viewpager).setAdapter(fragmentAdapter)
        // A limit of 3 with three pages keeps every page's fragment alive while any one of them is
        // shown.
        view!!.findViewById<ViewPager>(R.id.live_viewpager).offscreenPageLimit = 3
        view!!.findViewById<PTViewPager>(R.id.live_viewpager).setCanScroll(false)

    }
}
