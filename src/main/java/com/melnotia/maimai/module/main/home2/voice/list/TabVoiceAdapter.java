/*
 * Binds voice profiles into full-size cards for the card stack. Each card is sized to the measured
 * RecyclerView and filled with avatar, name, follow and chat buttons, like count and age. Its
 * playback visuals are reset to a stopped state. A wave animation decoded once from an asset is
 * swapped in for one position by startVoiceAnimation and out by stopVoiceAnimation. Users in a
 * room get a looping talking drawable and a pulsing avatar, which stop on detach and restart on
 * reattach.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.DateUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

public class TabVoiceAdapter extends PTBaseAdapter<UserVoice, BaseViewHolder> {

    private static final String TAG = "TabVoiceAdapter";

    /**
     * Position of the card whose voice is playing; starts at 0 and is range-checked only in the
     * layout listener.
     */
    private int playingPosition;
    private SVGAParser svgaParser;
    /**
     * Null until the asset finishes decoding, and for good if decoding fails; startVoiceAnimation
     * skips the wave while it is null.
     */
    private SVGAVideoEntity waveEntity;
    /**
     * Card size copied from the measured RecyclerView; 0 means not yet known, and convert then
     * leaves the item's layout params alone.
     */
    private int itemHeight;
    private int itemWidth;

    /**
     * 1：女，2：男，其他：全部
     */
    private int sexFilter = 0;

    public TabVoiceAdapter(Context context) {
        super(R.layout.item_fragment_tabvoice);
        svgaParser = new SVGAParser(context);
        svgaParser.decodeFromAssets("svga/voice_list_wave.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity entity) {
                waveEntity = entity;
            }

            @Override
            public void onError(Throwable e) {
                // On an out-of-memory failure this only requests garbage collection; waveEntity
                // stays null.
                if (e instanceof OutOfMemoryError) {
                    System.gc();
                }
            }
        });
    }

    @Override
    public void bindToRecyclerView(final RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        // Waits for the first layout with a nonzero height, stores the size and rebinds the
        // playing card so it takes that size. It then removes itself so it runs once; other cards
        // bound earlier keep their size until they are rebound.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = recyclerView.getMeasuredHeight();
                if (height == 0) {
                    return;
                }
                Logger.tag(TAG).d("TabVoiceFragment RecyclerView Height:" + height);
                itemHeight = height;
                itemWidth = recyclerView.getMeasuredWidth();
                if (playingPosition >= 0 && playingPosition < getItemCount()) {
                    notifyItemChanged(playingPosition);
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 波纹
     */
    public void startVoiceAnimation(int position) {
        // Views are looked up by adapter position, so nothing happens for a card without a bound
        // view. The static wave is hidden even when the decoded animation is not ready.
        SVGAImageView svgaImgView = (SVGAImageView) getViewByPosition(position, R.id.voice_svga);
        if (svgaImgView != null) {
            if (waveEntity != null){
                svgaImgView.setVideoItem(waveEntity);
                svgaImgView.startAnimation();
            }
        }
        View voiceWave = getViewByPosition(position, R.id.voice_wave);
        if (voiceWave != null) {
            voiceWave.setVisibility(View.GONE);
        }
    }

    /**
     * 波纹
     */
    public void stopVoiceAnimation(int position) {
        SVGAImageView svgaImgView = (SVGAImageView) getViewByPosition(position, R.id.voice_svga);
        if (svgaImgView != null) {
            svgaImgView.stopAnimation();
        }
        View voiceWave = getViewByPosition(position, R.id.voice_wave);
        if (voiceWave != null) {
            voiceWave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read only in convert, so cards already bound keep their icon until rebound.
     */
    public void setSexFilter(int sex) {
        sexFilter = sex;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        // Only the new position is rebound; the previously playing card is not refreshed here.
        notifyItemChanged(playingPosition);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the avatar pulse and the talking animation so detached views do not keep
        // animating. convert restarts them for items that are still in a room, at the next bind or,
        // for a view taken back from the cache, when it is attached again.
        if (holder == null) {
            return;
        }
        int position = holder.getAdapterPosition();
        ImageView ivVoiceAvatar = holder.getView(R.id.voice_avatar);
        ImageView drawableView = holder.getView(R.id.voice_talking);
        if (ivVoiceAvatar == null || drawableView == null) {
            return;
        }
        Animation animation = ivVoiceAvatar.getAnimation();
        if (animation != null) {
            animation.cancel();
            ivVoiceAvatar.clearAnimation();
        }
        drawableView.setVisibility(View.GONE);
        if (drawableView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) drawableView.getDrawable()).stop();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Layout position minus the header count maps the holder back to its data index. The
        // rebind runs only for in-room items whose talking view is hidden, the state detach
        // leaves, so a card reattached from the cache restarts its animations.
        UserVoice item = getItem(holder.getLayoutPosition() - getHeaderLayoutCount());
        if (item != null && item.inRoom && holder.getView(R.id.voice_talking).getVisibility() == View.GONE) {
            convert(holder, item);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserVoice item) {
        // Once the size is known each card is forced to fill the RecyclerView, so one card covers
        // the list area.
        if (itemHeight > 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            helper.itemView.setLayoutParams(layoutParams);
        }

        int position = helper.getAdapterPosition();

        ImageView voiceAvatar = helper.getView(R.id.voice_avatar);
        ImageView voiceVoice = helper.getView(R.id.voice_voice);

        ImageLoader2.loadWithPlaceholder(helper.itemView.getContext(), voiceAvatar, item.avatar, R.drawable.ic_mine_avatar);
        ImageLoader2.loadWithPlaceholder(helper.itemView.getContext(), voiceVoice, item.avatar, R.drawable.ic_mine_avatar);

        //nick
        helper.setText(R.id.voice_name, item.nickname);

        //follow
        PowerLinearLayout mFollowLayout = helper.getView(R.id.voice_follow);
        // The follow button is hidden on the current user's own card and when rela is 3; otherwise
        // it shows with a three-color gradient.
        if (item.uid == UserInfoHelper.getUid2()) {
            mFollowLayout.setVisibility(View.GONE);
        } else if (item.rela == 3) {
            mFollowLayout.setVisibility(View.GONE);
        } else {
            mFollowLayout.setVisibility(View.VISIBLE);
            mFollowLayout.setBgGradientColor(new int[]{Color.parseColor("#FFA65F"), Color.parseColor("#FF7264"), Color.parseColor("#FF5383")});
        }

        ImageView voiceSex = helper.getView(R.id.voice_sex);
        PowerRelativeLayout voiceCenter = helper.getView(R.id.voice_center);
        // gender 1 picks one center gradient; every other value, 0 included, picks the other.
        if (item.gender == 1) {
            voiceCenter.setBgGradientColor(new int[]{Color.parseColor("#DFA1FF"), Color.parseColor("#7C6AE8")});
        } else {
            voiceCenter.setBgGradientColor(new int[]{Color.parseColor("#84D1FF"), Color.parseColor("#828DFE")});
        }

        // The sex icon follows the list filter from setSexFilter, not the item's own gender.
        switch (sexFilter) {
            case 1: {
                voiceSex.setImageResource(R.drawable.ic_voice_item_female);
                break;
            }
            case 2: {
                voiceSex.setImageResource(R.drawable.ic_voice_item_male);
                break;
            }
            default: {
                voiceSex.setImageResource(R.drawable.ic_voice_item_man2women);
                break;
            }
        }
        View viewVoiceChat = helper.getView(R.id.voice_chat);
        if (item.uid == UserInfoHelper.getUid2()) {
            viewVoiceChat.setVisibility(View.GONE);
        } else {
            viewVoiceChat.setVisibility(View.VISIBLE);
        }

        //like
        TextView likeNum = helper.getView(R.id.voice_like_num);
        // A negative like count is shown as 0.
        if (item.likes < 0) {
            likeNum.setText(CountFormatter.format(0L));
        } else {
            likeNum.setText(CountFormatter.format(item.likes));
        }

        ImageView likeImg = helper.getView(R.id.voice_like_img);
        ImageView likeAnim = helper.getView(R.id.voice_like_anim);

        likeImg.setVisibility(View.VISIBLE);

        if (item.like) {
            likeImg.setImageResource(R.drawable.ic_voice_item_like);
        } else {
            likeImg.setImageResource(R.drawable.ic_voice_item_unlike);
        }

        //age
        UserSexAge mAgeView = helper.getView(R.id.voice_age);
        String date = item.birthday + "";
        // A four-character birthday gets four zeros appended before parsing. The age is the
        // difference of calendar years only, so it ignores whether the birthday has passed this
        // year.
        if (date.length() == 4) {
            date = date + "0000";
        }
        int age = (new Date().getYear()) - (DateUtils.parse(date).getYear());
        mAgeView.setSexAndAge(item.gender, age);

        SVGAImageView voices = helper.getView(R.id.voice_svga);
        // Each bind resets playback visuals: SVGA wave stopped, static wave shown, progress 0,
        // pause and loading overlays hidden.
        voices.stopAnimation();
        helper.setVisible(R.id.voice_wave, true);

        //talking
        ImageView drawableView = helper.getView(R.id.voice_talking);
        if (item.inRoom) {
            drawableView.setVisibility(View.VISIBLE);
            Drawable drawable;
            // Reuses an AnimationDrawable already on the view, otherwise loads the talking
            // animation, and starts it either way.
            if (drawableView.getDrawable() instanceof AnimationDrawable) {
                drawable = drawableView.getDrawable();
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.anim_voice_talking);
                drawableView.setImageDrawable(drawable);
            }
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }

            // Pulses the avatar between 100% and 90% around its center, 500 ms each way. It
            // repeats until cancelled by the else branch below or on detach.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatCount(-1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setDuration(500);
            voiceAvatar.startAnimation(scaleAnimation);
        } else {
            Animation animation = voiceAvatar.getAnimation();
            if (animation != null) {
                animation.cancel();
                voiceAvatar.clearAnimation();
            }
            drawableView.setVisibility(View.GONE);
            if (drawableView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) drawableView.getDrawable()).stop();
            }
        }

        //progressbar
        BGAProgressBar mProgressBar = helper.getView(R.id.voice_progressbar);
        // gender 2 or 0 gets one progress color; any other value gets the other.
        if (item.gender == 2 || item.gender == 0) {
            mProgressBar.setReachedColor(Color.parseColor("#6D87FF"));
        } else {
            mProgressBar.setReachedColor(Color.parseColor("#9661FC"));
        }
        mProgressBar.setProgress(0);

        View voicePlayShadowView = helper.getView(R.id.voice_play_shadow_view);
        View voicePauseShadowView = helper.getView(R.id.voice_pause_shadow_view);
        voicePauseShadowView.setVisibility(View.GONE);
        // The play overlay shows only when the item has a non-empty voice value, so a card without
        // one offers nothing to start.
        if (TextUtils.isEmpty(item.voice)) {
            voicePlayShadowView.setVisibility(View.GONE);
        } else {
            voicePlayShadowView.setVisibility(View.VISIBLE);
        }

        View voiceLoadingShadowView = helper.getView(R.id.voice_loading_shadow_view);
        voiceLoadingShadowView.setVisibility(View.GONE);

        // Registers these ids as child click views, so the adapter's child click listener receives
        // taps on them.
        helper.addOnClickListener(R.id.voice_chat);
        helper.addOnClickListener(R.id.voice_follow);
        helper.addOnClickListener(R.id.voice_sex);
        helper.addOnClickListener(R.id.voice_avatar);
        helper.addOnClickListener(R.id.voice_like_img);
        helper.addOnClickListener(R.id.voice_play_shadow_view);
        helper.addOnClickListener(R.id.voice_pause_shadow_view);
        helper.addOnClickListener(R.id.iv_voice_report);
    }
}
