/*
 * Shows the current single chat order and lets the user act on it, with SingleChatManager's
 * singleton as the only source of order state. While resumed, the page is the manager's order
 * listener. onPause unhooks it, so changes made while the page is in the background reach no one,
 * and onResume redraws from getOrderDetails(). The buttons only forward to the manager, and the
 * page finishes itself in onOrderChanged once the order is gone or closed.
 */
package com.melnotia.maimai.singlechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.singlechat.SingleChatManager;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.singlechat.notify.ChatStateNotify;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * The chat page of the current single chat order: the other party, the price and the order's
 * state. The host answers a ringing order (accept / refuse), the visitor can cancel it, and either
 * side hangs up an order in progress. Leaving the page keeps the order; the float window then shows
 * it. The page closes itself when the order ends.
 */
public class SingleChatActivity extends AppCompatActivity implements SingleChatManager.OrderListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView priceView;
    private TextView stateView;
    private TextView hangupView;
    private TextView acceptView;

    public static class Launcher {
        public static void start(Context context) {
            Intent intent = new Intent(context, SingleChatActivity.class);
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
        avatarView = findViewById(R.id.single_chat_avatar);
        nameView = findViewById(R.id.single_chat_name);
        priceView = findViewById(R.id.single_chat_price);
        stateView = findViewById(R.id.single_chat_state);
        hangupView = findViewById(R.id.single_chat_hangup);
        acceptView = findViewById(R.id.single_chat_accept);

        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuse, cancel and hang up share this button; its label follows the order's
                // state, but a click always closes the chat.
                SingleChatManager.Companion.getInstance().closeChat();
            }
        });
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChatManager.Companion.getInstance().acceptOrder();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingleChatManager.Companion.getInstance().setOrderListener(this);
        // Redraws at once from the manager's current order, because changes made during the pause
        // were not delivered to this page.
        onOrderChanged(SingleChatManager.Companion.getInstance().getOrderDetails());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the listener only if it is still this page, so a page that registered after this
        // one is not unhooked by this pause.
        if (SingleChatManager.Companion.getInstance().getOrderListener() == this) {
            SingleChatManager.Companion.getInstance().setOrderListener(null);
        }
    }

    @Override
    public void onOrderChanged(OrderDetails order) {
        // An order that is gone or already closed ends the page, and the code below assumes a live
        // order.
        if (order == null || order.status == ChatStateNotify.STATE_CLOSED) {
            finish();
            return;
        }
        boolean host = SingleChatManager.Companion.getInstance().isHost();
        ChatUserInfo other = host ? order.visit : order.host;
        // When the other party is missing, the name and avatar keep whatever they showed before.
        if (other != null) {
            nameView.setText(other.nickname);
            ImageLoader2.loadWithPlaceholder(this, avatarView, other.avatar, R.drawable.ic_mine_avatar);
        }
        priceView.setText(getString(R.string.single_chat_price, order.price));

        // Only STATE_ACCEPTING counts as ringing. Example: for a ringing order the host sees the
        // visitor's name, a refuse label and the accept button, while the visitor sees the waiting
        // text, a cancel label and no accept button.
        boolean ringing = order.status == ChatStateNotify.STATE_ACCEPTING;
        if (ringing) {
            stateView.setText(host
                    ? getString(R.string.single_chat_ringing, other != null ? other.nickname : "")
                    : getString(R.string.single_chat_waiting));
            hangupView.setText(host ? R.string.single_chat_refuse : R.string.single_chat_cancel);
        } else {
            stateView.setText(R.string.single_chat_chatting);
            hangupView.setText(R.string.single_chat_hangup);
        }
        acceptView.setVisibility(host && ringing ? View.VISIBLE : View.GONE);
    }
}
