/*
 * Shows ranking entries fetched from the network in a two-column grid, and opens an entry's URL in
 * a web view when it is tapped. onCreate runs initView, initData and fetchData in that order: the
 * adapter can only be attached once the RecyclerView has been found, and fetchData reads the
 * adapter's rows. The request result switches the MultiStateView between loading, content, empty
 * and error, and the state listener starts or stops the loading animation to match.
 */
package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.rank.RankingConfig
import com.melnotia.maimai.ui.widget.FrameAnimationView
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.utils.ToastUtils

class HomeRankActivity : BaseActivity(){
    var mRankAdapter: HomeRankAdapter? = null
    var mRecyclerView: RecyclerView? = null
    var mMultiStateView: MultiStateView? = null

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, HomeRankActivity::class.java)
            context.startActivity(starter)
        }
    }

    // View states: 0 content, 1 error, 2 empty, 3 loading
    private fun fetchData() {
        val dataSize = mRankAdapter?.data?.size ?: 0
        // If the adapter already holds rows, the loading state is skipped, so existing content
        // stays visible while the request runs.
        if (dataSize <= 0) {
            mMultiStateView?.setViewState(3)
        }
        addDisposable(MaiMaiAgent.getRankList().subscribeWith(object : HttpObserver<HttpResponse<List<RankingConfig>>>() {
            override fun onFailure(e: BaseException?) {
                // A toast appears only for a non-null exception whose showServerMsg() returns
                // false; the error state (1) is set in every failure case.
                if (e != null && !e.showServerMsg()) {
                    ToastUtils.showToast(e.message)
                }
                mMultiStateView?.setViewState(1)
            }

            override fun onSuccess(response: HttpResponse<List<RankingConfig>>?) {
                // A null response or a null list counts as size 0, so it shows the empty state (2)
                // rather than the error state.
                val dataSize = response?.data?.size ?: 0
                if (dataSize > 0) {
                    mMultiStateView?.setViewState(0)
                    mRankAdapter?.setNewData(response?.data)
                } else {
                    mMultiStateView?.setViewState(2)
                }
            }
        }))
    }

    private fun initData() {
        mRankAdapter = HomeRankAdapter()
        mRecyclerView?.layoutManager = GridLayoutManager(getContext(), 2)
        mRecyclerView?.adapter = mRankAdapter
        mRankAdapter?.setOnItemClickListener { adapter, view, position ->
            (mRankAdapter?.getItem(position) as RankingConfig?)?.run {
                ActivityLauncher.openWebView(this@HomeRankActivity, name, url, null)
            }
        }
    }

    private fun initView() {
        mMultiStateView = findViewById(R.id.msv_homerank)
        mRecyclerView = findViewById(R.id.rcv_homerank)
        // The listener gets the new state code as it and looks up the loading view again on every
        // change.
        mMultiStateView?.setStateListener {
            // The loading animation only runs while the loading state is shown
            var homeLoadingFav = mMultiStateView?.getView(3)?.findViewById<FrameAnimationView>(R.id.home_loading_fav)
            if (it == 3) {
                homeLoadingFav?.setAnimationVisible(true)
            } else {
                homeLoadingFav?.setAnimationVisible(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        fetchData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_homerank
    }
}
