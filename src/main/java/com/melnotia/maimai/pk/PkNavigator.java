/*
 * Opens screens owned by "AppComponent" through synchronous CC calls by action name, so this
 * module does not depend on the screens' classes.
 */
package com.melnotia.maimai.pk;

import android.content.Context;

import com.billy.cc.core.component.CC;

import java.util.HashMap;
import java.util.Map;

public class PkNavigator {


    public static void goToRecharge(Context context){
        CC
                .obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoRecharge")
                .build()
                .call();
    }

    public static void openWebPage(Context context, String title, String URL){
        // The "url" and "title" keys are the names under which the receiving component gets these
        // two values.
        Map<String, Object> param= new HashMap<>();
        param.put("url",URL);
        param.put("title",title);
        CC
                .obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppOpenWeb")
                .addParams(param)
                .build()
                .call();

    }

}
