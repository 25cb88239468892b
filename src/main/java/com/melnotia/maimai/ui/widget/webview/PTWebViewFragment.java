/*
 * Shows a web page in a dialog fragment and connects its JavaScript to native features through
 * named bridge handlers. newInstance stores a PTWebViewConfig in the arguments, and onViewCreated
 * reads it, binds the views, registers the listeners and handlers, configures the WebView and its
 * clients, prepares the recorder, and then loads config.url as the first history entry. Pages call
 * handlers to toggle pull-to-refresh, set header buttons and the title, share, save or upload
 * images, copy text, record, play or upload voice, and open app screens; native code answers
 * through the handler callback or by calling page handlers. Header button state is kept per URL in
 * two maps, restored when a page finishes loading and dropped when navigating back. Voice features
 * share one temp mp3 file and first require any room voice or single chat to be closed.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.dallevex.keke.R;
import com.dallevex.keke.data.download.callback.DownloadCallback;
import com.melnotia.kito.share.ShareInfo;
import com.melnotia.kito.share.ShareListener;
import com.melnotia.kito.share.ShareUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity;
import com.melnotia.maimai.module.main.svga.SvgaUtils;
import com.melnotia.maimai.module.setting.SimpleWebActivity;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.oss.FileNameGenerator;
import com.melnotia.maimai.oss.OssTransferListener;
import com.melnotia.maimai.oss.OssUploader;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.MarqueTextView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.FileUtils;
import com.melnotia.maimai.utils.ImageSaver;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.music.MusicSupport;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every close path goes through dismissAllowingStateLoss, so an installed DismissInterceptor can
 * veto the back button, the close button and an external dismiss() call alike.
 */
public class PTWebViewFragment extends BaseDialogFragment {

    /**
     * Bundle key shared by newInstance, which writes the config, and readArguments, which reads it
     * back; both must use the same key.
     */
    private static final String CONFIG_KEY = "KEY_CONFIG";

    /**
     * Assigned in readArguments, which throws when the argument is absent, so code running after
     * onViewCreated dereferences it without null checks despite the annotation.
     */
    @Nullable
    private PTWebViewConfig config;

    /**
     * Handle of the latest voice upload, delivered by the listener's onStart; a new upload cancels
     * the previous one through it, and onDestroyView cancels it as well.
     */
    private OSSAsyncTask uploadHandle;

    private SwipeRefreshLayout swipeLayout;
    private MarqueTextView titleView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton closeButton;
    /**
     * Title bar whose visibility initView sets from config.showTitle or from the debug URL bar
     * mode.
     */
    private View headView;

    /*java Script 录音功能*/
    private CallBackFunction uploadCallback;
    /**
     * Each CallBackFunction field holds the callback from the most recent call of its bridge
     * handler and is overwritten by the next call; the notify helpers send nothing while their
     * field is null, so a field also acts as a gate for events sent through page handlers.
     */
    private CallBackFunction recordEndCallback;
    private CallBackFunction recordCallback;
    private CallBackFunction playCallback;
    private CallBackFunction stopVoiceCallback;

    /**
     * Created in initRecorder and pointed at tempFile each time beginRecording runs; onDestroyView
     * stops it.
     */
    private com.czt.mp3recorder.MP3Recorder recorder;
    /**
     * Player for the recorded file, replaced on every playback request and stopped and cleared in
     * onDestroyView.
     */
    private com.shuyu.waveview.AudioPlayer waveView;
    /**
     * Single file named from the user id in the H5 voice cache directory; each recording
     * overwrites it, and playback and upload both read it, so only the latest recording exists.
     */
    private File tempFile;

    /**
     * Optional veto over dismissal; it is also consulted in onDestroy when the fragment goes away
     * without having been dismissed.
     */
    private DismissInterceptor dismissInterceptor;
    /**
     * Becomes true only after super.dismissAllowingStateLoss has run, meaning the interceptor
     * allowed it; onDestroy uses it to tell an explicit dismissal from other teardown.
     */
    private boolean dismissed;
    /**
     * Set by pull-to-refresh just before reload so onProgressChanged shows the spinner only for
     * that reload; cleared when progress reaches 100.
     */
    private boolean refreshPending;
    /**
     * Tells the page playback was stopped by calling its onPlayVoiceEnd handler with code 3 and
     * the file, instead of answering through stopVoiceCallback, which here only decides whether
     * anything is sent. The empty callback discards the page's reply.
     */
    private void notifyStopVoiceSuccess(){
        if(stopVoiceCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",3);
                json.put("localId",tempFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onPlayVoiceEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }
    /**
     * Same onPlayVoiceEnd event as the success case but with code 4 and a message;
     * stopVoicePlayback sends it when no player has been created yet.
     */
    private void notifyStopVoiceFailed(){
        if(stopVoiceCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",4);
                json.put("localId",tempFile);
                json.put("message","something is wrong");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onPlayVoiceEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }
    /**
     * Answers the pending playVoice request itself through playCallback, with code 2, once the
     * player's handler reports that playback began.
     */
    private void notifyPlayVoiceStarted(){
        if(playCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",2);
                json.put("localId",tempFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            playCallback.onCallBack(json.toString());
        }
    }
    /**
     * Sends code 3 to the page's onPlayVoiceEnd handler when the player reports completion;
     * skipped when playVoice was never called, since playCallback stays null.
     */
    private void notifyPlayVoiceEnd(){
        if(playCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",3);
                json.put("localId",tempFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onPlayVoiceEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }
    /**
     * Failure counterpart of notifyPlayVoiceEnd, with code 4, a message and no file; reached from
     * the player error message or from unparsable playVoice input.
     */
    private void notifyPlayVoiceFailed(){
        if(playCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",4);
                json.put("message","something is wrong");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onPlayVoiceEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }
    /**
     * Sends code 3 and the file to the page's onRecordEnd handler after the recorder was stopped;
     * gated on a stopRecord call having stored recordEndCallback.
     */
    private void notifyRecordEndSuccess(){
        if(recordEndCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",3);
                json.put("localId",tempFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onRecordEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }
    /**
     * Code 4 variant of the record end event, used by stopRecording only when the recorder does
     * not exist.
     */
    private void notifyRecordEndFailed(){
        if(recordEndCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",4);
                json.put("message","something is wrong");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onRecordEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }
    /**
     * Answers the startRecord request directly through recordCallback with code 2 once
     * recorder.start returned without throwing.
     */
    private void notifyRecordStarted(){
        if(recordCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",2);
                json.put("localId",tempFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recordCallback.onCallBack(json.toString());
        }
    }
    /**
     * Gated on recordCallback but delivered through the page's onRecordEnd handler, so a start
     * failure or a denied permission reaches the page as a record end event with code 4.
     */
    private void notifyRecordFailed(){
        if(recordCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",4);
                json.put("message","something is wrong");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("onRecordEnd", json.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }
    /**
     * Answers the uploadVoice request with code 3 and the URL returned by the uploader.
     */
    private void notifyUploadSuccess(String url){
        if(uploadCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",3);
                json.put("url",url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uploadCallback.onCallBack(json.toString());
        }
    }
    /**
     * Answers the uploadVoice request with code 4; used both for a recording that is too short and
     * for a failed upload.
     */
    private void notifyUploadFailed(){
        if(uploadCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("code",4);
                json.put("message","something is wrong");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uploadCallback.onCallBack(json.toString());
        }
    }
    /**
     * Points the recorder at tempFile and starts it, then reports start; if start throws
     * IOException the recorder is stopped and failure is reported instead. Reached straight from
     * toggleRecording or 500 ms after leaving room voice.
     */
    private  void beginRecording(){
        recorder.setRecordFile(tempFile);
        try {
            // Playback is stopped before recording because the player and the recorder use the
            // same tempFile; this also sends a stop event to the page when stopVoiceCallback is
            // set.
            stopVoicePlayback();
            recorder.start();
            notifyRecordStarted();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.stop();
            notifyRecordFailed();
        }
    }
    /**
     * Stops the current player if one was ever created; the player stays assigned afterwards, so
     * later calls keep reporting success. With no player yet, a failure event is sent.
     */
    private void stopVoicePlayback(){
        if(waveView != null){
            waveView.stop();
            notifyStopVoiceSuccess();
        } else{
            notifyStopVoiceFailed();
        }
    }
    /**
     * The recorder is null only before initRecorder has run; otherwise stop is called and success
     * reported whether or not a recording was actually in progress.
     */
    private void stopRecording(){
        if(recorder != null){
            recorder.stop();
            notifyRecordEndSuccess();
        } else {
            notifyRecordEndFailed();
        }
    }
    /**
     * Rejects recordings smaller than 1024 bytes; for example an 800-byte file shows a toast and
     * answers code 4 without contacting the uploader. Larger files are uploaded to the static
     * bucket under a generated path while a progress indicator is shown.
     */
    private void uploadRecording(){
        if (FileUtils.getFileSize(tempFile) < 1024){
            ToastUtils.showToast(R.string.too_short_to_record);
            notifyUploadFailed();
        }else{
            showProgress();
            // Only one voice upload is tracked, so a still-running earlier upload is cancelled
            // before the new one starts.
            if (uploadHandle != null) {
                OssUploader.getInstance().cancelUpload(uploadHandle);
            }
            OssUploader.getInstance().uploadToStaticBucket(tempFile.getAbsolutePath(),
                    FileNameGenerator.buildFilePath(9), new OssTransferListener() {
                @Override
                public void onFailure(PutObjectRequest clientExcepion, Throwable serviceException) {
                    ToastUtils.showToast(R.string.publish_failed_rerecord);
                    dismissProgress();
                    notifyUploadFailed();
                }
                @Override
                public void onProgress(long currentSize, long totalSize) {
                }
                @Override
                public void onStart(OSSAsyncTask uploadHandle) {
                    PTWebViewFragment.this.uploadHandle = uploadHandle;
                }

                @Override
                public void onSuccess(String url) {
                    Logger.tag(logTag).d("oss audio url:" + url);
                    dismissProgress();
                    notifyUploadSuccess(url);
                }
            });
        }
    }
    /**
     * Wires the header buttons, refresh gestures and key handling, then registers every bridge
     * handler on the WebView. It must run after initView, because it dereferences the button
     * fields, and registration stops early when no WebView was found.
     */
    private void initListener(){

        if(this.webView != null){
            this.webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves every touch to the WebView's own handling.
                    return false;
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Web history is consumed first; the fragment is dismissed only once there is
                // nothing left to go back to.
                if (!goBackIfPossible()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies config.url, the URL the fragment was opened with, not the address of the
                // page currently shown.
                ActivityNavigator.copyToClipboard(config.url);
                ToastUtils.showToast(R.string.url_copy);
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightIconClicked();
            }
        });

        if (this.webView != null) {
            this.webView.setOnKeyListener(new View.OnKeyListener() {// webview can go back
                                          @Override
                                          public boolean onKey(View v, int keyCode, KeyEvent event) {
                                              // Handles only the first, unrepeated ACTION_UP of
                                              // the back key; returning goBackIfPossible's result
                                              // leaves the key unconsumed when there is no history
                                              // so the dialog can handle it.
                                              if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() ==
                                                      KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                                                  return goBackIfPossible();
                                              }
                                              return false;
                                          }
                                      });
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(webView != null){
                    // Marks this reload as user-triggered so onProgressChanged drives the refresh
                    // spinner for it.
                    refreshPending = true;
                    webView.reload();
                }
            }
        });

        swipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // The pull gesture is treated as a refresh only when the page is scrolled to the
                // very top; otherwise it scrolls the page.
                return webView != null && webView.getScrollY() > 0;
            }
        });

        // Without a WebView none of the bridge handlers below are registered.
        final BridgeWebView basePageWebView = webView;
        if(basePageWebView == null){
            return;
        }
        basePageWebView.registerHandler("enableRefresh", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Data must be numeric: 1 enables pull-to-refresh and any other number disables
                // it, for example "0" answers "enableRefresh:false"; non-numeric input answers
                // "enableRefresh:failed".
                if(StringUtils.isNumeric(data)){
                    int enable = Integer.valueOf(data);
                    setRefreshEnabled(enable == 1);
                    if(callback != null)
                        callback.onCallBack("enableRefresh:" + (enable==1));
                } else if(callback != null){
                    callback.onCallBack("enableRefresh:failed");
                }
            }
        });

        basePageWebView.registerHandler("handleButtons", new BridgeHandler() {
            @Override
            public void handler(String jsonData, CallBackFunction callback) {
                // Empty input is answered with "handleButtons:failed" and changes nothing.
                if(TextUtils.isEmpty(jsonData)){
                    if(callback != null)
                        callback.onCallBack("handleButtons:failed");
                    return;
                }
                try {
                    // Gson maps JSON numbers in an untyped HashMap to Double, which is why the
                    // visibility flag is cast to Double and compared with 1.
                    HashMap<String,Object> buttons = new Gson().fromJson(jsonData, HashMap.class);
                    if(buttons.containsKey("copyButtonVisible")){
                        Double visible = (Double) buttons.get("copyButtonVisible");
                        copyButton.setVisibility(visible==1 ? View.VISIBLE : View.GONE);
                        // Visibility is saved under the current page URL so onPageFinished can
                        // restore it when that page loads again.
                        copyVisibleMap.put(webView.getUrl(), visible == 1);
                    }
                    if(buttons.containsKey("customIconUrl")){
                        String iconUrl = (String) buttons.get("customIconUrl");
                        // An empty icon URL is ignored; a non-empty one shows the custom button,
                        // loads its image and records the page so onRightIconClicked will notify
                        // it.
                        if(!TextUtils.isEmpty(iconUrl)){
                            customButton.setVisibility(View.VISIBLE);
                            customIconUrls.put(webView.getUrl(), iconUrl);
                            ImageLoader2.load(getContext(),customButton,iconUrl);
                        }
                    }
                    if(callback != null)
                           callback.onCallBack("handleButtons:success");
                }catch (Exception e) {
                    // Any exception, such as a ClassCastException when a value has the wrong JSON
                    // type, is returned as "handleButtons:" plus the exception text; settings
                    // applied before it stay in effect.
                    if(callback != null)
                            callback.onCallBack("handleButtons:" + e.toString());
                }
            }
        });

        basePageWebView.registerHandler("setNavigatorTitle", new BridgeHandler() {
            @Override
            public void handler(String title, CallBackFunction callback) {
                // Empty titles are ignored, and this handler never answers its callback.
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                if(titleView != null) {
                    titleView.setText(title);
                }
            }
        });

        basePageWebView.registerHandler("playHorseView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // split takes a regular expression, so the dot is escaped; the last piece is the
                // extension. For "effects/gift.SVGA" it yields "svga" and plays, while
                // "gift.svga?v=2" yields "svga?v=2" and is ignored.
                String[] splitStr = data.split("\\.");
                String afterStr = splitStr[splitStr.length-1];
                String typeStr = afterStr.toLowerCase();
                if (!typeStr.equals("svga")){return;}
                // Playback needs a FragmentActivity host; with any other host the request is
                // dropped silently.
                if(mActivity instanceof FragmentActivity){
                    SvgaUtils.playSvga((FragmentActivity)mActivity,data);
                }
            }
        });

        basePageWebView.registerHandler("handleShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                try {
                    JSONObject JSONData = new JSONObject(data);
                    final String type = JSONData.optString("type");
                    ShareInfo info = null;
                    // Only the single type matched by the switch builds a ShareInfo; every other
                    // type returns without any answer to the page.
                    switch (type) {
                        case "facebook":
                            info = new ShareInfo(1);
                            break;

                    }

                    if (info == null) {
                        return;
                    }
                    String url = JSONData.optString("url");
                    String title = JSONData.optString("title");
                    String message = JSONData.optString("message");
                    String imgUrl = JSONData.optString("imgUrl");
                    info.setUrl(url);
                    info.setCover(imgUrl);
                    info.setTitle(title);
                    info.setContent(message);
                        if (mActivity != null) {
                            // The outcome is reported later through sendShareResult rather than
                            // the bridge callback: 0 on success, 1 on cancel, 2 on error, each
                            // with the requested type.
                            ShareUtils.Companion.share(mActivity,
                                    info, new ShareListener() {
                                        @Override
                                        public void onSuccess() {
                                            Logger.tag(logTag).d("Share onSuccess");
                                            sendShareResult(type, 0);
                                        }

                                        @Override
                                        public void onCancel() {
                                            Logger.tag(logTag).d("Share onCancel");
                                            sendShareResult(type, 1);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Logger.tag(logTag).d("Share onError");
                                            sendShareResult(type, 2);
                                        }

                                    });
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Builds a JSON object with type and code and calls the page's handleShareCb handler
            // without expecting a reply; nothing is sent once the WebView is gone.
            private void sendShareResult(String type, int code) {
                if (webView != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", type);
                        jsonObject.put("code", code);
                        webView.callHandler("handleShareCb", jsonObject.toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        basePageWebView.registerHandler("handleDownloadImage", new BridgeHandler() {
            @Override
            public void handler(String imgUrl, CallBackFunction callback) {
                if (TextUtils.isEmpty(imgUrl)) {
                    return;
                }

                // Files are named by the current time in milliseconds and always get a .png
                // extension, whatever the image format.
                final String savePath = AppConstants.getImgPath() + System.currentTimeMillis() + ".png";
                try {
                    FileDownloader.getImpl().create(imgUrl).setPath(savePath).setListener(new DownloadCallback() {
                        @Override
                        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                            FragmentActivity act = mActivity;
                            if (act != null) {
                                // ImageSaver receives the downloaded path only while the fragment
                                // still has an activity; the page is told "1" independently of
                                // that.
                                new ImageSaver(act, savePath);
                            }
                            if (webView != null) {
                                webView.callHandler("downloadImageCb", "1", null);
                            }
                        }

                        @Override
                        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                            if (webView != null) {
                                // Download errors are reported to the page's downloadImageCb
                                // handler as "0".
                                webView.callHandler("downloadImageCb", "0", null);

                            }
                        }
                    }).start();
                } catch (Throwable e) {
                    // Failures while creating or starting the download are only logged; the page
                    // receives no answer in that case.
                    Logger.error(e);
                }
            }
        });

        basePageWebView.registerHandler("handleClipboard", new BridgeHandler() {
            @Override
            public void handler(String content, CallBackFunction callback) {
                // Non-empty text goes to the system clipboard under the label "Copy" and the page
                // gets "1"; empty text gets "0". The callback is used without a null check.
                if (!TextUtils.isEmpty(content)) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copy", content);
                    clipboard.setPrimaryClip(clip);
                    callback.onCallBack("1");
                } else {
                    callback.onCallBack("0");
                }
            }
        });

        basePageWebView.registerHandler("handleUploadImage", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callback) {
                // Image selection is delegated to the hosting activity; the uploaded URL comes
                // back later through sendUploadImageResult, not through this callback.
                openImagePicker(false);
            }
        });

        basePageWebView.registerHandler("handleUploadSquareImage", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callback) {
                // Same as handleUploadImage but passes true to openImagePicker, which selects the
                // other picker request.
                openImagePicker(true);
            }
        });

        basePageWebView.registerHandler("updateAristocracy", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                if(TextUtils.isEmpty(info)){
                    return;
                }
                try {
                    JSONObject json = new JSONObject(info);
                    // getInt and getString throw JSONException for a missing or mistyped key, so
                    // all three fields must be present; otherwise the exception is caught and the
                    // user info is left unchanged.
                    int level = json.getInt("aristocracyLevel");
                    String icon = json.getString("aristocracyIcon");
                    String name = json.getString("aristocracyName");
                    UserInfo userInfo = AppState.userInfo.get();
                    userInfo.aristocracyLevel = level;
                    userInfo.aristocracyIcon = icon;
                    userInfo.aristocracyName = name;
                    // The modified UserInfo is written back to AppState and then an
                    // UpdateInfoSuccessEvent is posted so other screens can pick up the change.
                    AppState.userInfo.set(userInfo);
                    PTWebViewFragment.this.sendMessage(new LoginInterface.UpdateInfoSuccessEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // js语音开始录音
        basePageWebView.registerHandler("startRecord", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                // The callback is stored before the permission check so that toggleRecording, the
                // denial path and a later record failure can all answer it.
                recordCallback = callback;
                // With media permissions already granted recording toggles at once; otherwise
                // AndPermission asks first, and a denial shows a toast and reports failure.
                if (AndPermission.hasPermission(getActivity(), Permissions.mediaPermissions)) {
                    toggleRecording();
                } else {
                    AndPermission.with(getActivity())
                            .requestCode(200)
                            .permission(Permissions.mediaPermissions)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int p1, @NonNull List<String> p2) {
                                    toggleRecording();
                                }

                                @Override
                                public void onFailed(int p1, @NonNull List<String> p2) {
                                    ToastUtils.showToast(R.string.permission_denied);
                                    notifyRecordFailed();
                                }
                            })
                            .start();
                }
            }
        });
        // js语音录音结束
        basePageWebView.registerHandler("stopRecord", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                // The stored callback gates the onRecordEnd event that stopRecording sends.
                recordEndCallback = callback;
               stopRecording();
            }
        });
        //js 播放音乐
        basePageWebView.registerHandler("playVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Invalid JSON reports a playback failure. The localId value is forwarded, but
                // startWaveRecording plays tempFile, so the latest recording is what plays.
                playCallback = callback;
                try {
                    JSONObject playInfo = new JSONObject(data);
                    String localId = playInfo.optString("localId");
                    playVoice(localId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyPlayVoiceFailed();
                }

            }
        });
        //js 停止播放
        basePageWebView.registerHandler("stopVoice", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                // Storing the callback enables the stop events that stopVoicePlayback sends
                // through onPlayVoiceEnd.
                stopVoiceCallback = callback;
                stopVoicePlayback();
            }
        });
        //js 音乐上传
        basePageWebView.registerHandler("uploadVoice", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                // Stores the callback that notifyUploadSuccess and notifyUploadFailed answer.
                uploadCallback = callback;
                uploadRecording();

            }
        });
        // 判断语音是否被占用
        basePageWebView.registerHandler("isAudioBusy", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                // 判断是否真正开启 语聊房与真爱聊
                boolean isRoomAudioOpen = QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting();
                // Answers code 1 when room voice or a single chat is active and code 2 otherwise;
                // the message field is included in both answers.
                int code = isRoomAudioOpen ? 1 : 2;
                JSONObject state = new JSONObject();
                try {
                    state.put("code",code);
                    state.put("message","something is wrong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCallBack(state.toString());
            }
        });

        basePageWebView.registerHandler("command", new BridgeHandler() {
            @Override
            public void handler(String info, CallBackFunction callback) {
                try {
                    JSONObject state = new JSONObject(info);
                    // cmd picks the screen to open: 1 asks to enter the room in roomId, 2 opens
                    // the profile of uid, 3 recharge, 4 the PK square, 5 broadcast messages, 6
                    // user tasks. A missing cmd reads as 0 and, like any other unmatched value,
                    // does nothing.
                    int commond = state.optInt("cmd");
                    state.optInt("cmd");
                    switch (commond) {
                        case 1:
                            // optInt returns 0 when the key is missing; the int is then widened to
                            // long.
                            long roomNumber = state.optInt("roomId");
                            EnterRoomHelper.confirmEnterRoom(getActivity(), roomNumber);
                            break;
                        case 2:
                            long uid =  state.optInt("uid");
                            ActivityLauncher.openUserZone((Context) getActivity(), uid);
                            break;
                        case 3:
                            ActivityLauncher.openRecharge(getActivity(), null);
                            break;
                        case 4:
                            ComponentLauncher.openPkSquare(getActivity());
                            break;
                        case 5:
                            BroadMsgActivity.start(getActivity());
                            break;
                        case 6:
                            ActivityLauncher.openUserTask(getActivity());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty JSON object is always sent back, even after a parse error, so the page
                // knows the command was received.
                callback.onCallBack(new JSONObject().toString());
            }
        });
    }

    /**
     * Binds the views and sets the header from the config; it must run after readArguments because
     * it reads config without checks.
     */
    private void initView() {
        headView = findViewById(R.id.web_head);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        titleView = (MarqueTextView) findViewById(R.id.comm_title_tv);
        backButton = (ImageButton) findViewById(R.id.comm_back_btn);
        closeButton = (ImageButton) findViewById(R.id.comm_close_btn);
        copyButton = (ImageButton) findViewById(R.id.comm_copy_btn);
        customButton = (ImageView) findViewById(R.id.comm_custom_btn);

        webView = (BridgeWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);

        View headContainer = findViewById(R.id.web_head_container);
        View urlInput = findViewById(R.id.url_input);
        View go = findViewById(R.id.url_go);
        EditText url = (EditText) findViewById(R.id.url);

        // If a header view is missing from the inflated layout, the NullPointerException is
        // swallowed and the rest of the header setup is skipped, while the code after this block
        // still runs.
        try {
            if (config.showTitle) {
                headView.setVisibility(View.VISIBLE);
                headContainer.setVisibility(View.VISIBLE);
                urlInput.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.GONE);
                headContainer.setVisibility(View.GONE);
                urlInput.setVisibility(View.GONE);
            }
            if (ActivityNavigator.isDebugMode() && getActivity() instanceof SimpleWebActivity) {
                headView.setVisibility(View.VISIBLE);
                headContainer.setVisibility(View.GONE);
                urlInput.setVisibility(View.VISIBLE);
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUrl("http://" + url.getText().toString());
                    }
                });
            }
        } catch (NullPointerException e) {

        }

        // Pull-to-refresh starts out following config.enableJs; pages can change it later through
        // the enableRefresh handler.
        setRefreshEnabled(config.enableJs);

        // Hides the copy button at first; onPageFinished shows it again on any page with no saved
        // copy visibility.
        if(config.needLogin){
            copyButton.setVisibility(View.GONE);
        }
    }
    // play the recorded voice file
    final void startWaveRecording(String data){
        // Plays tempFile through a new AudioPlayer after stopping any previous one; the data
        // argument is not read. The handler forwards player messages as the inline comments mark
        // them, and any other message is ignored.
        if(waveView != null){waveView.stop();}
        waveView = new com.shuyu.waveview.AudioPlayer(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: //finish
                        notifyPlayVoiceEnd();
                        break;
                    case 2: //play
                        notifyPlayVoiceStarted();
                        break;
                    case -28: //error
                        notifyPlayVoiceFailed();
                        break;
                }
            }
        });
        // Playback starts right away; the page learns of it only when the player posts its play
        // message.
        waveView.playUrl(tempFile.getAbsolutePath());
    }
    private void toggleRecording(){
        // Acts as stop while a recording is running, so two startRecord calls in a row start and
        // then end a recording.
        if(recorder.isRecording()){
            stopRecording();
        }else{
            // Room voice or single chat has to be closed before recording; the dialog's cancel
            // button leaves the startRecord callback unanswered.
            boolean isRoomAudioOpen = QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting();
            if(isRoomAudioOpen) {
                DialogBuilder.create(getActivity())
                        .setMessage(ResourceUtils.getString(R.string.exit_room_can_use_function))
                        .configDialog(DialogBuilder.DEFAULT_STYLE)
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                        .setPositiveButton(ResourceUtils.getString(R.string.exit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (QuitRoomFloatWindow.isShowing()) {
                                    RoomInfo room = RoomManagerUtils.getCurrentRoom();
                                    // A user id message is sent first only when the current room
                                    // has a non-zero lUid; the exit message is always sent.
                                    if (room != null && room.lUid != 0) {
                                        sendMessage(new RoomFloatMessages.UserIdMessage(room.lUid));
                                    }
                                    sendMessage(new RoomFloatMessages.RoomExitMessage());
                                } else if (ComponentLauncher.isSingleChatting()) {
                                    ComponentLauncher.closeSingleChat();
                                }
                                // Recording begins 500 ms after the room exit or chat close was
                                // requested, not at once.
                                ThreadUtils2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        beginRecording();
                                    }
                                }, 500);
                            }
                        }).show();
            }else{
                beginRecording();
            }
        }
    }
    private void playVoice(final String data){
        // Same gating as toggleRecording: playback starts immediately, or after the user agrees to
        // leave room voice or single chat, 500 ms after the exit.
        boolean isRoomAudioOpen = QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting();
        if(isRoomAudioOpen) {
            DialogBuilder.create(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.exit_room_can_use_function))
                    .configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                    .setPositiveButton(ResourceUtils.getString(R.string.exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (QuitRoomFloatWindow.isShowing()) {
                                RoomInfo room = RoomManagerUtils.getCurrentRoom();
                                if (room != null && room.lUid != 0) {
                                    sendMessage(new RoomFloatMessages.UserIdMessage(room.lUid));
                                }
                                sendMessage(new RoomFloatMessages.RoomExitMessage());
                            } else if (ComponentLauncher.isSingleChatting()) {
                                ComponentLauncher.closeSingleChat();
                            }
                            ThreadUtils2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startWaveRecording(data);
                                }
                            }, 500);
                        }
                    }).show();
        }else{
            startWaveRecording(data);
        }
    }
    // go back
    private boolean goBackIfPossible() {
        // The saved button state of the page being left is discarded before going back, so
        // revisiting it later shows no custom icon and the copy button by default until the page
        // sets them again.
        if (webView != null && webView.canGoBack()) {
            customIconUrls.remove(webView.getUrl());
            copyVisibleMap.remove(webView.getUrl());
            webView.goBack();
            return true;
        }
        return false;
    }

    private void readArguments() {
        // Throws when no config was passed, so a fragment created without newInstance fails at
        // once in onViewCreated rather than later.
        config = getArguments().getParcelable(CONFIG_KEY);
        if (config == null) {
            throw new NullPointerException(PTWebViewConfig.class.getSimpleName() + " cannot be null");
        }
    }

    private void initRecorder(){
        recorder =  new com.czt.mp3recorder.MP3Recorder();
        // The cache directory is created when missing so the recorder can write into it.
        File audioFileParentDir = new File(AppState.getH5VoiceCacheDir());
        if(!audioFileParentDir.exists()) audioFileParentDir.mkdirs();
        // One file per user id, reused by every recording; for a user id of 42 the file is named
        // "42_temp.mp3".
        tempFile = new File(audioFileParentDir.getAbsolutePath(), UserInfoHelper.getUid2()+"_temp.mp3");
    }

    static String logTag = "PTWebViewFragment";

    /**
     * Optional observer for load progress, finished pages and main-frame errors; every call site
     * checks it for null.
     */
    PageListener pageListener;

    ImageButton copyButton;

    ImageView customButton;

    BridgeWebView webView;

    /**
     * Custom icon URL per page URL, written by handleButtons; onPageFinished and
     * onRightIconClicked look it up by the WebView's current URL.
     */
    Map<String, String> customIconUrls = new ArrayMap<>();
    /**
     * Copy button visibility per page URL from handleButtons; pages missing from the map show the
     * button.
     */
    Map<String, Boolean> copyVisibleMap = new ArrayMap<>();

    /**
     * Set by loadUrlAndClearHistory and consumed by the next history update, which clears the
     * history so that load becomes the first entry and back cannot return to earlier pages.
     */
    boolean clearHistoryPending = false;

    /**
     * Installs the chrome client for title and progress and the bridge client for navigation,
     * errors and history; it reads config, so it runs after readArguments.
     */
    private void initWebChrome() {

        if (webView == null) {
            return;
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page's own title is shown only when the config has no fixed title.
                if (TextUtils.isEmpty(config.title) && PTWebViewFragment.this.titleView != null) {
                    PTWebViewFragment.this.titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on every progress update and hidden at 100; the refresh
                // spinner is driven only for a pull-triggered reload and only when config.enableJs
                // is set.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress < 100) {
                    progressBar.setProgress(newProgress);
                    if (refreshPending && config.enableJs &&
                            !swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(true);
                    }
                } else {
                    refreshPending = false;
                    progressBar.setVisibility(View.GONE);
                    if(config.enableJs){
                        swipeLayout.setRefreshing(false);
                    }
                }

                if (pageListener != null) {
                    // The listener is informed on every update, including the final 100.
                    pageListener.onProgressChanged(view, newProgress);
                }
            }
        });
        // Each override calls the bridge client's method first, since that class handles the
        // messages exchanged by the JavaScript bridge.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    final SslError error) {
                // The load stays paused until the user chooses: cancel aborts it and reports the
                // error to pageListener, OK continues the load.
                DialogBuilder.create(getActivity())
                        .setMessage("SSL certificate error, Continue?")
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.cancel();
                                reportError(view, error == null ? "" : error.toString());
                            }
                        })
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.proceed();
                            }
                        })
                        .configDialog(DialogBuilder.DEFAULT_STYLE)
                        .show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hidden at every load start; onPageFinished shows it again only for pages that
                // registered an icon.
                customButton.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Looks up the WebView's current URL, which may differ from the url argument after
                // a redirect.
                if (webView != null && customIconUrls.containsKey(webView.getUrl())) {
                    customButton.setVisibility(View.VISIBLE);
                } else {
                    customButton.setVisibility(View.GONE);
                }

                if (webView != null && copyVisibleMap.containsKey(webView.getUrl())) {
                    Boolean is = copyVisibleMap.get(webView.getUrl());
                    // A saved flag decides the copy button; otherwise it is shown, which also
                    // overrides the needLogin hiding done in initView.
                    copyButton.setVisibility(is ? View.VISIBLE : View.GONE);
                } else {
                    copyButton.setVisibility(View.VISIBLE);
                }

                if (pageListener != null) {
                    pageListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Only failures of the main page are reported, recognised by the request URL
                    // equalling the view's current URL; failed subresources are ignored. The
                    // version check guards getUrl on WebResourceRequest.
                    if (TextUtils.equals(view.getUrl(), request.getUrl().toString())) {
                        reportError(view, error == null ? "" : error.toString());
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge client returns true for its own message URLs; those are consumed
                // before any scheme handling.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                Uri parse = Uri.parse(url);
                String scheme = parse.getScheme();
                // http and https links are loaded through loadUrl and the method then returns
                // true, so the WebView does not also start its default load.
                if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) {
                    loadUrl(url);
                } else if (TextUtils.equals(scheme, "intent") || TextUtils.equals(scheme, "android-app")) {
                    try {
                        // intent: and android-app: links are parsed into an Intent; the BROWSABLE
                        // category and cleared component and selector leave only the URI's
                        // implicit parts to choose the target activity.
                        Intent intent = Intent.parseUri(url, TextUtils.equals(scheme, "intent") ? Intent
                                .URI_INTENT_SCHEME : Intent.URI_ANDROID_APP_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.tag(logTag).warn("app cannot find intent:" + url);
                    }
                    // Returns true even when no activity matched, so the link is never loaded as a
                    // web page.
                    return true;
                } else {
                    try {
                        // Any other scheme is offered to the system as ACTION_VIEW; with no
                        // matching app the failure is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.tag(logTag).warn("app cannot find view:" + url);
                    }
                }
                return true;
            }

            // Wraps the reason in an Exception for pageListener; an unavailable error object
            // arrives as an empty reason.
            void reportError(WebView view, String reason) {
                if (pageListener != null) {
                    pageListener.onReceivedError(view, new Exception(reason));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Like onReceivedError, HTTP errors count only for the main page URL.
                    if (TextUtils.equals(view.getUrl(), request.getUrl().toString())) {
                        reportError(view, errorResponse == null ? "" : errorResponse.toString());
                    }
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clears the flag before clearHistory so only the first history update after
                // loadUrlAndClearHistory clears the history.
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage, databases and the app cache in the app's cache directory,
     * allows file access, and turns on content debugging only in debug mode. It reads config, so
     * it must run after readArguments.
     */
    private void initWebSettings() {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(ActivityNavigator.isDebugMode());
        }
        WebSettings settings = webView.getSettings();

        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAllowFileAccess(true);

        settings.setAppCachePath(AppState.getWebViewCacheDir());
        settings.setAppCacheEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSavePassword(false);

        // The wide viewport and overview mode are tied to config.showProgress.
        if (config.showProgress) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode is chosen for pages that mix secure and plain content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT > 11) {
            // These three JavaScript interfaces are removed by name from the WebView.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Only pages that registered an icon through handleButtons receive the rightIconCb event; the
     * payload is empty and any reply is ignored.
     */
    public void onRightIconClicked() {
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        if (customIconUrls.containsKey(url)) {
            webView.callHandler("rightIconCb", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    public void updateTitle() {
        // With no configured title the text is cleared, and onReceivedTitle fills in the page
        // title later.
        String title = "";
        if (!TextUtils.isEmpty(config.title)) {
            title = config.title;
        }
        if (titleView != null) {
            this.titleView.setText(title);
        }
    }

    public void reloadPage(){
        if(webView != null){
            this.webView.reload();
        }
    }

    public void refreshUrlState(){
        if(this.mActivity == null) return;
        if(this.webView != null) {
            TextUtils.isEmpty(webView.getUrl());
        }
    }
    public void makeBackgroundTransparent(){
        if(this.webView != null){
            // Color 0 is fully transparent; the background drawable's alpha is zeroed too when one
            // exists.
            this.webView.setBackgroundColor(0);
            if(this.webView.getBackground() != null){
                this.webView.getBackground().setAlpha(0);
            }
        }
    }

    private void openImagePicker(boolean round) {
       // Works only when hosted by PTWebViewActivity; in other hosts the request is dropped and
       // the page gets no result.
       if (getActivity() instanceof PTWebViewActivity) {
           if (round) {
               ((PTWebViewActivity) getActivity()).openPicker(1005);
           } else {
               ((PTWebViewActivity) getActivity()).openPicker(1006);
           }
        }
    }

    public void sendUploadImageResult(String url) {
        if (webView == null) {
            return;
        }
        // Hands the uploaded image URL to the page's uploadImageCb handler and ignores the reply.
        webView.callHandler("uploadImageCb", url, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    public static PTWebViewFragment newInstance(PTWebViewConfig config) {
        // Stores the config in the arguments so readArguments finds it after onViewCreated,
        // including after the fragment is recreated.
        PTWebViewFragment fragment = new PTWebViewFragment();

        Bundle args = new Bundle();
        args.putParcelable(CONFIG_KEY, config);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadUrlAndClearHistory(String url) {
        if (webView != null) {
            // The flag is set only when a WebView exists; with an empty url loadUrl loads nothing,
            // and the flag stays set until the next history update clears history.
            clearHistoryPending = true;
            loadUrl(url);
        }
    }
    /**
     * 是否启用下拉刷新功能
     *
     * @param enabled true：下拉
     */
    public void setRefreshEnabled(boolean enabled) {
        // Safe to call before initView because a missing swipeLayout is ignored.
        if (swipeLayout != null) {
            swipeLayout.setEnabled(enabled);
        }
    }

    public void loadUrl(String url) {
        // Empty or null URLs are ignored, as are calls before the WebView is bound or after
        // onDestroy.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void dismiss() {
        // Routes dismiss through the interceptor-aware path.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (dismissInterceptor != null) {
            // A veto returns early, leaving the dialog open and dismissed false.
            if (dismissInterceptor.shouldBlockDismiss()) {
                return;
            }
        }

        super.dismissAllowingStateLoss();

        // Marked only after the dismissal actually ran.
        dismissed = true;
    }

    public void setDismissInterceptor(DismissInterceptor dismissInterceptor) {
        this.dismissInterceptor = dismissInterceptor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // If inflating the WebView layout throws, an empty layout is shown instead; initView then
        // finds no WebView and most features skip themselves.
        try {
           return inflater.inflate(R.layout.fragment_webview, container, false);
        } catch (Exception ex) {
             ex.printStackTrace();
            return inflater.inflate(R.layout.layout_empty_home, container, false);
        }

    }

    @Override
    public void onDestroy() {

        // Tears the WebView down before super.onDestroy: it is detached from its parent, moved to
        // a blank page, stopped, stripped of its clients and destroyed, then the field is cleared
        // so late callbacks see no view. The parent cast assumes the view is still attached.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);

            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

        // If the fragment is destroyed without an allowed dismissal, the interceptor's
        // shouldBlockDismiss is still called but its answer is ignored, and then the interceptor
        // is released.
        if (!dismissed) {
            if (dismissInterceptor != null) {
                dismissInterceptor.shouldBlockDismiss();
            }
        }

        dismissInterceptor = null;

    }

    @Override
    public void onDestroyView() {
        // Stops recording and playback and cancels the voice upload when the view goes away; the
        // upload handle is null if no upload ever started.
        super.onDestroyView();
        if (recorder != null) {
            recorder.stop();
        }
        if (waveView != null) {
            waveView.stop();
            waveView = null;
        }
        OssUploader.getInstance().cancelUpload(uploadHandle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is not paused while MusicSupport reports playback.
        if (!MusicSupport.isPlaying() && webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed only while MusicSupport reports no playback, matching onPause.
        if (!MusicSupport.isPlaying() && webView != null) {
            webView.onResume();
        }
        refreshUrlState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: readArguments sets config, which the later steps read; initView binds the
        // views that initListener, initWebSettings and initWebChrome use; and the first load
        // clears history so config.url is the bottom of the back stack.
        readArguments();
        initView();
        updateTitle();
        initListener();
        initWebSettings();
        initWebChrome();
        initRecorder();

        loadUrlAndClearHistory(config.url);
    }

    /**
     * The default never vetoes dismissal; subclasses override shouldBlockDismiss to keep the
     * dialog open.
     */
    public abstract static class DismissInterceptor {
        public boolean shouldBlockDismiss() {
            return false;
        }
        public void onDismissed() {
        }
    }
}
