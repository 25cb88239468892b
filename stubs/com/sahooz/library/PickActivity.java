// Stand-in for AndroidCountryPicker (sahooz, com.sahooz.library): PickActivity, the country picker
// screen. It lists the countries of Country.getAll (name and calling code) and answers the one
// tapped, as RESULT_OK with the Country under "country".
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Country> countries = Country.getAll(this, null);
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.getEn() + "  +" + country.getCode());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
