package com.melnotia.maimai.module.conversation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.holder.FailedChatMessage;
import com.melnotia.maimai.holder.OutgoingChatMessage;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.AppImDatabase;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.ConversationDao;
import com.melnotia.maimai.net.model.im.LastChatMessage;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.RxSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The message tab: the system messages entry above the private chat conversations of the
 * logged-in user, read from the local IM store (AppImDatabase). The latest sessions of the server
 * are merged into the store when the tab loads or is selected again. A chat message for a
 * conversation that is not open (OutgoingChatMessage) or one just sent (FailedChatMessage) becomes
 * its conversation's last message and moves it to the top.
 */
public class TabConversationFragment extends SwipeBackFragment implements BottomNavBarView.OnTabRefreshListener {
    private static final String TAG = "TabConversationFragment";

    private RecyclerView recyclerView;
    private View emptyView;
    private ConversationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_conversation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewById(R.id.tv_conversation_empty);
        recyclerView = findViewById(R.id.rv_conversation);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View v, int position) {
                Conversation item = adapter.getItem(position);
                if (item != null && getActivity() != null) {
                    ChatActivity.start(getActivity(), item);
                }
            }
        });
        findViewById(R.id.ll_conversation_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SystemMsgActivity.start(getActivity());
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        loadConversations();
        fetchLatestSessions();
    }

    /**
     * Back from a chat, the store may hold a newer last message.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && !isHidden()) {
            loadConversations();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            loadConversations();
        }
    }

    /**
     * Called on every selection of the tab, the first one before the view exists; the first load
     * is then onLazyLoad's.
     */
    @Override
    public void onTabRefresh() {
        if (adapter != null) {
            fetchLatestSessions();
        }
    }

    private ConversationDao conversationDao() {
        return AppImDatabase.getInstance(getContext().getApplicationContext()).conversationDao();
    }

    /**
     * Reads the stored conversations off the main thread and shows them.
     */
    private void loadConversations() {
        final long uid = UserInfoHelper.getUid2();
        final ConversationDao dao = conversationDao();
        addObserver(Observable.fromCallable(new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() throws Exception {
                return dao.getConversation(uid);
            }
        }).compose(RxSchedulers.<List<Conversation>>applySchedulers())
                .subscribe(showConversations, logError));
    }

    /**
     * Stores the server's latest sessions of this user (a stored last message stays when the server
     * sends none), then shows the store. A failure leaves the list as it is.
     */
    private void fetchLatestSessions() {
        if (!UserInfoHelper.isLoggedIn()) {
            return;
        }
        final long uid = UserInfoHelper.getUid2();
        final ConversationDao dao = conversationDao();
        addObserver(MaiMaiAgent.getChatSession(uid)
                .observeOn(Schedulers.io())
                .map(new Function<HttpResponse<List<Conversation>>, List<Conversation>>() {
                    @Override
                    public List<Conversation> apply(HttpResponse<List<Conversation>> response) throws Exception {
                        if (response.isOk() && response.data != null) {
                            for (Conversation conversation : response.data) {
                                if (conversation == null || conversation.gid == null) {
                                    continue;
                                }
                                conversation.uid = uid;
                                if (conversation.last == null) {
                                    Conversation stored = dao.findConversationByGid(conversation.gid);
                                    if (stored != null) {
                                        conversation.last = stored.last;
                                    }
                                }
                                dao.insertConversation(conversation);
                            }
                        }
                        return dao.getConversation(uid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showConversations, logError));
    }

    /**
     * Makes the message the last one of its stored conversation, which moves it to the top. A
     * conversation not stored yet is fetched from the server.
     */
    private void updateLastMessage(final ChatMessage message) {
        if (message == null || message.getGid() == null || adapter == null) {
            return;
        }
        final ConversationDao dao = conversationDao();
        final String preview = message.isImage() ? getString(R.string.conversation_image) : message.getContent();
        addObserver(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Conversation conversation = dao.findConversationByGid(message.getGid());
                if (conversation == null) {
                    return false;
                }
                conversation.last = new LastChatMessage();
                conversation.last.createTime = message.getCreateTime() > 0
                        ? message.getCreateTime() : System.currentTimeMillis();
                conversation.last.content = preview;
                dao.insertConversation(conversation);
                return true;
            }
        }).compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean stored) throws Exception {
                        if (stored) {
                            loadConversations();
                        } else {
                            fetchLatestSessions();
                        }
                    }
                }, logError));
    }

    /**
     * A message of a conversation that is not open on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOutgoingChatMessage(OutgoingChatMessage event) {
        updateLastMessage(event.message);
    }

    /**
     * Posted after each send of the chat screen; a message that failed or was refused is not the
     * conversation's last message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessageSent(FailedChatMessage event) {
        if (event.message != null && event.message.getStatus() != 2 && !event.message.isBan()) {
            updateLastMessage(event.message);
        }
    }

    private final Consumer<List<Conversation>> showConversations = new Consumer<List<Conversation>>() {
        @Override
        public void accept(List<Conversation> conversations) throws Exception {
            if (adapter == null) {
                return;
            }
            adapter.setNewData(conversations);
            emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    private final Consumer<Throwable> logError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger.tag(TAG).error(throwable);
        }
    };

    class ConversationAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {

        ConversationAdapter() {
            super(R.layout.item_tab_conversation);
        }

        @Override
        protected void convert(BaseViewHolder holder, Conversation item) {
            holder.setText(R.id.tv_conversation_name, item.name);
            if (item.last != null) {
                holder.setText(R.id.tv_conversation_content, TextUtils.isEmpty(item.last.content) ? "" : item.last.content);
                holder.setText(R.id.tv_conversation_time, item.last.createTime > 0
                        ? DateUtils.formatChatTime(item.last.createTime) : "");
            } else {
                holder.setText(R.id.tv_conversation_content, "");
                holder.setText(R.id.tv_conversation_time, "");
            }
        }
    }
}
