/*
 * Shows MixManager's song list and drives it from the UI. Each action (tapping a row, stop) goes
 * to MixManager, and refresh then rebuilds the rows from MixManager's current list and state, so
 * the screen keeps no copy of which song is playing. onResume reloads the list first, which picks
 * up songs added on the search page.
 */
package com.melnotia.maimai.module.mix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The room's music page: the user's songs (a tap plays one into the room), the music volume, stop,
 * and adding songs from the phone (SearchAudioActivity).
 */
public class MixAudioActivity extends BaseActivity {
    private ListView songList;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Cover URL from the launching intent, passed unchanged to the search page.
     */
    private String coverUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix_audio;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverUrl = getIntent().getStringExtra("AUDIO_COVER_URL");
        songList = (ListView) findViewById(R.id.lv_mix_songs);
        emptyText = (TextView) findViewById(R.id.tv_mix_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        songList.setAdapter(adapter);
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the index in MixManager's list because refresh adds one
                // row per song in the same order. If the list changed after the last refresh, the
                // index may name another song, or be out of range so that play returns false.
                MixManager.getInstance().play(position);
                refresh();
            }
        });
        findViewById(R.id.tv_mix_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openSearchAudio(MixAudioActivity.this, null, coverUrl);
            }
        });
        findViewById(R.id.tv_mix_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixManager.getInstance().stop();
                refresh();
            }
        });
        SeekBar volume = (SeekBar) findViewById(R.id.sb_mix_volume);
        // The bar starts at the mix volume the engine reports.
        volume.setProgress(MixManager.getInstance().getVolume());
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made in code are ignored, so only a drag changes the engine's
                // volume.
                if (fromUser) {
                    MixManager.getInstance().setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // preload reads the saved list and the music folder again, so songs added on the search
        // page appear and deleted files drop out when returning here.
        MixManager.getInstance().preload();
        refresh();
    }

    private void refresh() {
        List<String> songs = MixManager.getInstance().getSongs();
        // The mark shows only while mixing is on: after stop, the song stays chosen in MixManager
        // but no row is marked.
        String current = MixManager.getInstance().isMixEnabled() ? MixManager.getInstance().getCurrentSong() : null;
        List<String> names = new ArrayList<>();
        for (String song : songs) {
            String name = new File(song).getName();
            // Rows show the file name only, and the playing song gets a note sign in front, e.g.
            // "♪ a.mp3". Matching uses the full path, so two files with the same name in different
            // folders are told apart.
            names.add(song.equals(current) ? "\u266A " + name : name);
        }
        adapter.clear();
        adapter.addAll(names);
        // The empty hint shows only when the list has no songs.
        emptyText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
