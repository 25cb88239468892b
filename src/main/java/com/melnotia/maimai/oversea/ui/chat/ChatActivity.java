/*
 * Shows one chat conversation. The Conversation passed in the intent supplies the group id (gid)
 * and the title. A paged message history is fetched from MaiMaiAgent and shown in a RecyclerView
 * through the inner MessageAdapter. New text or image messages are added to the list with a
 * sending status before they are posted to the server. Image messages go through the TakePhoto
 * flow: a placeholder is created when capture or pick starts, tracked in pendingMessages by file
 * path, and sent once the upload reports a URL. Incoming messages arrive as EventBus events and
 * are either appended here or forwarded, and messageOffset is shared by paging, sends and
 * receives.
 */
package com.melnotia.maimai.oversea.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.common.text.ChatTextFormatter;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.Sender;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.oversea.ui.IMSettingActivity;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.holder.FailedChatMessage;
import com.melnotia.maimai.holder.IncomingChatMessage;
import com.melnotia.maimai.holder.OutgoingChatMessage;
import com.melnotia.maimai.holder.PendingChatMessage;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.master.module.im.R;

/**
 * Extends TakePhotoActivity, which supplies getTakePhoto, setTakePhotoListener, showLoading,
 * hideLoading and addDisposable. onCreate must read the intent extras before setupListeners,
 * because the title and the settings action use conversation and gid.
 */
public class ChatActivity extends TakePhotoActivity {
    /**
     * Group id of the open conversation. It stays empty when the intent has no conversation or the
     * conversation's gid is null, so later TextUtils.equals checks and requests see an empty
     * string rather than null.
     */
    private String gid = "";
    private Conversation conversation;
    private HeadView headView;
    private ChatInputView inputView;
    /**
     * Optional text from the three-argument start. sendInitialMessageOrLoad sends it once on open
     * and then blanks it.
     */
    private String initialMessage;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MessageAdapter messageAdapter;

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Passes the message content as the imgUrl extra. For an image sent from this device, that
     * content is still the local file path until the list is reloaded from the server.
     */
    private void openImageViewer(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("imgUrl", imageUrl);
        context.startActivity(intent);
    }

    /**
     * Binds every message to one item layout that holds both a left container (other users) and a
     * right container (own messages). Each bind makes one side visible and the other gone, so a
     * recycled view shows only the side that matches isSelf.
     */
    public class MessageAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

        public MessageAdapter() {
            super(R.layout.activity_system_faq_list_chat_item);
        }

        /**
         * Shows a time header when the message is the first item, or when it is more than ten
         * minutes after the item above it. The list is oldest first, so pos - 1 is the earlier
         * message. For example, 12:00 followed by 12:11 gives 660000 ms, which is above 600000, so
         * the header shows; 12:05 would hide it.
         */
        private void bindTime(BaseViewHolder holder, ChatMessage message, int pos) {
            if (pos == 0) {
                //首条消息必须显示
                holder.getView(R.id.message_time).setVisibility(View.VISIBLE);
                holder.setText(R.id.message_time, DateUtils.formatChatTime(message.getCreateTime()));
            } else {
                ChatMessage newer = getItem(pos - 1);
                if (newer != null) {
                    long delta = message.getCreateTime() - newer.getCreateTime();
                    if (delta > 10 * 60 * 1000) {
                        holder.getView(R.id.message_time).setVisibility(View.VISIBLE);
                        holder.setText(R.id.message_time, DateUtils.formatChatTime(message.getCreateTime()));
                    } else {
                        holder.getView(R.id.message_time).setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, final ChatMessage item) {
            // Uses the holder's adapter position, so bindTime compares the message with whichever
            // item currently sits above it.
            bindTime(helper, item, helper.getAdapterPosition());
            // Send status and ban state apply only to the user's own messages, so left-side
            // messages skip them.
            if (item.isSelf()) {
                bindRightMessage(helper, item);
                bindSendStatus(helper, item);
                bindBanState(helper, item);
            } else {
                bindLeftMessage(helper, item);
            }
        }

        /**
         * Loads the message content as a bitmap and sizes the view to it. The content is a URL, or
         * a local path for an image just picked on this device. Tapping the image opens the viewer
         * with that same content. Any exception thrown while the request is built is printed, and
         * the view is left as it was.
         */
        private void loadImage(final BaseViewHolder holder, final ChatMessage item, final ImageView imageView) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageViewer(view.getContext(), item.getContent());
                }
            });
            try {
                com.bumptech.glide.Glide.with(holder.itemView.getContext()).asBitmap().load(item.getContent()).dontTransform()
                        .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Logger.tag("MM-IM").d("onResourceReady bitmap w=%s h=%s", bitmap.getWidth(), bitmap.getHeight());
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A zero height would divide by zero in the width formula, and a
                                // zero width would give a zero-width view. Such bitmaps are
                                // skipped.
                                if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                                    // Width is scaled by the bitmap's aspect ratio against
                                    // SizeUtils.dp2px(200.0F). For example, if that returns 600, a 400x800
                                    // bitmap gets a width of 400 * 600 / 800 = 300.
                                    params.width = bitmap.getWidth() * SizeUtils.dp2px(200.0F) / bitmap.getHeight();
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setLayoutParams(params);
                                    imageView.requestLayout();
                                    // Hides the right-side placeholder view once a real bitmap is
                                    // in place.
                                    holder.setGone(R.id.message_right_image_replace, false);
                                }
                            }
                        });
                        return true;
                    }
                }).into(imageView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * A banned own message (server code 17001 during send) replaces the bubble with the ban
         * notice. Otherwise the bubble shows and the notice is hidden.
         */
        private void bindBanState(BaseViewHolder holder, ChatMessage item) {
            if (item.isBan()) {
                holder.setGone(R.id.message_ban, true);
                holder.setGone(R.id.message_container, false);
            } else {
                holder.setGone(R.id.message_ban, false);
                holder.setGone(R.id.message_container, true);
            }
        }

        /**
         * Maps the message status to the two right-side indicators. Status 2 shows the failure
         * mark, status 1 shows the sending indicator, and any other value shows neither; a
         * successful send sets 0.
         */
        private void bindSendStatus(BaseViewHolder helper, ChatMessage item) {
            if (item.getStatus() == 2) {
                helper.setGone(R.id.chat_right_fail, true);
                helper.setGone(R.id.chat_right_sending, false);
            } else if (item.getStatus() == 1) {
                helper.setGone(R.id.chat_right_fail, false);
                helper.setGone(R.id.chat_right_sending, true);
            } else {
                helper.setGone(R.id.chat_right_fail, false);
                helper.setGone(R.id.chat_right_sending, false);
            }
        }

        /**
         * Binds an own message. It loads the avatar with a placeholder and makes a tap on the
         * avatar open that user's zone with the source set to chat. It then shows either the image
         * container or the formatted text, never both.
         */
        private void bindRightMessage(BaseViewHolder helper, final ChatMessage item) {
            ImageView rightImage = (ImageView) helper.getView(R.id.message_right_image);
            helper.getView(R.id.message_left_container).setVisibility(View.GONE);
            helper.getView(R.id.message_right_container).setVisibility(View.VISIBLE);
            ImageView rightHeader = (ImageView) helper.getView(R.id.message_right_header);
            ImageLoader2.loadWithPlaceholder(mContext, rightHeader, item.getSender().getAvatar(), R.drawable.ic_mine_avatar);
            rightHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebSocketManager.getImManager().gotoUserZone(ChatActivity.this, item.getSender().getUid());
                    AppState.userZoneSource = "chat";
                }
            });
            if (item.isImage()) {
                helper.setGone(R.id.message_right_image_container, true);
                helper.setGone(R.id.message_right_text, false);
                loadImage(helper, item, rightImage);
            } else {
                helper.setGone(R.id.message_right_image_container, false);
                helper.setGone(R.id.message_right_text, true);
                helper.setText(R.id.message_right_text, ChatTextFormatter.format(item.getContent()));
            }
        }

        /**
         * Mirrors bindRightMessage for other users' messages. The difference is that it toggles
         * the image view itself rather than an image container.
         */
        private void bindLeftMessage(BaseViewHolder helper, final ChatMessage item) {
            ImageView leftImage = (ImageView) helper.getView(R.id.message_left_image);
            helper.getView(R.id.message_left_container).setVisibility(View.VISIBLE);
            helper.getView(R.id.message_right_container).setVisibility(View.GONE);
            ImageView leftHeader = (ImageView) helper.getView(R.id.message_left_header);
            leftHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebSocketManager.getImManager().gotoUserZone(ChatActivity.this, item.getSender().getUid());
                    AppState.userZoneSource = "chat";
                }
            });
            ImageLoader2.loadWithPlaceholder(mContext, leftHeader, item.getSender().getAvatar(), R.drawable.ic_mine_avatar);
            if (item.isImage()) {
                helper.setGone(R.id.message_left_image, true);
                helper.setGone(R.id.message_left_text, false);
                loadImage(helper, item, leftImage);
            } else {
                helper.setGone(R.id.message_left_image, false);
                helper.setGone(R.id.message_left_text, true);
                helper.setText(R.id.message_left_text, ChatTextFormatter.format(item.getContent()));
            }
        }
    }

    /**
     * The order of these steps matters. Extras are read before the views get their title,
     * listeners need the views, and the adapter must exist before sendInitialMessageOrLoad adds to
     * it. If the intent had no conversation, finish has been requested, but the rest of the setup
     * still runs with an empty gid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentExtras();
        initViews();
        setupListeners();
        initRecyclerView();
        sendInitialMessageOrLoad();
        setupTakePhotoCallback();
        if (inputView != null) {
            inputView.init();
        }
    }

    /**
     * Reads the conversation and the optional first message. A null gid in the conversation is
     * normalised to an empty string.
     */
    private void loadIntentExtras() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        initialMessage = getIntent().getStringExtra("message");
        if (conversation != null) {
            gid = conversation.gid;
        }
        if (gid == null) {
            gid = "";
        }

        if (conversation == null) {
            finish();
        }
    }

    private void initViews() {
        inputView = (ChatInputView) findViewById(R.id.input_panel);
        headView = (HeadView) findViewById(R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    /**
     * Wires the title, the settings action, the input panel behaviour and pull-to-refresh. Pulling
     * down loads older history rather than refreshing the current page.
     */
    private void setupListeners() {
        if (conversation != null) {
            headView.setTitleText(conversation.name);
        }
        headView.setRightImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMSettingActivity.start(ChatActivity.this, gid);
            }
        });

        inputView.setOnTextEditorListener(new ChatInputView.TextEditorListener() {
            @Override
            public void onInputModeChanged(ChatInputView.InputMode inputMode) {
                // When a keyboard or panel opens, the list area shrinks. Waiting 500 ms lets that
                // layout settle before the list scrolls to the newest message.
                if (inputMode != ChatInputView.InputMode.NONE) {
                    inputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 500);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes any open input panel. Returning false leaves the touch
                // to the RecyclerView, so the list still scrolls.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputView.setInputMode(ChatInputView.InputMode.NONE);
                }
                return false;
            }
        });

        inputView.setOnSendListener(inputListener);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                loadMoreMessages();
            }
        });
    }

    /**
     * Guards against an empty list, where the target position would be -1.
     */
    private void scrollToBottom() {
        if (recyclerView != null && messageAdapter != null && messageAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * With no item animator, the frequent notifyDataSetChanged calls after sends redraw rows
     * without change animations.
     */
    private void initRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setItemAnimator(null);
    }

    // image messages waiting for upload, keyed by local file path
    Map<String, ChatMessage> pendingMessages = new HashMap<>();

    /**
     * Drives image messages through three steps. onStart adds a placeholder with status 1 that
     * shows the local file, onFailure marks it failed, and onSuccess sends the uploaded URL. The
     * path passed to each step is the key that ties them to the same placeholder.
     */
    private void setupTakePhotoCallback() {
        setTakePhotoListener(new TakePhotoListener() {
            @Override
            public void onStart(int requestCode, String path) {
                // The loading indicator stays up until onFailure or onSuccess calls hideLoading.
                showLoading();
                Logger.debug("[onTakeSuccess] path=%s", path);
                final ChatMessage message = createImageMessage(path);
                addMessage(message);
                pendingMessages.put(path, message);
            }

            @Override
            public void onFailure(int requestCode, String path) {
                ChatMessage message = pendingMessages.get(path);
                if (message != null) {
                    // Status 2 makes bindSendStatus show the failure mark on the placeholder.
                    message.setStatus(2);
                    pendingMessages.remove(path);
                    messageAdapter.notifyDataSetChanged();
                }
                ToastUtils.showToast(R.string.failed);
                hideLoading();
            }

            @Override
            public void onCancel(int requestCode) {
            }

            @Override
            public void onSuccess(int requestCode, String path, String url) {
                // If no placeholder exists for this path, this callback only hides the loading
                // indicator.
                final ChatMessage message = pendingMessages.get(path);
                if (message != null) {
                    message.setImageUrl(url);
                    // The server receives the uploaded URL, not the local path kept in the
                    // content.
                    sendChatMessage(message, new ResultCallback<Integer, Object>() {
                        @Override
                        public void onResult(Integer code, Object res) {
                            // sendChatMessage passes -1000 when the request itself failed;
                            // otherwise it passes 1000 with the HttpResponse.
                            if (code == -1000) {
                                //error
                                message.setStatus(2);
                                messageAdapter.notifyDataSetChanged();
                                scrollToBottom();
                                hideLoading();
                            } else {
                                HttpResponse<ChatMessage> result = (HttpResponse<ChatMessage>) res;
                                inputView.setText("");
                                if (result.success) {
                                    // The server now holds one more message, so the paging offset
                                    // moves by one to keep the next older page from repeating it.
                                    // For example, with 20 messages loaded and one successful
                                    // send, loadMoreMessages asks for offset 21.
                                    messageOffset++;
                                    message.setMid(result.data.getMid());
                                    message.setStatus(0);
                                } else if (result.code == 17001) {
                                    message.setBan(true);
                                } else {
                                    message.setStatus(2);
                                }
                                messageAdapter.notifyDataSetChanged();
                                scrollToBottom();
                                sendMessage(new FailedChatMessage(message));
                            }
                        }
                    });
                    // The entry is removed as soon as the send starts; the callback keeps its own
                    // reference to the message.
                    pendingMessages.remove(path);
                }
                hideLoading();
            }
        });
    }

    /**
     * Handles the three actions of the input panel. Gallery and camera both use request code 1003
     * with its crop options, and both close the panel afterwards.
     */
    private ChatInputView.SendListener inputListener = new ChatInputView.SendListener() {
        @Override
        public void onPickFromGallery() {
            File tempFile = TakePhotoHelper.createTempFile();
            // The temp file's directory may not exist yet, and the crop output needs it.
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            Uri imageUri = Uri.fromFile(tempFile);
            TakePhotoHelper.setTakePhoto(getTakePhoto(1003));
            getTakePhoto(1003).onPickFromGalleryWithCrop(imageUri, TakePhotoHelper.getCropOptions(1003));
            inputView.setInputMode(ChatInputView.InputMode.NONE);
        }

        @Override
        public void onSendText() {
            // The text is added to the list with status 1 before the request, then updated in
            // place from the callback.
            String input = inputView.getText().toString();
            Logger.tag("MM-IM").d("[sendText] input=%s", input);
            final ChatMessage message = createTextMessage(input);
            addMessage(message);

            sendChatMessage(message, new ResultCallback<Integer, Object>() {
                @Override
                public void onResult(Integer code, Object res) {
                    if (code == -1000) {
                        //error
                        message.setStatus(2);
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                        hideLoading();
                    } else {
                        HttpResponse<ChatMessage> result = (HttpResponse<ChatMessage>) res;
                        // The input is cleared only once the server has answered, so after a
                        // network failure the typed text stays in the field.
                        inputView.setText("");
                        if (result.success) {
                            messageOffset++;
                            message.setMid(result.data.getMid());
                            message.setStatus(0);
                        } else if (result.code == 17001) {
                            message.setBan(true);
                        } else {
                            message.setStatus(2);
                        }
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                        sendMessage(new FailedChatMessage(message));
                    }
                }
            });
        }

        @Override
        public void onTakePhoto() {
            File tempFile = TakePhotoHelper.createTempFile();
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            Uri imageUri = Uri.fromFile(tempFile);
            TakePhotoHelper.setTakePhoto(getTakePhoto(1003));
            getTakePhoto(1003).onPickFromCaptureWithCrop(imageUri, TakePhotoHelper.getCropOptions(1003));
            inputView.setInputMode(ChatInputView.InputMode.NONE);
        }
    };

    /**
     * Number of messages requested per history page.
     */
    private int pageSize = 20;

    /**
     * Offset for the next history page: the count of server messages the list holds. It is raised
     * by each loaded page, each successful send and each received message.
     */
    private int messageOffset = 0;

    /**
     * Replaces the whole list with the newest page and jumps to its last item. The offset is reset
     * first and then set to the size of the page returned; a page of 20 messages gives an offset
     * of 20. On failure the list is left as it was, and the error is only logged.
     */
    private void loadInitialMessages() {
        messageOffset = 0;
        addDisposable(MaiMaiAgent.getChatMessage(gid, UserInfoHelper.getUid2(), messageOffset, pageSize)
                .subscribeWith(new HttpObserver<HttpResponse<List<ChatMessage>>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").error(e, "getChatMessage error");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<List<ChatMessage>> result) {
                        Logger.tag("MaiMaiAgent").d("getChatMessage sayHiMessage=%s", result);
                        messageOffset += result.data.size();
                        // Clearing the old data also removes locally added placeholders, so they
                        // are replaced by their server copies.
                        messageAdapter.getData().clear();
                        messageAdapter.notifyDataSetChanged();
                        messageAdapter.addData(result.data);
                        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                }));
    }

    /**
     * Fetches the page older than what is shown, starting at messageOffset, and inserts it at the
     * top, which keeps the list oldest first. Both outcomes stop the refresh animation.
     */
    private void loadMoreMessages() {
        addDisposable(MaiMaiAgent.getChatMessage(gid, UserInfoHelper.getUid2(), messageOffset, pageSize)
                .subscribeWith(new HttpObserver<HttpResponse<List<ChatMessage>>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").error(e, "getChatMessage error");
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<List<ChatMessage>> result) {
                        Logger.tag("MaiMaiAgent").d("getChatMessage data=%s", result);
                        refreshLayout.finishRefresh();
                        messageOffset += result.data.size();
                        messageAdapter.addData(0, result.data);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessage(IncomingChatMessage event) {
        final ChatMessage chatMessage = event.message;
        Logger.debug("收到IMChatEvent chatMessage=%s", chatMessage);
        if (TextUtils.equals(gid, event.message.getGid())) {
            Logger.debug("收到IMChatEvent, 是当前聊天会话的消息 chatMessage=%s", event.message);
            if (!messageAdapter.getData().contains(chatMessage)) {
                Logger.debug("添加消息");
                addMessage(chatMessage);
                messageOffset++;
                scrollToBottom();
            } else {
                Logger.debug("消息重复");
            }
            WebSocketUtils.chatAck(chatMessage.getMid(), gid);
        } else {
            // If any screen subscribes to OutgoingChatMessage, the message goes there; otherwise
            // it is posted as a PendingChatMessage.
            if (EventBus.getDefault().hasSubscriberForEvent(OutgoingChatMessage.class)) {
                Logger.debug("收到IMChatEvent, 不是当前聊天会话的消息，分发事件到会话界面", event.message);
                EventMessages.post(new OutgoingChatMessage(chatMessage));
                WebSocketUtils.chatAck(chatMessage.getMid(), "");
            } else {
                Logger.debug("收到IMChatEvent, 不是当前聊天会话的消息，分发事件到底部会话界面", event.message);
                EventMessages.post(new com.melnotia.maimai.holder.PendingChatMessage(chatMessage));
                WebSocketUtils.chatAck(chatMessage.getMid(), "");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.app_fg_status));
        StatusBarUtils.setLightStatusBar(this, false);
        return false;
    }

    /**
     * Builds an own image placeholder. The content is the local path until the server copy
     * replaces it. Type IMG makes sendChatMessage send the image URL, and status 1 shows the
     * sending indicator. The sender fields come from the current user in AppState.
     */
    private ChatMessage createImageMessage(String path) {
        ChatMessage message = new ChatMessage();
        message.setCreateTime(System.currentTimeMillis());
        message.setGid(gid);
        message.setType("IMG");
        message.setStatus(1);
        message.setContent(path);
        Sender sender = new Sender();
        sender.setAvatar(AppState.userInfo.get().sAvatar);
        sender.setNickname(AppState.userInfo.get().sNick);
        sender.setUid(UserInfoHelper.getUid2());
        message.setSender(sender);
        return message;
    }

    /**
     * Works like createImageMessage but uses type TEXT and the typed text as content, which
     * sendChatMessage sends as it is.
     */
    private ChatMessage createTextMessage(String input) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreateTime(System.currentTimeMillis());
        chatMessage.setGid(gid);
        chatMessage.setType("TEXT");
        chatMessage.setStatus(1);
        chatMessage.setContent(input);
        Sender sender = new Sender();

        sender.setAvatar(AppState.userInfo.get().sAvatar);
        sender.setNickname(AppState.userInfo.get().sNick);
        sender.setUid(UserInfoHelper.getUid2());
        chatMessage.setSender(sender);
        return chatMessage;
    }

    /**
     * Opens the chat for a conversation, using the shared start transition.
     */
    public static void start(Context context, Conversation item) {
        Intent starter = new Intent(context, ChatActivity.class);
        starter.putExtra("conversation", item);
        context.startActivity(starter);
        ActivityUtils.overrideStartTransition(context);
    }

    /**
     * Also passes a first message, which the activity sends as soon as it opens.
     */
    public static void start(Context context, Conversation item, String initialMessage) {
        Intent starter = new Intent(context, ChatActivity.class);
        starter.putExtra("conversation", item);
        starter.putExtra("message", initialMessage);
        context.startActivity(starter);
        ActivityUtils.overrideStartTransition(context);
    }

    /**
     * Appends at the end, so new messages always go below the history.
     */
    private void addMessage(ChatMessage message) {
        messageAdapter.addData(message);
        messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
    }

    /**
     * When a first message was passed, it is shown and sent. Whatever the result, the whole list
     * is then reloaded from the server, which replaces the local copy. Blanking initialMessage
     * stops this instance from sending it again.
     */
    private void sendInitialMessageOrLoad() {
        if (!TextUtils.isEmpty(initialMessage)) {
            String input = initialMessage;
            Logger.tag("MM-IM").d("[sendText] input=%s", input);
            final ChatMessage message = createTextMessage(input);
            addMessage(message);
            sendChatMessage(message, new ResultCallback<Integer, Object>() {
                @Override
                public void onResult(Integer code, Object res) {
                    loadInitialMessages();
                }
            });
            initialMessage = "";
        } else {
            loadInitialMessages();
        }
    }

    /**
     * Posts the message for the current gid and reports through the callback: -1000 with the
     * exception on failure, 1000 with the response on success. IMG messages send their uploaded
     * URL; all other types send their content.
     */
    private void sendChatMessage(ChatMessage message, final ResultCallback<Integer, Object> callback) {
        String source = AppState.sendSource;
        addDisposable(MaiMaiAgent.sendChatMessage(UserInfoHelper.getUid2(), gid, message.getType(), message.getType().equals("IMG") ? message.getImageUrl() : message.getContent(), source)
                .subscribeWith(new HttpObserver<HttpResponse<ChatMessage>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MM-IM").error(e, "[sendImg] fail");
                        if (callback != null) {
                            callback.onResult(-1000, e);
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<ChatMessage> result) {
                        Logger.tag("MM-IM").d("[sendChatMessage] success response=%s", result);
                        if (callback != null) {
                            callback.onResult(1000, result);
                        }
                    }
                }));
        // sendSource is cleared as soon as the request is built, so a source set elsewhere applies
        // only to the next single send.
        AppState.sendSource = "";
    }
}
