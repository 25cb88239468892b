/*
 * Lists the device's music files by file name and, on a tap, hands the chosen file's full path to
 * MixManager and shows a confirmation toast. onCreate fills the list from queryAudio and stores
 * the paths field and the shown names in the same order, so a tapped position indexes the matching
 * path. When the query finds nothing, or fails, the empty-state text is shown instead of rows.
 */
package com.melnotia.maimai.module.mix;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The songs on the phone (the media store's music); a tap adds one to the user's room music.
 */
public class SearchAudioActivity extends BaseActivity {
    /**
     * Full paths, parallel to the adapter's names: index i in both lists is the same file, filled
     * once in onCreate.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_audio;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.lv_search_audio);
        List<String> names = new ArrayList<>();
        // The media query runs right here in onCreate, on the calling thread, before the list has
        // an adapter.
        for (String path : queryAudio()) {
            paths.add(path);
            // Only the last path segment is shown, e.g. "Music/a.mp3" shows as "a.mp3", so two
            // files with the same name in different folders look alike.
            names.add(new File(path).getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ((TextView) findViewById(R.id.tv_search_audio_empty)).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for paths because the adapter was built from names in the
                // same order.
                MixManager.getInstance().addSong(paths.get(position));
                ToastUtils.showToast(R.string.mix_song_added);
            }
        });
    }

    private List<String> queryAudio() {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so it is column 0 below; rows whose IS_MUSIC is 0
            // are left out, and the rest come sorted by title.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + " != ?",
                    new String[]{"0"}, MediaStore.Audio.Media.TITLE);
            // The resolver may return a null cursor; the loop then never runs and the list stays
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // DATA can be null or name a file that no longer exists; isFile drops both, so
                // every kept path points at an existing file.
                if (path != null && new File(path).isFile()) {
                    result.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No storage permission: the list stays empty.
            Logger.tag("SearchAudioActivity").warn(e, "query audio");
        } finally {
            // Closed in finally so the cursor is released even when the query throws.
            if (cursor != null) cursor.close();
        }
        return result;
    }
}
