/*
 * Shows a room's contribution rank as plain text rows. onCreate reads the title and room id from
 * the intent, wires up the list, then asks MaiMaiAgent for the rank. Both the success and the
 * failure path end in show, which rebuilds the rows and the empty label. The items list and the
 * adapter's rows stay in the same order, so a tapped position maps straight to a rank entry and
 * its uid.
 */
package com.melnotia.maimai.module.chatroom.rank.room;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.UserRoomRankRsp;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contribution rank of a room (extras "title" and "roomId"): its users, highest first; a tap
 * opens the user's profile.
 */
public class ChatRoomRankActivity extends BaseActivity {
    /**
     * The rank entries behind the rows, index for index; the click handler reads uids from here,
     * not from the adapter.
     */
    private final List<UserRoomRankRsp.Item> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_room_rank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // A missing extra gives room 0, which is still sent in the request.
        long roomId = getIntent().getLongExtra("roomId", 0);
        TextView titleView = (TextView) findViewById(R.id.tv_room_rank_title);
        // With no title extra, the layout's own text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        emptyView = (TextView) findViewById(R.id.tv_room_rank_empty);
        ListView list = (ListView) findViewById(R.id.lv_room_rank);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap on a row that has no entry behind it.
                if (position < items.size()) {
                    ActivityLauncher.openUserZone(ChatRoomRankActivity.this, items.get(position).uid);
                }
            }
        });
        // Registered through addDisposable, so the request is held with the activity's other
        // disposables.
        addDisposable(MaiMaiAgent.getRoomRank(roomId).subscribeWith(new HttpObserver<HttpResponse<UserRoomRankRsp>>() {
            @Override
            protected void onFailure(BaseException e) {
                Logger.tag("MaiMaiAgent").info(e, "/wallet/room/rank/detail error");
                ToastUtils.showToast(R.string.failed);
                // After the toast, a failure shows the empty label, the same as an empty rank.
                show(null);
            }

            @Override
            protected void onSuccess(HttpResponse<UserRoomRankRsp> response) {
                // No data and no list both count as an empty rank.
                show(response.data == null ? null : response.data.list);
            }
        }));
    }

    /**
     * Replaces the whole rank, and null clears it. Each row is "position. nickname  value" with
     * positions counting from 1, so the third entry reads "3. " followed by its name, two spaces
     * and the formatted value.
     */
    private void show(List<UserRoomRankRsp.Item> rank) {
        items.clear();
        if (rank != null) {
            items.addAll(rank);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            UserRoomRankRsp.Item item = items.get(i);
            rows.add((i + 1) + ". " + item.nickName + "  " + CountFormatter.format(item.value));
        }
        adapter.clear();
        adapter.addAll(rows);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
