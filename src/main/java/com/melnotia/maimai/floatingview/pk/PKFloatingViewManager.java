/*
 * Keeps one PK floating box on screen. getInstance lazily builds a shared manager. create builds
 * the view once from the application context and adds it to the container. show attaches to
 * whatever container ContainerProvider returns. remove detaches the view and nulls it, so the next
 * create builds a fresh one.
 */
package com.melnotia.maimai.floatingview.pk;

import android.content.Context;

import com.melnotia.maimai.floatingview.FloatingViewManager;
import com.melnotia.maimai.floatingview.container.ContainerProvider;

public class PKFloatingViewManager extends FloatingViewManager {

    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new PKFloatingViewManager();
                }
            }
        }
        return instance;
    }

    @Override
    public FloatingViewManager show() {
        attach(ContainerProvider.get());
        return this;
    }

    @Override
    public FloatingViewManager remove() {
        if (container != null) {
            container.removeView(view);
        }
        // Clearing the view is what lets create run again; without it, create would return early
        // and keep the detached view.
        view = null;
        return this;
    }

    @Override
    public void create(Context context) {
        // 已创建则不再重复创建
        if (view != null) {
            return;
        }
        view = new PKEnFloatingView(context.getApplicationContext());
        view.setLayoutParams(getLayoutParams());
        addToContainer(view);
    }
}
