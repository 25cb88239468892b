package com.melnotia.maimai.module.gifs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told which row of the gift count popup was tapped; the popup closes itself afterwards.
 */
public interface GiftNumListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
