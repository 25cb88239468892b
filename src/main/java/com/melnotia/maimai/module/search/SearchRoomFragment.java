/*
 * Runs a keyword search screen that pages server results into a RecyclerView and keeps a history
 * of up to ten keywords as a JSON array in shared preferences. History and hot-word tags are shown
 * in flow layouts, and tapping a tag runs the same search as typing it. performSearch sets keyword
 * and isRefresh, then tryLazyLoad requests from offset 0 on a refresh or from resultList.size()
 * for the next page. The endless scroll listener calls tryLazyLoad again while hasMore holds.
 * resultList is shared by the network callbacks and the adapter, and initViews2 runs from
 * onViewCreated, so onStart and every listener can rely on the views being bound.
 */
package com.melnotia.maimai.module.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SearchRoomInfo;
import com.melnotia.maimai.net.model.jce.SearchRoomRsp;
import com.melnotia.maimai.net.model.jce.SearchUsrInfo;
import com.melnotia.maimai.ui.recyclerview.EndlessRecyclerOnScrollListener;
import com.melnotia.maimai.ui.recyclerview.LoadMoreWrapperAdapter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooterHelper;
import com.melnotia.maimai.ui.widget.DividerItemDecoration;
import com.melnotia.maimai.ui.widget.FlowLayout;
import com.melnotia.maimai.ui.widget.SearchEditText;
import com.melnotia.maimai.ui.widget.search.SearchResultBinder;
import com.melnotia.maimai.ui.widget.search.SearchResultHolders;
import com.melnotia.maimai.ui.widget.search.SearchResultViewBinder;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchRoomFragment extends SwipeBackFragment {

    /**
     * Keys for the stored history; loadSearchHistory and saveSearchHistory pick USER_HISTORY_KEY
     * when this is a SearchUserFragment and ROOM_HISTORY_KEY otherwise.
     */
    public static final String USER_HISTORY_KEY = "maimai_search_user_his";
    public static final String ROOM_HISTORY_KEY = "maimai_search_room_his";
    View searchHistoryLayout;
    View hotSearchLayout;
    View clearHistoryView;
    View contentLayout;
    View cancelSearchView;
    View doSearchView;
    FlowLayout historyFlowLayout;
    FlowLayout hotFlowLayout;
    public SearchResultAdapter adapter;
    String logTag = "search";
    protected RecyclerView resultRecyclerView;
    /**
     * The term sent by tryLazyLoad; set by performSearch, cleared when the edit text gains focus,
     * taken from its text when focus is lost, and passed to SearchResultBinder on every bind.
     */
    protected String keyword ="";
    /**
     * Holds SearchRoomInfo or SearchUsrInfo rows; its size is the offset for the next page
     * request.
     */
    protected List<Object> resultList = new ArrayList<>();
    /**
     * Rows asked for per request; a reply with fewer rows ends paging.
     */
    private static final int PAGE_SIZE = 10;
    protected boolean isRoomSearch = true;
    protected SearchEditText searchEdit;
    /**
     * Fires when the list is scrolled to its end. It returns early while the footer already shows
     * Loading, so only one page request is out at a time; otherwise it either fetches the next
     * page or shows TheEnd.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View currentView) {
            super.onLoadNextPage(currentView);
            if (LoadingFooterHelper.getFooterState(resultRecyclerView) == LoadingFooter.State.Loading) {
                return;
            }
            if (hasMore) {
                LoadingFooterHelper.showFooterState(getActivity(), resultRecyclerView, 20, LoadingFooter.State.Loading, null);
                tryLazyLoad();
            } else {
                LoadingFooterHelper.showFooterState( getActivity(),  resultRecyclerView,  20,  LoadingFooter.State.TheEnd,null);
            }
        }
    };

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_room;
    }

    /**
     * True means the next request starts at offset 0 and its reply replaces resultList;
     * performSearch sets it, and the first successful page clears it.
     */
    boolean isRefresh = true;

    private void initHistory() {
        loadSearchHistory();
    }

    /**
     * Ordered oldest first; showSearchHistory draws it newest first.
     */
    List<String> searchHistory = new ArrayList<>();
    List<String> hotSearchWords = new ArrayList<>();

    /**
     * Reads the stored JSON array and rebuilds searchHistory from it. A string that does not parse
     * as a JSON array throws JSONException, which is printed, leaving the list and the history
     * views as they were.
     */
    private void loadSearchHistory() {

        String strHis = SpUtils.getString(Utils.getApp(), this instanceof SearchUserFragment ? USER_HISTORY_KEY : ROOM_HISTORY_KEY, "");
        try {
            JSONArray arr = new JSONArray(strHis);
            // The stored entries replace whatever searchHistory already holds.
            searchHistory.clear();
            for (int i = 0; i < arr.length(); i++) {
                searchHistory.add(arr.get(i).toString());
            }
            showSearchHistory();
            Logger.tag(logTag).log("getSearchHis: " + strHis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other show and hide helpers, this returns early only when the fragment is both
     * detached and not resumed.
     */
    private void hideSearchHistory() {
        if (isDetached() && !isResumed()){
            return;
        }
        if (searchHistoryLayout != null) {
            searchHistoryLayout.setVisibility(View.GONE);
        }
    }

    private void hideHotSearch() {
        if (isDetached() && !isResumed()){
            return;
        }
        hotSearchLayout.setVisibility(View.GONE);
    }

    private void hideContent() {
        if (isDetached() && !isResumed()){
            return;
        }
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Forwarded unchanged to each search request.
     */
    boolean exactMatch = false;
    /**
     * Reset to true at every new search; cleared when a page comes back short or when the total
     * match count equals the rows loaded.
     */
    boolean hasMore = true;

    /**
     * Binds every view and wires the listeners. hideHotSearch and hideContent use their views
     * without a null check, so they need this to have run first.
     */
    private void initViews2() {

        searchHistoryLayout = findViewById(R.id.search_his_ll);
        hotSearchLayout = findViewById(R.id.search_hot_ll);
        doSearchView = findViewById(R.id.do_search);
        historyFlowLayout = (FlowLayout) findViewById(R.id.search_his_flowlayout);
        hotFlowLayout = (FlowLayout) findViewById(R.id.search_hot_flowlayout);
        clearHistoryView = findViewById(R.id.search_his_clear);
        searchEdit = (SearchEditText) findViewById(R.id.search_edt);
        contentLayout = findViewById(R.id.content_ll);
        cancelSearchView = findViewById(R.id.search_cancle_search);
        resultRecyclerView = (RecyclerView) findViewById(R.id.search_result);

        setEmptyView(contentLayout);
        doSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets paging so an earlier search that reached its end does not block this one.
                hasMore = true;
                // Uses the current text of the edit text, which may still have focus.
                performSearch(searchEdit.getText().toString());
            }
        });

        // Returns to the idle state; clearing the text also hides the search button through the
        // text watcher.
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                showSearchHistory();
                showHotSearch();
                hideContent();

            }
        });
        //清空历史记录单击事件

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除历史记录 逻辑
                searchHistory.clear();
                // The key follows isRoomSearch, which onStart sets (true here, false in
                // SearchUserFragment).
                SpUtils.putString(Utils.getApp(), isRoomSearch ? ROOM_HISTORY_KEY : USER_HISTORY_KEY, "");
                hideSearchHistory();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the search button visible only while the field has text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    doSearchView.setVisibility(View.VISIBLE);
                } else {
                    doSearchView.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setEditStatus(new SearchEditText.EditStatusListener() {
            @Override
            public void onEditStatusChanged(boolean hasFocus) {
                // Gaining focus brings back the history and hides the results, so the user sees
                // suggestions while typing.
                if (hasFocus) {
                    showSearchHistory();
                    hideContent();
                    keyword = "";
                } else {

                    hideSearchHistory();
                    keyword = searchEdit.getText().toString();
                }
                showStatus(0);
            }

            @Override
            public void onSearch(String keyword) {
                hasMore = true;
                performSearch(keyword);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action or a key event with this key code;
                // returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == 84)) {
                    hasMore = true;
                    performSearch(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEdit.setmSearchLikeAble(false);
        // 滑动监听
        adapter = new SearchResultAdapter(getActivity());

        resultRecyclerView.addOnScrollListener(scrollListener);
        // The RecyclerView gets the load-more wrapper, while the inner adapter keeps reading
        // resultList directly.
        LoadMoreWrapperAdapter lodeMoreAdapter = new LoadMoreWrapperAdapter(adapter);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        resultRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        resultRecyclerView.setAdapter(lodeMoreAdapter);

    }

    /**
     * Serialises the whole list under the same key choice as loadSearchHistory, so the order
     * survives a reload.
     */
    private void saveSearchHistory() {
        String strHis = JsonUtils.toJson(searchHistory);
        SpUtils.putString(Utils.getApp(), this instanceof SearchUserFragment ? USER_HISTORY_KEY : ROOM_HISTORY_KEY, strHis);
        Logger.tag(logTag).log("setSearchHis: " + strHis);
    }


    /**
     * Rebuilds the tags from scratch and walks the list backwards, so history [a, b, c] shows as
     * tags c, b, a.
     */
    private void showSearchHistory() {
        if (isDetached() && !isResumed()){
            return;
        }
        if (searchHistoryLayout == null) {
            return;
        }
        if (searchHistory != null && searchHistory.size() > 0) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
            historyFlowLayout.removeAllViews();
            for (int i = searchHistory.size() - 1; i >= 0; i--) {
                addHistoryTag(historyFlowLayout, searchHistory.get(i));
            }
        } else {
            hideSearchHistory();
        }
    }

    private void showHotSearch() {
        if (isDetached() && !isResumed()){
            return;
        }
        if (hotSearchWords != null && hotSearchWords.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
            hotFlowLayout.removeAllViews();
            for (String str : hotSearchWords) {
                addHistoryTag(hotFlowLayout, str);
            }
        } else {
            hideHotSearch();
        }
    }

    /**
     * With no network it shows the error state and sends nothing. On a refresh it shows loading
     * and asks from offset 0; otherwise it asks from the current row count, e.g. after two full
     * pages startPos is 20.
     */
    public void tryLazyLoad() {
        if (!NetUtils.isNetworkAvailable()) {
            showError();
            return;
        }
        int startPos = 0;
        if (isRefresh) {
            showLoading();
        } else {
            startPos = resultList.size();
        }
        addObserver(MaiMaiAgent.searchRoom(UserInfoHolder.getUserId().lUid, keyword, startPos, PAGE_SIZE, exactMatch)
            .subscribeWith(new HttpObserver<HttpResponse<SearchRoomRsp>>() {
                @Override
                protected void onFailure(BaseException e) {
                    // The error status is shown only for unknown-host or timeout causes. Other
                    // failures close the loading dialog and reset the footer, and isRefresh keeps
                    // its value.
                    if ((!isDetached() || isResumed()) && e.getCause()!=null&&(e.getCause() instanceof UnknownHostException||e.getCause() instanceof SocketTimeoutException)){
                        showStatus(2);
                    }
                    // Putting the footer back to Normal lets the scroll listener request again,
                    // since it only skips while the state is Loading.
                    LoadingFooterHelper.setFooterState( resultRecyclerView,  LoadingFooter.State.Normal);
                    dismissLoadingDialog();
                }

                @Override
                protected void onSuccess(HttpResponse<SearchRoomRsp> t) {
                    if (isDetached() && !isResumed()){
                        return;
                    }
                    if (t.success && t.data != null) {
                        SearchRoomRsp rsp = t.data;
                        try {
                            // A short page means the server has no more, e.g. 7 rows when 10 were
                            // asked for.
                            if (rsp.vRooms.size() < PAGE_SIZE) {
                                hasMore = false;
                            }
                            // The old rows are cleared here, not in performSearch, so earlier
                            // results stay on screen until the new page arrives.
                            if (isRefresh) {
                                isRefresh = false;
                                resultList.clear();
                            }
                            resultList.addAll(rsp.vRooms);
                            // Stops paging once every match is loaded, e.g. 20 matches after two
                            // full pages of 10, which saves a request that would return nothing.
                            if (rsp.iMatchNum == resultList.size()) {
                                hasMore = false;
                            }
                            LoadingFooterHelper.setFooterState( resultRecyclerView,  LoadingFooter.State.Normal);
                            showResults();
                            // Called after showResults, so the no-results status follows the
                            // showStatus(0) made there.
                            if (resultList.size() == 0) {
                                showStatusView(3,"",getString(R.string.search_no_search_results),null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showStatusView(3,"",getString(R.string.search_no_search_results),null);
                        }

                        Logger.tag(logTag).log("MasterUI.getSearchLesson : --" + rsp.toString());
                    } else {
                        showStatusView(3,"",getString(R.string.search_no_search_results),null);
                    }
                    dismissLoadingDialog();
                }
            }));

    }

    protected void showError() {
        if (isDetached() && !isResumed()){
            return;
        }
        dismissLoadingDialog();
        showStatusView(3,"",getString(R.string.something_is_wrong_please_contact),null);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves editing mode, refreshes the list and hides the history and hot tags so that only
     * results are visible.
     */
    protected void showResults() {
        if (isDetached() && !isResumed()){
            return;
        }
        dismissLoadingDialog();
        if (searchEdit != null) {
            searchEdit.exitEditing();
        }
        showStatus(0);
        contentLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        hideSearchHistory();
        hideHotSearch();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Runs on every start; SearchUserFragment calls this first and then sets isRoomSearch to
     * false.
     */
    @Override
    public void onStart() {
        super.onStart();
        searchEdit.setHint(getString(R.string.search_enter_id_or_name));
        isRoomSearch = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews2();
        initHistory();
    }

    /**
     * Whitespace-only input shows a toast and stops. isRefresh and keyword are set before
     * tryLazyLoad because the request reads both; the keyword is then stored in history untrimmed
     * and saved, and the keyboard is hidden.
     */
    private void performSearch(String keyword) {
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(R.string.search_edt_empty);
            return;
        }
        isRefresh = true;
        this.keyword = keyword;
        hideSearchHistory();
        tryLazyLoad();
        addToHistory(keyword);
        saveSearchHistory();//保存到本地
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Moves a repeated keyword to the end and caps the list at ten by dropping the oldest. With
     * ten entries k0 to k9, adding k10 gives k1 to k10; repeating k3 moves it last and keeps the
     * size.
     */
    private void addToHistory(String keyword) {
        if (isDetached() && !isResumed()){
            return;
        }
        if (!searchHistory.contains(keyword)) {
            if (searchHistory.size() < 10) {
                searchHistory.add(keyword);
            } else {
                searchHistory.add(keyword);
                searchHistory.remove(0);
            }
        } else {
            searchHistory.remove(keyword);
            searchHistory.add(keyword);
        }
    }

    /**
     * Builds a one-line tag 27dp tall with a 10dp right margin and 12dp side padding. Tapping it
     * runs a search for its text and then puts that text in the edit field with the cursor at the
     * end.
     */
    private TextView addHistoryTag(FlowLayout flowLayout, String wordStr) {
        ViewGroup.MarginLayoutParams params;
        int height = SizeUtils.dp2px(27.0F);
        params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int paddingLeft = SizeUtils.dp2px(0.0F);
        int paddingRight = SizeUtils.dp2px(10.0F);
        params.setMargins(paddingLeft, 0, paddingRight, 0);
        TextView view = new TextView(getContext());
        paddingLeft = SizeUtils.dp2px(12.0F);
        paddingRight = SizeUtils.dp2px(12.0F);
        view.setPadding(paddingLeft, 0, paddingRight, 0);
        view.setTextColor(Color.parseColor("#737373"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setText(wordStr);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLines(1);//单行显示
        view.setBackgroundResource(R.drawable.search_his_bg_tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = ((TextView) v).getText().toString();
                hasMore = true;
                SearchRoomFragment.this.keyword = keyword;
                performSearch(keyword);
                // Set after the search starts; the text watcher then shows the search button.
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
            }
        });
        flowLayout.addView(view, params);
        return view;
    }

    /**
     * Chooses each row's layout and binder from the class of the object in resultList.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Activity activity;

        private SearchResultAdapter(Activity activity) {
            this.activity = activity;
        }


        /**
         * Inflates the layout for the type. onCreateViewHolder casts the returned view's tag to a
         * ViewHolder, so the attach calls must leave one there.
         */
        private View createItemView(ItemType type, ViewGroup parent) {
            View contentView = LayoutInflater.from(activity)
                .inflate(type.res(), parent, false);
            if (ItemType.room_item == type) {
                contentView = SearchResultViewBinder.attachRoomHolder(contentView);
            } else if (ItemType.user_item == type) {
                contentView = SearchResultViewBinder.attachUserHolder(contentView);
            }
            return contentView;
        }

        /**
         * Any object that is neither a room nor a user maps to Divider.
         */
        private ItemType getItemType(Object obj) {
            ItemType itemType = ItemType.Divider;
            if (obj instanceof SearchRoomInfo) {
                itemType = ItemType.room_item;
            } else if (obj instanceof SearchUsrInfo) {
                itemType = ItemType.user_item;
            }
            return itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the ordinal from getItemViewType, mapped back to its constant.
            return (RecyclerView.ViewHolder) createItemView(ItemType.values()[viewType], parent).getTag();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Object obj = resultList.get(position);
            ItemType viewType = getItemType(obj);

            // Set before each bind so that rows bound later use the current keyword.
            SearchResultBinder.setKeyword(keyword);
            if (ItemType.room_item == viewType) {
                SearchResultBinder.bindRoom(getActivity(), position, (SearchRoomInfo) obj, (SearchResultHolders.RoomViewHolder) holder);
            } else if (ItemType.user_item == viewType) {
                SearchResultBinder.bindUser(getActivity(), position, (SearchUsrInfo) obj, (SearchResultHolders.UserViewHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = resultList.get(position);
            ItemType viewType = getItemType(obj);
            return viewType.ordinal();
        }
    }

    /**
     * The order of the constants gives the view-type numbers; Divider reuses the user row layout.
     */
    private enum ItemType {
        room_item(R.layout.search_result_room),
        user_item(R.layout.search_result_user),
        Divider(R.layout.search_result_user);
        private int mRes;

        private ItemType(int res) {
            mRes = res;
        }

        public int res() {
            return mRes;
        }
    }

}
