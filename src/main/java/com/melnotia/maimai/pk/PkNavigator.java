package com.melnotia.maimai.pk;

import android.content.Context;

import d.d.b.a.a.c_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Static shortcuts that call actions on "AppComponent" by name.
 */
public class PkNavigator {


    public static void goToRecharge(Context context){
        c_2
                .e("AppComponent")
                .a(context)
                .b("AppGoRecharge")
                .a()
                .b();
    }

    public static void openWebPage(Context context, String title, String URL){
        // The page URL and title go under the keys "url" and "title".
        Map<String, Object> param= new HashMap<>();
        param.put("url",URL);
        param.put("title",title);
        c_2
                .e("AppComponent")
                .a(context)
                .b("AppOpenWeb")
                .b(param)
                .a()
                .b();

    }

}
