/*
 * Shows a scrolling feed of broadcast messages and lets the user send a new one, paid in gold or
 * with a trumpet. onCreate binds views, sets up the list and pull-to-refresh, loads prices and the
 * first page of the feed, starts a two-second timer that prunes expired user broadcasts, and
 * fetches the user's silence status. broadcastData holds prices and trumpet counts. It is shared
 * by the keyboard-driven type selector, sendBroadcast and addBroadcasts, and is replaced after
 * each successful send. The adapter draws each row by its broadcast type and jump type, and sends
 * taps to a chat room, a web page, a user zone or the PK square.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.TextParams;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadMsgActivity extends BaseActivity {

  private HeadView headView;
  private RecyclerView recyclerView;
  private SmartRefreshLayout refreshLayout;
  private EditText inputEditText;
  private PowerTextView sendButton;

  private View selectContainer;
  private TextView smallCountView;
  private TextView bigCountView;
  private ImageView smallIcon;
  private ImageView bigIcon;
  private ImageView smallSelected;
  private ImageView bigSelected;

  private LinearLayoutManager layoutManager;
  private BroadcastAdapter adapter;

  /**
   * Prices and trumpet count from getBroadcastData, or the data carried by the last successful
   * send. It is null until the first response; while null, sendBroadcast returns at once and the
   * selector labels are not updated.
   */
  BroadcastData broadcastData;
  String logTag = "BroadMsgActivity";

  /**
   * Periodic pruning task started by removeExpiredItems; onDestroy cancels it only once it has
   * been set.
   */
  private ThreadUtils.Task refreshTask = null;
  // 2 = small broadcast, 1 = big broadcast
  private int broadcastType = 2;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_broad_msg;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Views must be bound before initRecycler and initRefresh use recyclerView and refreshLayout.
    // The adapter must exist before loadBroadcasts and the timer read it.
    initViews();
    initRecycler();
    initRefresh();
    loadBroadcasts();
    removeExpiredItems();

    // Fetches the current silence status. On success the seconds value is written into the shared
    // userInfo, and onFinish then calls updateInputState, on success and failure alike, so the
    // input reflects the stored value.
    addDisposable(
        MaiMaiAgent.getSilentStatus().subscribeWith(new HttpObserver<HttpResponse<SilentBean>>() {
          @Override
          protected void onFailure(BaseException e) {
            e.printStackTrace();
          }

          @Override
          public void onFinish() {
            super.onFinish();
            BroadMsgActivity.this.updateInputState();
          }

          @Override
          protected void onSuccess(HttpResponse<SilentBean> value) {
            SilentBean silent = value.data;
            if (silent != null) {
              // userInfo is read, changed and set back so the new silentTime is stored in
              // AppState.
              UserInfo userInfo = AppState.userInfo.get();
              userInfo.silentTime = silent.getSilentAtSeconds();
              AppState.userInfo.set(userInfo);
            }
          }
        }));

    // Applies the locally known silence state right away, before the request returns.
    updateInputState();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the fixed-rate timer so it no longer prunes this screen's adapter.
    if (refreshTask != null) {
      ThreadUtils.cancel(refreshTask);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSilentUpdateEvent(SilentNotify event) {
    updateInputState();
  }

  /**
   * User broadcasts leave the list once their elapsed seconds reach their delete interval. The
   * task is kept in refreshTask so onDestroy can hand it to ThreadUtils.cancel.
   */
  private void removeExpiredItems() {
    // Nothing is computed in the background; the pruning lives in onSuccess, which ThreadUtils
    // delivers on the main thread where the adapter may be changed.
    refreshTask = new ThreadUtils.SimpleTask<Boolean>() {
      @Override
      public Boolean doInBackground() throws Throwable {
        return false;
      }

      @Override
      public void onSuccess(Boolean obj) {
        if (adapter.getData() == null) {
          return;
        }
        // Iterator.remove lets items be dropped while walking the adapter's own list, and only
        // user broadcasts can expire. Example: an item 30 seconds old with a delete interval of 30
        // is removed, while one 29 seconds old stays until a later tick.
        Iterator<BroadcastItem> iterator = adapter.getData().iterator();
        boolean deleted = false;
        while (iterator.hasNext()) {
          BroadcastItem item = iterator.next();
          if (BroadcastHelper.isUserBroadcast(item)) {
            if (BroadcastHelper.getElapsedSeconds(item) >= item.getDelInterval()) {
              iterator.remove();
              deleted = true;
            }
          }
        }

        // Notifies at most once per tick, and only when something was removed.
        if (deleted) {
          adapter.notifyDataSetChanged();
        }

        // Posted on every tick, whether or not anything was removed, so listeners of this event
        // get a two-second beat.
        sendMessage(new BroadMsgProgressBar.BroadcastUpdateEvent());
      }
    };
    // Runs the task every 2 seconds on the IO pool.
    ThreadUtils.executeByIoAtFixRate(refreshTask, 2L, TimeUnit.SECONDS);
  }

  /**
   * Returns null when the list is empty, so a pull-to-refresh then sends no request.
   */
  private BroadcastItem getFirstItem() {
    if (adapter.getItemCount() > 0) {
      return adapter.getItem(0);
    } else {
      return null;
    }
  }

  /**
   * Issues two independent requests whose responses may arrive in either order: broadcastData for
   * prices and trumpets, and the first 20 feed items starting from id 0.
   */
  private void loadBroadcasts() {
    addDisposable(
        MaiMaiAgent.getBroadcastData().subscribeWith(new HttpObserver<HttpResponse<BroadcastData>>() {
          @Override
          protected void onSuccess(HttpResponse<BroadcastData> broadcastDataHttpResponse) {
            if (broadcastDataHttpResponse.isOk()) {
              Logger.debug("broadcastDataHttpResponse %s", broadcastDataHttpResponse);
              broadcastData = broadcastDataHttpResponse.data;
            }
          }

          @Override
          protected void onFailure(BaseException e) {

          }
        }));

    addDisposable(MaiMaiAgent.broadcastList(0L, 20)
        .subscribeWith(new HttpObserver<HttpResponse<List<BroadcastItem>>>() {
          @Override
          protected void onSuccess(HttpResponse<List<BroadcastItem>> value) {
            Logger.tag(logTag).d("broadcastList data = %s", value);
            // The list is emptied first so that a reload after sending replaces the feed rather
            // than adding a second copy. The page is then inserted and the view jumps to the last
            // row.
            if (value.isOk() && value.data != null) {
              adapter.replaceData(new ArrayList<BroadcastItem>(1));
              addBroadcasts(value.data);
              recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
          }

          @Override
          protected void onFailure(BaseException e) {

          }
        }));
  }

  private void initRefresh() {
    refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull final RefreshLayout layout) {
        // The top item's id is sent as the paging point, and the returned items are prepended by
        // addBroadcasts.
        BroadcastItem item = getFirstItem();
        if (item != null) {
          Logger.tag(logTag).d("onRefresh %s", item.getBroadcastId());
          addDisposable(MaiMaiAgent.broadcastList(item.getBroadcastId(), 20)
              .subscribeWith(new HttpObserver<HttpResponse<List<BroadcastItem>>>() {
                @Override
                public void onFinish() {
                  super.onFinish();
                  // finishRefresh sits in onFinish so the spinner stops on success and failure
                  // alike; the else branch below stops it when the list is empty and there is
                  // nothing to page from.
                  layout.finishRefresh();
                }

                @Override
                protected void onSuccess(HttpResponse<List<BroadcastItem>> value) {
                  Logger.tag(logTag).d("broadcastList onRefresh %s", value);
                  if (value.isOk()) {
                    List<BroadcastItem> data = value.data;
                    if (data != null) {
                      addBroadcasts(data);
                    }
                  }
                }

                @Override
                protected void onFailure(BaseException e) {

                }
              }));
        } else {
          layout.finishRefresh();
        }
      }
    });
  }

  private void initRecycler() {
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new BroadcastAdapter();
    recyclerView.setAdapter(adapter);
    // Item animations are off, so rows pruned by the timer disappear without animating.
    recyclerView.setItemAnimator(null);
  }

  private void initViews() {
    headView = findViewById(R.id.comm_title_ll);
    recyclerView = findViewById(com.mosa.mask.R.id.recycler_view);
    inputEditText = findViewById(R.id.edit_view);
    sendButton = findViewById(R.id.send_broadcast);
    refreshLayout = findViewById(R.id.refreshLayout);
    headView.setTitleText(ResourceUtils.getString(R.string.broadcast));
    headView.setBackListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    selectContainer = findViewById(R.id.bd_select_contaner);
    smallCountView = findViewById(R.id.bc_small_count);
    bigCountView = findViewById(R.id.bc_big_count);
    smallIcon = findViewById(R.id.bc_small_icon);
    bigIcon = findViewById(R.id.bc_big_icon);
    smallSelected = findViewById(R.id.gb_small_selected);
    bigSelected = findViewById(R.id.gb_big_selected);


    // The type selector is shown only while the soft keyboard is up. The small label shows the
    // trumpet count when any remain, otherwise the small gold price. For example, trumpetNum 0 and
    // smallBroadcastAmount 500 shows the formatted 500 followed by the gold text. Labels keep
    // their old text while broadcastData is null.
    KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
      @Override
      public void onSoftInputChanged(int keyboardSize) {
        if (keyboardSize > 0) {
          Logger.tag(logTag).d("onKeyboardShown keyboardSize = %s", keyboardSize);
          selectContainer.setVisibility(View.VISIBLE);
          if (BroadMsgActivity.this.broadcastData != null) {
            if (BroadMsgActivity.this.broadcastData.trumpetNum > 0) {
              smallCountView.setText(ResourceUtils.getFormattedString(R.string.speaker_num,
                  new Object[]{BroadMsgActivity.this.broadcastData.trumpetNum + ""}));
            } else {
              smallCountView.setText(CountFormatter.format(BroadMsgActivity.this.broadcastData.smallBroadcastAmount) + " "
                  + getString(R.string.golds_message));
            }
            bigCountView.setText(CountFormatter.format(BroadMsgActivity.this.broadcastData.bigBroadcastAmount) + " "
                + getString(R.string.golds_message));
          }
        } else {
          Logger.tag(logTag).d("onKeyboardClosed");
          selectContainer.setVisibility(View.GONE);
        }
      }
    });
    inputEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // The send button takes the status color when the field has text and grey when it is empty.
      // This only changes the color; sendBroadcast still checks for empty content itself.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
          if (s.length() > 0) {
            sendButton.setBgColor(ResourceUtils.getColor(R.color.app_fg_status));
          } else {
            sendButton.setBgColor(ResourceUtils.getColor(R.color.color_d7dbdb));
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    ((View) smallIcon.getParent()).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the small icon's parent selects type 2 and swaps the check marks; the big
        // handler below mirrors this with type 1.
        broadcastType = 2;
        smallSelected.setImageResource(R.drawable.gb_selected);
        bigSelected.setImageResource(R.drawable.gb_unselected);
      }
    });

    ((View) bigIcon.getParent()).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        broadcastType = 1;
        smallSelected.setImageResource(R.drawable.gb_unselected);
        bigSelected.setImageResource(R.drawable.gb_selected);
      }
    });
    // Each time views are set up, the small type is selected and its check mark is shown.
    broadcastType = 2;

    smallSelected.setImageResource(R.drawable.gb_selected);
    bigSelected.setImageResource(R.drawable.gb_unselected);
  }

  /**
   * While the user is silenced, the field cannot take focus, so no keyboard opens, and a tap shows
   * a toast instead. Unsilencing restores focus and removes that click handler. Nothing happens if
   * the field is not bound yet.
   */
  private void updateInputState() {
    if (inputEditText != null) {
      if (AppState.userInfo.get().isSilent()) {
        inputEditText.setCursorVisible(false);
        inputEditText.setFocusable(false);
        inputEditText.setFocusableInTouchMode(false);
        inputEditText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
          }
        });
      } else {
        inputEditText.setCursorVisible(true);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.setOnClickListener(null);
      }
    }
  }

  public void sendBroadcast(View view) {
    // Returns silently until broadcastData has loaded, and rejects empty text with a toast.
    if (broadcastData == null) {
      return;
    }
    final String content = inputEditText.getText().toString();
    if (TextUtils.isEmpty(content)) {
      com.blankj.utilcode.util.ToastUtils.showShort(R.string.this_cannot_be_empty);
      return;
    }

    // A small broadcast with trumpets left is sent at once with no price dialog. With trumpetNum 2
    // and type 2 it sends directly; with trumpetNum 0, or with type 1, it falls through to the
    // confirmation.
    if (broadcastType == 2 && broadcastData.trumpetNum > 0) {
      sendContent(content);
      return;
    }

    // Price and message are chosen by type: type 1 uses the big amount and its own string, any
    // other type uses the small amount and the default string. Only the positive button sends.
    String price = broadcastType == 1 ? broadcastData.bigBroadcastAmount + ""
        : broadcastData.smallBroadcastAmount + "";
    String text = broadcastType == 1 ?
        ResourceUtils.getFormattedString(R.string.bc_pay_howmuch_golds_to_send, new Object[]{price})
        :
        ResourceUtils.getFormattedString(R.string.bc_pay_howmuch_golds_to_send_default, new Object[]{price});
      DialogBuilder.create(BroadMsgActivity.this)
          .setMessage(text)
          .configText(new ConfigText() {
            @Override
            public void onConfig(TextParams params) {
              params.textSize = getResources().getDimensionPixelSize(R.dimen.dp18);
              params.textColor = Color.parseColor("#212121");
            }
          })
          .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
          .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              sendContent(content);
            }
          })
          .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE).show();
  }

  @Override
  public boolean setupStatusBar() {
    StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.app_fg_status));
    StatusBarUtils.setLightStatusBar(this, false);
    return false;
  }

  /**
   * Removes already-expired user broadcasts from the passed list itself, then inserts what is left
   * at position 0, so the caller's list is changed. The age check applies only once broadcastData
   * is non-null. Before that every item is inserted, and the timer removes expired ones on its
   * next tick.
   */
  private void addBroadcasts(List<BroadcastItem> items) {
    for (Iterator<BroadcastItem> iterator = items.iterator(); iterator.hasNext(); ) {
      BroadcastItem next = iterator.next();
      if (BroadcastHelper.isUserBroadcast(next)) {
        int elapsedSeconds = BroadcastHelper.getElapsedSeconds(next);
        if (broadcastData != null && elapsedSeconds >= next.getDelInterval()) {
          iterator.remove();
        }
      }
    }

    adapter.addData(0, items);
  }

  private void sendContent(final String content) {
    addDisposable(
        MaiMaiAgent.sendBroadcast(content, broadcastType).subscribeWith(new HttpObserver<HttpResponse<BroadcastInfo>>() {
              @Override
              public boolean isOk(int code) {
                if (code == 11000) {
                  return true;
                } else {
                  return super.isOk(code);
                }
              }

              @Override
              protected void onSuccess(HttpResponse<BroadcastInfo> result) {
                Logger.tag(logTag).d("sendBroadcast content=%s result=%s", content, result);
                // On success the field is cleared, the keyboard is hidden, broadcastData is
                // replaced with the data in the result, and the whole feed is reloaded.
                if (result.isOk()) {
                  com.blankj.utilcode.util.ToastUtils.showShort(R.string.succeed);
                  inputEditText.setText("");
                  com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(inputEditText);
                  broadcastData = result.data.broadcastData;
                  loadBroadcasts();
                } else if (result.code == 11000) {
                  DialogBuilder.create(BroadMsgActivity.this)
                      .setMessage(result.message)
                      .configText(new ConfigText() {
                        @Override
                        public void onConfig(TextParams params) {
                          params.textSize = getResources().getDimensionPixelSize(R.dimen.dp15);
                          params.textColor = Color.parseColor("#212121");
                        }
                      })
                      .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                      .setPositiveButton(ResourceUtils.getString(R.string.recharge), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          ActivityLauncher.openRecharge(BroadMsgActivity.this, null);
                        }
                      })
                      .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE).show();
                } else {
                  com.blankj.utilcode.util.ToastUtils.showShort(result.message);
                }
              }

              @Override
              protected void onFailure(BaseException e) {
                Logger.tag(logTag).d(e, "sendBroadcast error");
                // Shows the error's own message when it has one, otherwise the generic failure
                // text.
                if (!TextUtils.isEmpty(e.getMessage())) {
                  ToastUtils.showToast(e.getMessage());
                } else {
                  com.blankj.utilcode.util.ToastUtils.showShort(R.string.failed);
                }
              }
            }
        ));
  }

  /**
   * Starts this screen from any context and applies the app's start transition.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, BroadMsgActivity.class);
    context.startActivity(intent);
    ActivityUtils.overrideStartTransition(context);
  }

  /**
   * Binds one feed row. Every listener is reassigned on each bind, so a recycled row does not keep
   * the previous item's handlers.
   */
  class BroadcastAdapter extends BaseQuickAdapter<BroadcastItem, BaseViewHolder> {
    private BroadcastAdapter() {
      super(R.layout.activity_broad_msg_list_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final BroadcastItem item) {
      // Formatted font content wins over plain content; both are parsed as HTML.
      String fontContent = item.getFontContent();
      CharSequence content;
      if (fontContent != null) {
        content = Html.fromHtml(fontContent);
      } else {
        content = Html.fromHtml(item.getContent());
      }
      helper.setText(R.id.bd_content, content);

      // startTime is in seconds, so 90 becomes 90000 ms. A formatting failure is swallowed and
      // leaves the time text as it was.
      long timeMs = item.getStartTime() * 1000L;
      try {
        String time = DateUtils.format(timeMs, DateUtils.TIME_PATTERN);
        helper.setText(R.id.bd_item_time, time);
      } catch (Throwable e) {

      }

      UserLevelView userLevelView = helper.getView(R.id.user_list_level);
      ImageView ivIcon = helper.getView(R.id.header_image);
      ImageView ivSex = helper.getView(R.id.iv_item_broad_list_sex);
      ImageView enterRoom = helper.getView(R.id.enter_room);
      // 跳转至个人主页.
      ivIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Avatar taps open the user zone for every broadcast type except 1, whose rows are drawn
          // as system messages.
          if (1 != item.getBroadcastType()) {
            ActivityLauncher.openUserZone((Context) BroadMsgActivity.this, item.getJumpUid());
            AppState.userZoneSource = "broadcast";
          }
        }
      });
      helper.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Row taps act only on type 2 items, by jump type: 1 opens the chat room, 2 a web page,
          // 3 the user zone; other jump types do nothing.
          if (item.getBroadcastType() == 2) {
            if (1 == item.getJumpType()) {
              openChatRoom(item);
            } else if (2 == item.getJumpType()) {
              ActivityLauncher.openWebView((FragmentActivity) getContext(), "", item.getJumpUrl(), null);
            } else if (3 == item.getJumpType()) {
              ActivityLauncher.openUserZone((Context) BroadMsgActivity.this, item.getJumpUid());
            }
          }
        }
      });
      enterRoom.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Jump type 4 opens the PK square before any type check. Type 1 items follow their jump
          // type as row taps do, but fall back to reopening this screen. Every other type enters
          // the item's room.
          if (4 == item.getJumpType()) {
            ComponentLauncher.openPkSquare(getContext());
            return;
          }
          if (1 == item.getBroadcastType()) {
            if (1 == item.getJumpType()) {
              openChatRoom(item);
            } else if (2 == item.getJumpType()) {
              ActivityLauncher.openWebView((FragmentActivity) getContext(), "", item.getJumpUrl(), null);
            } else if (3 == item.getJumpType()) {
              ActivityLauncher.openUserZone((Context) BroadMsgActivity.this, item.getJumpUid());
            } else {
              BroadMsgActivity.start(getContext());
            }
          } else {
            openChatRoom(item);
          }
        }
      });

      setGenderIcon(item, ivSex);

      // Jump type 4 is checked first, so a type 1 item with jump type 4 is drawn as a user row.
      // Type 1 rows get the system avatar and name and no level icons, and they hide the enter
      // button when the jump type is 0.
      if (item.getJumpType() == 4) {
        userLevelView.addIcons(item.getAristocracyLevel(), item.getAristocracyIcon(), item.getRichLevel(), item.getCharmLevel());
        helper.setText(R.id.name, item.getNickname());
        helper.setTextColor(R.id.name, mContext.getResources().getColor(R.color.color_6281ff));
        enterRoom.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_mine_avatar);
        ImageLoader2.loadWithPlaceholder(BroadMsgActivity.this, ivIcon, item.getHeadPortrait(), R.drawable.ic_mine_avatar);
      } else if (item.getBroadcastType() == 1) {
        if (item.getJumpType() != 0) {
          enterRoom.setVisibility(View.VISIBLE);
        } else {
          enterRoom.setVisibility(View.INVISIBLE);
        }
        ivIcon.setImageResource(R.drawable.bd_avatar_system);
        helper.setText(R.id.name, ResourceUtils.getString(R.string.home_system_msg));
        helper.setTextColor(R.id.name, mContext.getResources().getColor(R.color.app_fg_status));
        userLevelView.addIcons(0, null, 0, 0);
      } else {
        userLevelView.addIcons(item.getAristocracyLevel(), item.getAristocracyIcon(), item.getRichLevel(), item.getCharmLevel());
        helper.setText(R.id.name, item.getNickname());
        helper.setTextColor(R.id.name, mContext.getResources().getColor(R.color.color_6281ff));
        enterRoom.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_mine_avatar);
        ImageLoader2.loadWithPlaceholder(BroadMsgActivity.this, ivIcon, item.getHeadPortrait(), R.drawable.ic_mine_avatar);
      }

      // The progress bar reports its visibility changes, which are copied onto its container so
      // the whole progress row hides and shows with it.
      final View itemView = helper.getView(R.id.ll_bd_progress_layout);
      BroadMsgProgressBar progressBar = helper.getView(R.id.pb_bd_show_progress);
      progressBar.setOnVisibilityChangeListener(new BroadMsgProgressBar.OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChanged(int visibility) {
          itemView.setVisibility(visibility);
        }
      });
      progressBar.setBroadcastItem(item);
    }

    private void openChatRoom(BroadcastItem item) {
      // Asks for confirmation before entering the room and records broadcast as the room source.
      EnterRoomHelper.confirmEnterRoom((FragmentActivity) getContext(), item.getRoomId());
      AppState.roomSource = "broadcast";
    }

    private void setGenderIcon(BroadcastItem item, ImageView ivGenderIcon) {
      // System rows (type 1) never show a gender icon. Otherwise gender 1 shows the female icon, 2
      // the male icon, and any other value hides it.
      if (item.getBroadcastType() == 1) {
        ivGenderIcon.setVisibility(View.GONE);
        return;
      }

      if (item.getGender() == 1) {
        ivGenderIcon.setVisibility(View.VISIBLE);
        ivGenderIcon.setImageResource(R.drawable.ic_female);
      } else if (item.getGender() == 2) {
        ivGenderIcon.setVisibility(View.VISIBLE);
        ivGenderIcon.setImageResource(R.drawable.ic_male);
      } else {
        ivGenderIcon.setVisibility(View.GONE);
      }
    }
  }
}
