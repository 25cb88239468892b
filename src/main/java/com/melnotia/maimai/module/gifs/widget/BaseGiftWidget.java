package com.melnotia.maimai.module.gifs.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.melnotia.maimai.module.gifs.animation.HeartAnimation;
import com.melnotia.maimai.module.gifs.pojo.GiftInfoEntry;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;

/**
 * A gift animation that is not a view itself: it makes its view on demand (createView), puts it
 * into a parent through its animation when attached, and takes it out again when the animation
 * ends, when it is dismissed or when it is detached. The state listener hears one onStart per
 * showing and one onStop when the showing ends.
 */
public abstract class BaseGiftWidget {

    /**
     * Puts the view into the parent; set by each subclass in its constructor. Without one the view
     * is added full size and stays until dismissed.
     */
    protected HeartAnimation animation;

    private GiftInfoEntry entry;
    private View view;
    private AnimationStateListener stateListener;
    private boolean loading;
    private boolean playing;
    private boolean started;
    private boolean stopped;

    public BaseGiftWidget(MultiGiftNotify notify) {
        this.entry = new GiftInfoEntry(notify);
    }

    /**
     * The notification this widget plays, wrapped as a queue entry.
     */
    public GiftInfoEntry getNotify() {
        return entry;
    }

    /**
     * Replaces the notification, e.g. a new lucky bag of the same gift while the old one plays.
     */
    public void update(MultiGiftNotify notify) {
        this.entry = new GiftInfoEntry(notify);
    }

    /**
     * The widget's view, made by createView on the first call of a showing.
     */
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public abstract View createView();

    public void onAttach(ViewGroup parent) {
        show(parent);
    }

    public void onDetach() {
        dismiss();
    }

    public void show(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        started = false;
        stopped = false;
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    notifyStart();
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation a) {

                }
            });
            animation.play(this, parent);
        } else {
            parent.addView(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        notifyStart();
    }

    /**
     * Takes the view out of its parent and ends the showing; the listener hears onStop once.
     */
    public void dismiss() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        loading = false;
        playing = false;
        if (!stopped) {
            stopped = true;
            if (stateListener != null) {
                stateListener.onStop();
            }
        }
    }

    private void notifyStart() {
        if (!started) {
            started = true;
            if (stateListener != null) {
                stateListener.onStart();
            }
        }
    }

    public void setStateListener(AnimationStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * True while the widget's resource is being fetched.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
