/*
 * Records a short MP3 voice clip, publishes it, plays back the last published clip and shows a
 * swipeable stack of voice cards fetched from the server. A tap on the record button passes a
 * permission check, then handleRecordClick, then startRecording, whose 200 ms timer drives the
 * progress bar and countdown until a second tap or the 15 s cap calls stopRecording(true). That
 * leads to finishRecording, which uploads the take to OSS, registers the URL through
 * MaiMaiAgent.uploadVoice and only then promotes the temp file to the saved clip. The recorder,
 * timer and elapsedMillis are shared between the timer thread and main-thread callbacks. onCreate
 * must build the recorder and files before onActivityCreated wires the views.
 */
package com.melnotia.maimai.module.main.home2.voice.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.czt.mp3recorder.MP3Recorder;
import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.module.main.home2.voice.card.CardItemTouchHelperCallback;
import com.melnotia.maimai.module.main.home2.voice.card.CardLayoutManager;
import com.melnotia.maimai.module.main.home2.voice.card.CardSwipeListener;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.mine.SexSelectDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.oss.FileNameGenerator;
import com.melnotia.maimai.oss.OssTransferListener;
import com.melnotia.maimai.oss.OssUploader;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.utils.FileUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.shuyu.waveview.AudioPlayer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorderFragment extends SwipeBackFragment implements BottomNavBarView.OnTabRefreshListener{

    /**
     * Log tag used when the uploaded audio URL is logged.
     */
    private static final String TAG = "TabVoiceRecorderFragment";

    /**
     * Hard cap on a take in milliseconds, reached after 75 timer ticks of 200 ms. It is also the
     * denominator for record progress and the starting value of the remaining-seconds label.
     */
    private final int maxRecordDuration = 15 * 1000;
    /**
     * Takes shorter than 3000 ms are rejected in finishRecording and never uploaded.
     */
    private final int minRecordDuration = 3 * 1000;

    /**
     * Fires every 200 ms while recording; a fresh Timer is built for each take and the old one is
     * cancelled through tryLazyLoad.
     */
    private Timer timer;
    private MP3Recorder recorder;
    private SVGAParser svgaParser;
    /**
     * Milliseconds recorded so far, advanced in 200 ms steps on the timer thread and read on the
     * main thread for progress, the time label and the uploaded duration; reset to 0 each time
     * recording starts.
     */
    private int elapsedMillis;

    private ImageView waveImageView;
    private SVGAImageView svgaImageView;
    private TextView nameTextView;
    private ImageView avatarImageView;
    private View avatarPlayLayout;
    private ImageView recordButton;
    private TextView timeTextView;
    private TextView tipsTextView;
    private BGAProgressBar recordProgressBar;
    private BGAProgressBar playProgressBar;

    /**
     * Last published clip; it is what playRecording plays and what decides whether the play
     * overlay is shown.
     */
    private File recordFile;
    /**
     * The recorder writes every take here; it replaces recordFile only after the server accepts
     * the upload, so a rejected or failed take leaves the previous clip playable.
     */
    private File tempRecordFile;

    private RecyclerView cardRecyclerView;
    private RecorderCardAdapter cardAdapter;

    /**
     * Handle of the running OSS upload, captured in onStart so that a later finishRecording can
     * cancel an upload still in flight.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Player for the saved clip; playRecording builds a new one for each playback after stopping
     * the previous one.
     */
    private AudioPlayer audioWaveView;

    // Cancels the recording timer.
    private void tryLazyLoad() {
        // Cancelling stops future ticks but leaves the field set, so startRecording always creates
        // a new Timer. Called before each start, on every stop and in onDestroyView.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void loadCards() {
        // The request is registered with addObserver so it is tied to the fragment; a failure only
        // prints the stack trace and leaves the current cards in place.
        addObserver(MaiMaiAgent.getCardList().subscribeWith(new HttpObserver<HttpResponse<List<VoiceCard>>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<List<VoiceCard>> listHttpResponse) {
                // The whole list is replaced through setNewData, not appended.
                if (listHttpResponse != null && listHttpResponse.data != null && cardAdapter != null) {
                    cardAdapter.setNewData(listHttpResponse.data);
                }
            }
        }));
    }

    private void initCardStack() {
        cardAdapter = new RecorderCardAdapter();
        cardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        CardLayoutManager layoutManager = new CardLayoutManager(cardRecyclerView);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardRecyclerView.setAdapter(cardAdapter);
        // The callback turns swipes on the top card into the two opacity callbacks below;
        // onAllSwiped does nothing, so an emptied stack stays empty until onTabRefresh reloads it.
        CardItemTouchHelperCallback<VoiceCard> itemTouchHelperCallback = new CardItemTouchHelperCallback<>(cardRecyclerView, cardAdapter, new CardSwipeListener<VoiceCard>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                // Fades the dragged card linearly with the swipe ratio: ratio 0.5 gives alpha 0.9
                // and ratio ±1 gives 0.8, so the card never drops below 80% opacity.
                viewHolder.itemView.setAlpha(1 - (Math.abs(ratio) * 0.2f));
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, VoiceCard card, int direction) {
                // Restores full opacity once the swipe ends, because the holder's view would
                // otherwise stay faded when the RecyclerView reuses it.
                viewHolder.itemView.setAlpha(1f);
            }

            @Override
            public void onAllSwiped() {
            }
        });
        // The same helper is attached to the list and handed to the adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touchHelper.attachToRecyclerView(cardRecyclerView);
        cardAdapter.setTouchHelper(touchHelper);

        // Cards are loaded once here, after the adapter exists, so the onSuccess null check on
        // cardAdapter passes.
        loadCards();
    }

    private void prepareFiles() {
        // The cache directory is created if missing so the recorder can write into it.
        File directory = new File(AppState.getVoiceCacheDir());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Both names come from the same getUid2 value, so there is one published file and one
        // working file, and each new take reuses the working path.
        recordFile = new File(directory.getAbsolutePath(), UserInfoHelper.getUid2() + ".mp3");
        tempRecordFile = new File(directory.getAbsolutePath(), UserInfoHelper.getUid2() + "_temp.mp3");
    }

    private void playRecording() {
        // Any earlier player is stopped before being replaced so two playbacks never overlap.
        if (audioWaveView != null) {
            audioWaveView.stop();
        }
        audioWaveView = new AudioPlayer(mActivity, new Handler() {
            // Kept across messages: code 2 supplies the total length that later code 1 position
            // updates are divided by.
            private int progress;
            private int totalDuration;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Codes -28, 0 and 3 all return the screen to its idle state through
                    // resetPlaybackUi.
                    case -28:
                    case 0:
                    case 3:
                        resetPlaybackUi();
                        break;
                    case 1:
                        progress = (int) msg.obj;
                        if (playProgressBar != null) {
                            // Position as a percent of the length: position 2500 with total 10000
                            // sets 25.
                            playProgressBar.setProgress((int) (progress * 1.0f / totalDuration * 100));
                        }
                        break;
                    case 2:
                        // Once the length is known, the wave animation starts and the static wave
                        // image and play overlay are hidden for the length of playback.
                        totalDuration = (int) msg.obj;
                        if (svgaImageView != null && waveImageView != null && avatarPlayLayout != null && avatarImageView != null) {
                            svgaImageView.startAnimation();
                            waveImageView.setVisibility(View.GONE);
                            avatarPlayLayout.setVisibility(View.GONE);
                            if (totalDuration > 0) {
                                // The avatar turns one full circle per 5 s of audio, spread over
                                // the clip: a 10000 ms clip gives 720 degrees over 10 s.
                                avatarImageView.animate().rotation(totalDuration / 5000f * 360).setDuration(totalDuration).start();
                            }
                        }
                        break;
                }
            }
        });
        // Plays only when the saved clip is over 1024 bytes, the same threshold resetRecordUi uses
        // to show the play overlay.
        if(FileUtils.getFileSize(recordFile) > 1024){
            audioWaveView.playUrl(recordFile.getAbsolutePath());
        }
    }

    private void handleRecordClick() {
        // The button toggles: a tap during recording stops the take and sends it on to be
        // published.
        if (recorder.isRecording()) {
            stopRecording(true);
        } else {
            // A gender of 0 opens the gender selection dialog instead, and nothing is recorded.
            if (AppState.userInfo.get().iGender == 0) {
                SexSelectDialog.newInstance().showAllowingStateLoss(getChildFragmentManager(), "SexSelectDialog");
                return;
            }
            // Recording is refused while the room float window is showing or a single chat is
            // open; the dialog offers to leave first.
            if (QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting()) {
                DialogBuilder.create(getActivity())
                        .setMessage(ResourceUtils.getString(R.string.exit_room_can_use_function))
                        .configDialog(DialogBuilder.DEFAULT_STYLE)
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                        .setPositiveButton(ResourceUtils.getString(R.string.exit), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Leaving a room first sends the room uid, when it is known and
                                // non-zero, then the exit message.
                                if (QuitRoomFloatWindow.isShowing()) {
                                    RoomInfo roominfo = RoomManagerUtils.getCurrentRoom();
                                    if (roominfo != null && roominfo.lUid != 0) {
                                        sendMessage(new RoomFloatMessages.UserIdMessage(roominfo.lUid));
                                    }
                                    sendMessage(new RoomFloatMessages.RoomExitMessage());
                                } else if (ComponentLauncher.isSingleChatting()) {
                                    ComponentLauncher.closeSingleChat();
                                }
                                // startRecording is posted to run 300 ms after the exit messages
                                // or chat close rather than within the same click.
                                ThreadUtils2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startRecording();
                                    }
                                }, 300);
                            }
                        }).show();
                return;
            }
            startRecording();
        }
    }

    private void startRecording() {
        // The UI switches to the recording state before the recorder starts: wave animation on,
        // stop icon shown, play overlay hidden, play progress and avatar rotation cleared.
        if (svgaImageView != null) {
            svgaImageView.startAnimation();
        }
        if (waveImageView != null) {
            waveImageView.setVisibility(View.GONE);
        }
        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.btn_voice_redorder_stop);
        }
        if (avatarPlayLayout != null) {
            avatarPlayLayout.setVisibility(View.GONE);
        }
        if (playProgressBar != null) {
            playProgressBar.setProgress(0);
        }
        if (avatarImageView != null) {
            avatarImageView.animate().cancel();
            avatarImageView.setRotation(0);
        }

        // Paths are resolved again and the directory is recreated if needed before each take, then
        // the recorder is pointed at the working file.
        prepareFiles();
        recorder.setRecordFile(tempRecordFile);
        try {
            // Any playback and any earlier timer are stopped first. elapsedMillis is reset only
            // after recorder.start() returns, so a failed start does not touch it.
            stopWaveAnimation();
            tryLazyLoad();
            recorder.start();
            elapsedMillis = 0;
            timer = new Timer();
            // The first tick runs immediately. Time is added only while the recorder reports it is
            // recording, so ticks after the recorder stops add nothing.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (recorder != null && recorder.isRecording()) {
                        elapsedMillis += 200;
                        updateRecordProgress();
                        updateRemainingTime();
                    }
                    // At 15000 ms the stop is sent to the main thread, because stopping updates
                    // views and begins the upload.
                    if (elapsedMillis >= maxRecordDuration) {
                        ThreadUtils2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording(true);
                            }
                        });
                    }
                }
            }, 0, 200);
        } catch (IOException e) {
            // When the recorder cannot start, the timer is cancelled, the recorder is stopped and
            // the record icon is restored.
            e.printStackTrace();
            tryLazyLoad();
            recorder.stop();
            recordButton.setImageResource(R.drawable.btn_voice_recorder_record);
        }
    }

    /**
     * Stops the player only; the views are reset by resetPlaybackUi.
     */
    private void stopWaveAnimation() {
        if (audioWaveView != null) {
            audioWaveView.stop();
        }
    }

    /**
     * Leaves the playing state: the wave animation stops, the static wave image returns, and
     * resetRecordUi clears the avatar and progress.
     */
    private void resetPlaybackUi() {
        if (svgaImageView != null) {
            svgaImageView.stopAnimation();
        }
        if (waveImageView != null) {
            waveImageView.setVisibility(View.VISIBLE);
        }
        resetRecordUi();
    }

    /**
     * Shared reset, also used after a rejected take and after a successful publish, so the play
     * overlay always matches the size of the saved clip.
     */
    private void resetRecordUi() {
        if (avatarImageView != null) {
            avatarImageView.animate().cancel();
            avatarImageView.setRotation(0);
        }

        if (playProgressBar != null) {
            playProgressBar.setProgress(0);
        }
        if (avatarPlayLayout != null) {
            // With no saved clip, or one of 1024 bytes or less, the overlay stays hidden, so there
            // is nothing to tap and play.
            if (FileUtils.getFileSize(recordFile) > 1024) {
                avatarPlayLayout.setVisibility(View.VISIBLE);
            } else {
                avatarPlayLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateRecordProgress() {
        // Runs on the timer thread and posts the result to the view: 3000 ms gives 20 and 15000 ms
        // gives 100.
        final int progress = (int) (elapsedMillis * 1f / maxRecordDuration * 100);
        if (recordProgressBar != null) {
            recordProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    recordProgressBar.setProgress(progress);
                    // The tip text is rewritten on every tick together with the progress.
                    tipsTextView.setText(ResourceUtils.getString(R.string.remain_record_duration));

                }
            });
        }
    }

    private void updateRemainingTime() {
        if (timeTextView == null) {
            return;
        }
        timeTextView.post(new Runnable() {
            @Override
            public void run() {
                timeTextView.setVisibility(View.VISIBLE);
                // Integer division truncates: 3200 ms elapsed gives 11800 / 1000 = 11, shown as
                // "11s"; the first tick shows "15s".
                timeTextView.setText((maxRecordDuration - elapsedMillis) / 1000 + "s");
            }
        });
    }

    private void finishRecording() {
        // A take is rejected when the working file is under 1024 bytes or under 3000 ms; the user
        // is told to record again and nothing is uploaded.
        if (FileUtils.getFileSize(tempRecordFile) < 1024 || elapsedMillis < minRecordDuration) {
            ToastUtils.showToast(R.string.too_short_to_record);
            if (tipsTextView != null) {
                tipsTextView.setText(ResourceUtils.getString(R.string.rerecord));
            }
            resetRecordUi();
            return;
        }

        if (tipsTextView != null) {
            tipsTextView.setText(ResourceUtils.getString(R.string.tap_to_record));
        }
        // An earlier upload still running is cancelled before the new one starts.
        if (uploadTask != null) {
            OssUploader.getInstance().cancelUpload(uploadTask);
        }
        showLoading();
        // Duration is sent in whole seconds, truncated, and captured now so later takes cannot
        // change it: 4800 ms gives 4.
        final int seconds = elapsedMillis / 1000;

        // Publishing has two steps: the working file goes to OSS under a generated path, then the
        // returned URL and seconds are sent to the server through uploadVoice.
        OssUploader.getInstance().upload(tempRecordFile.getAbsolutePath(), FileNameGenerator.buildFilePath(8), new OssTransferListener() {
            @Override
            public void onStart(OSSAsyncTask task) {
                uploadTask = task;
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(String url) {
                Logger.tag(TAG).d("oss audio url:" + url);
                addObserver(MaiMaiAgent.uploadVoice(url, seconds).subscribeWith(new HttpObserver<HttpResponse<String>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        // Error code 400 shows the server's own message; any other failure shows
                        // the generic publish-failed text.
                        if (e.getmErrCode() == 400) {
                            ToastUtils.showToast(e.getMessage());
                        } else {
                            ToastUtils.showToast(R.string.publish_failed_rerecord);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The loading dialog is dismissed in onFinish, so it closes on both
                        // success and failure of the second step.
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<String> resp) {
                        DialogBuilder.create(getActivity())
                                .setMessage(ResourceUtils.getString(R.string.record_completed_released_automatically))
                                .setPositiveButton(ResourceUtils.getString(R.string.ok), null)
                                .show();
                        // Only after the server accepts the clip is the working file copied over
                        // the saved clip and deleted; resetRecordUi then sees the new size and
                        // shows the play overlay.
                        FileUtils.copyFile(tempRecordFile, recordFile);
                        FileUtils.deleteFile(tempRecordFile);
                        resetRecordUi();
                    }
                }));
            }

            @Override
            public void onFailure(PutObjectRequest request, Throwable e) {
                // An OSS failure never reaches uploadVoice, so the loading dialog has to be
                // dismissed here.
                dismissLoadingDialog();
                ToastUtils.showToast(R.string.publish_failed_rerecord);
            }
        });
    }

    private void initData() {
        // Avatar and nickname are read from AppState.userInfo once, when the view is created.
        ImageLoader2.loadWithPlaceholder(mActivity, avatarImageView, AppState.userInfo.get().sAvatar, R.drawable.ic_mine_avatar);
        nameTextView.setText(AppState.userInfo.get().sNick);
        resetRecordUi();
        initCardStack();
    }

    private void initView() {
        waveImageView = (ImageView) findViewById(R.id.iv_voicerecorder_wave);
        svgaImageView = (SVGAImageView) findViewById(R.id.svga_voicerecorder);
        nameTextView = (TextView) findViewById(R.id.tv_voicerecorder_name);
        avatarImageView = (ImageView) findViewById(R.id.iv_voicerecorder_avatar);
        avatarPlayLayout = findViewById(R.id.fl_voicerecorder_avatar_play);
        recordButton = (ImageView) findViewById(R.id.btn_voicerecorder_record);
        timeTextView = (TextView) findViewById(R.id.tv_voicerecorder_time);
        tipsTextView = (TextView) findViewById(R.id.tv_voicerecorder_tips);
        recordProgressBar = (BGAProgressBar) findViewById(R.id.pb_voicerecorder_record);
        playProgressBar = (BGAProgressBar) findViewById(R.id.pb_voicerecorder_play);
        cardRecyclerView = (RecyclerView) findViewById(R.id.rcv_voicerecorder_card);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap acts only when media permissions are already granted; otherwise it
                // requests them, and because onSucceed is empty the user must tap again after
                // granting.
                if (AndPermission.hasPermission(mActivity, Permissions.mediaPermissions)) {
                    handleRecordClick();
                } else {
                    AndPermission.with(mActivity).requestCode(200).permission(Permissions.mediaPermissions).callback(new PermissionListener() {
                        @Override
                        public void onFailed(int i, @NonNull List<String> list) {
                            ToastUtils.showToast(R.string.permission_denied);
                        }

                        @Override
                        public void onSucceed(int i, @NonNull List<String> list) {
                        }
                    }).start();
                }
            }
        });

        // Tapping the play overlay plays the saved clip.
        avatarPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRecording();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabvoice_recorder;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, which fills the view fields it finds; svgaParser
        // already exists from onCreate.
        initView();
        initData();
        // The wave animation is decoded from assets asynchronously and set to play once per start.
        // On an OutOfMemoryError a garbage collection is requested and the animation is left
        // unset.
        svgaParser.decodeFromAssets("svga/voice_recorder_wave.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                svgaImageView.setVideoItem(svgaVideoEntity);
                svgaImageView.setLoops(1);
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof OutOfMemoryError) {
                    System.gc();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder and parser are built here, before onActivityCreated uses them. The files
        // are prepared so resetRecordUi in initData can check the saved clip's size.
        recorder = new MP3Recorder();
        svgaParser = new SVGAParser(getActivity());
        prepareFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view goes away, the timer is cancelled, the recorder is stopped and the player
        // is released and cleared.
        tryLazyLoad();
        if (recorder != null) {
            recorder.stop();
        }
        if (audioWaveView != null) {
            audioWaveView.stop();
            audioWaveView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing discards any take in progress: stopRecording(false) skips finishRecording, so
        // nothing is uploaded.
        stopRecording(false);
        stopWaveAnimation();
        resetPlaybackUi();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming invisible discards the take and stops playback in the same way as onPause.
        if (!isVisibleToUser) {
            stopRecording(false);
            stopWaveAnimation();
            resetPlaybackUi();
        }
    }

    private void stopRecording(boolean shouldFinish) {
        // Shared stop path for a tap, the 15 s cap, pause and hide. It restores the idle record
        // UI, and only with shouldFinish true does it go on to validate and publish the take.
        tryLazyLoad();
        if (recorder != null) {
            recorder.stop();
        }
        if (svgaImageView != null) {
            svgaImageView.stopAnimation();
        }
        if (waveImageView != null) {
            waveImageView.setVisibility(View.VISIBLE);
        }
        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.btn_voice_recorder_record);
        }
        if (timeTextView != null) {
            timeTextView.setVisibility(View.INVISIBLE);
        }
        if (recordProgressBar != null) {
            recordProgressBar.setProgress(0);
        }
        if (shouldFinish) {
            finishRecording();
        }
    }

    @Override
    public void onTabRefresh() {
        if (cardAdapter != null) {
            // Cards reload only when the stack is empty, so a tab refresh keeps a non-empty stack
            // as it is.
            if (cardAdapter.getItemCount() <= 0) {
                loadCards();
            }
        }
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

}
