/*
 * Builds a live-party screen: a view pager of child fragments with a tab header drawn by a
 * MagicIndicator. onViewCreated first creates the pager adapter in setupViewPager and then builds
 * the header in bindIndicator, which reads that adapter for its count and titles, so the two calls
 * must stay in that order. Header titles are PowerTextViews restyled by index when selected or
 * deselected, and clicking one moves the pager. Page changes post an IntPair event chosen by the
 * selected page's title. A third tab appears only for users flagged as official hosts.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.base.TabPagerAdapter
import com.melnotia.maimai.holder.IntPair
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.EventUtils
import com.melnotia.maimai.event.EventMessages
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class PartyFragment : SwipeBackFragment(), BottomNavBarView.OnTabRefreshListener {


    /**
     * Assigned only in setupViewPager; touching it earlier throws an uninitialized-property
     * exception.
     */
    lateinit var fragmentAdapter: TabPagerAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_live
    }

    override fun shouldUseStatusBar(): Boolean {
        return false
    }

    companion object {
        fun newInstance(): PartyFragment {
            val args = Bundle()
            val fragment = PartyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventUtils.trackEvent("personal", "party", true)
        // Posts the same pair that onPageSelected sends for any page whose title is not the
        // official string.
        EventMessages.post(IntPair(1, 0))

        FirstTimeTracker.trackFirstEvent("Show_Party")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        bindIndicator()
    }


    override fun onTabRefresh() {

    }

    private fun bindIndicator() {
        // Maps page index to its title text view so the selection callbacks can restyle the right
        // view; a rebuilt title for the same index replaces the older entry.
        val typeViews = mutableMapOf<Int, PowerTextView>()
        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the titles evenly across the header width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragmentAdapter.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonTitleView = CommonPagerTitleView(context)
                val textView = PowerTextView(context)
                typeViews[index] = textView
                textView.setTextColor(Color.parseColor("#FFFFFFFF"))
                textView.setPadding(0, 0, 0, 0)
                textView.setTextSize(15f)
                textView.setWidth(ResourceUtils.dp2px(87f))
                textView.setHeight(ResourceUtils.dp2px(26f))
                textView.text = fragmentAdapter.getPageTitle(index)
                textView.gravity = Gravity.CENTER
                // Setting currentItem lets ViewPagerHelper report the change back to the
                // navigator, which then fires onSelected and onDeselected on the titles.
                textView.setOnClickListener {
                    val liveViewPager = view!!.findViewById<PTViewPager>(R.id.live_viewpager)
                    liveViewPager.currentItem = index
                }
                // The container is sized to the same 87x26 dp as the text view and centers it.
                commonTitleView.setContentView(textView
                        , FrameLayout.LayoutParams(ResourceUtils.dp2px(87f), ResourceUtils.dp2px(26f), Gravity.CENTER))
                commonTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {

                    // Selected style is white text and a 2 dp white border on a translucent white
                    // fill with a 15 dp corner radius. The view is looked up by index, so an index
                    // with no stored view is skipped.
                    override fun onSelected(index: Int, totalCount: Int) {
                        val textView = typeViews[index]
                        if (textView != null) {
                            textView.setTextColor(Color.parseColor("#FFFFFFFF"))
                            textView.setBorderColor(Color.parseColor("#FFFFFFFF"))
                            textView.setBgColor(Color.parseColor("#4dffffff"))
                            textView.setBorderWidth(ResourceUtils.dp2px(2f))
                            textView.setRoundRadius(ResourceUtils.dp2px(15f))
                        }
                    }

                    // Deselected style clears the border and fill to fully transparent and sets
                    // the border width and radius to 0, leaving only the tinted text.
                    override fun onDeselected(index: Int, totalCount: Int) {
                        val textView = typeViews[index]
                        if (textView != null) {
                            textView.setTextColor(Color.parseColor("#FFC4FCF4"))
                            textView.setBorderColor(Color.parseColor("#00000000"))
                            textView.setBgColor(Color.parseColor("#00000000"))
                            textView.setBorderWidth(0)
                            textView.setRoundRadius(ResourceUtils.dp2px(0f))
                        }

                    }

                    override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {

                    }

                    override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                    }
                }
                return commonTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // A line height of 0 draws no visible indicator line, so the selected tab is
                // marked only by the title styling above.
                linePagerIndicator.lineHeight = ResourceUtils.dp2px(this@PartyFragment.context, 0f).toFloat()
                linePagerIndicator.lineWidth = ResourceUtils.dp2px(this@PartyFragment.context, 21f).toFloat()
                linePagerIndicator.setColors(ResourceUtils.getColor(R.color.white))
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.roundRadius = ResourceUtils.dp2px(this@PartyFragment.context, 2f).toFloat()
                return linePagerIndicator
            }
        }
        val magicIndicator = view!!.findViewById<MagicIndicator>(R.id.live_header)
        magicIndicator.setNavigator(commonNavigator)
        val liveViewPager = view!!.findViewById<PTViewPager>(R.id.live_viewpager)
        // Forwards the pager's scroll and selection events to the indicator so the header follows
        // the pages.
        ViewPagerHelper.bind(magicIndicator, liveViewPager)
        liveViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // TextUtils.equals tolerates a null title. A match posts (1, -1); every other page
                // posts (1, 0).
                if (TextUtils.equals(fragmentAdapter.getPageTitle(position), BaseApplication.getAppString(R.string.official))) {
                    EventMessages.post(IntPair(1, -1))
                } else {
                    EventMessages.post(IntPair(1, 0))
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    private fun setupViewPager() {
        // titles and fragments are parallel lists: the title at index i labels the fragment at
        // index i, so both must be added together.
        val titles = mutableListOf<String>()
        titles.add(BaseApplication.getAppString(R.string.Recommend))
        titles.add(BaseApplication.getAppString(R.string.My_Join))

        val fragments = mutableListOf<Fragment>()
        fragments.add(LiveRecommendFragment.newInstance())
        fragments.add(LiveMyJoinFragment.newInstance())
        // A null userInfo, or an officialHost that is not true, gives two tabs; a true flag
        // appends the third tab to both lists.
        if (AppState.userInfo?.get()?.officialHost == true) {
            titles.add(BaseApplication.getAppString(R.string.My_Party))
            fragments.add(LiveMyPartyFragment.newInstance())
        }

        fragmentAdapter = TabPagerAdapter(childFragmentManager, fragments, titles)
        val liveViewPager = view!!.findViewById<PTViewPager>(R.id.live_viewpager)
        liveViewPager.adapter = fragmentAdapter
        // A limit of 3 covers every page in both the two- and three-tab layouts, so no child
        // fragment is destroyed while switching tabs.
        liveViewPager.offscreenPageLimit = 3;
        liveViewPager.setCanScroll(false)
    }
}
