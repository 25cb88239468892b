/*
 * Runs the same search screen against user search, replacing tryLazyLoad so pages come from
 * searchUser and fill resultList with SearchUsrInfo rows. onStart sets isRoomSearch to false, so
 * clearing history uses the user key. The base class also checks for this type to pick the key
 * when loading and saving.
 */
package com.melnotia.maimai.module.search;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SearchUsrRsp;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooterHelper;
import com.melnotia.maimai.utils.UserInfoHolder;

public class SearchUserFragment extends SearchRoomFragment {

    @Override
    public void tryLazyLoad() {
        if (!NetUtils.isNetworkAvailable()) {
            showError();
            return;
        }
        showLoading();
        int startPos = 0;
        if (!isRefresh) {
            startPos = resultList.size();
        }
        addObserver(MaiMaiAgent.searchUser(UserInfoHolder.getUserId().lUid, keyword, startPos, 10, exactMatch)
            .subscribeWith(new HttpObserver<HttpResponse<SearchUsrRsp>>() {
                @Override
                protected void onFailure(BaseException e) {
                    if (isDetached() && !isResumed()){
                        return;
                    }
                    hasMore = true;
                    showStatus(2);
                    LoadingFooterHelper.setFooterState( resultRecyclerView,  LoadingFooter.State.Normal);
                    dismissLoadingDialog();
                }

                @Override
                protected void onSuccess(HttpResponse<SearchUsrRsp> t) {
                    if (isDetached() && !isResumed()){
                        return;
                    }
                    if (t.success && t.data != null) {
                        try {
                            SearchUsrRsp rsp = t.data;
                            // A page shorter than 10 rows ends paging, and so does loading as many
                            // rows as iMatchNum reports.
                            if (rsp.vUsrs.size() < 10) {
                                hasMore = false;
                            }
                            // Old rows are replaced only once the first page of a new search has
                            // arrived.
                            if (isRefresh) {
                                isRefresh = false;
                                resultList.clear();
                            }
                            resultList.addAll(rsp.vUsrs);
                            if (rsp.iMatchNum == resultList.size()) {
                                hasMore = false;
                            }
                            LoadingFooterHelper.setFooterState( resultRecyclerView,  LoadingFooter.State.Normal);
                            showResults();
                            if (resultList.size() == 0) {
                                showStatusView(3,"",getString(R.string.search_no_search_results),null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showStatusView(3,"",getString(R.string.search_no_search_results),null);
                        }

                    } else {
                        showStatusView(3,"",getString(R.string.search_no_search_results),null);
                    }
                    dismissLoadingDialog();
                }
            }));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Must follow super.onStart(), which sets isRoomSearch to true.
        this.isRoomSearch = false;
        searchEdit.setHint(getString(R.string.search_enter_id_or_name));
    }
}
