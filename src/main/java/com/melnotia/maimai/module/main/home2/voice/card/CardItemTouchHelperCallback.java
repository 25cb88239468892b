/*
 * Animates a stacked card list while a card is swiped and recycles the card once the swipe
 * completes. Left and right swipes are allowed only when the RecyclerView uses CardLayoutManager.
 * During a swipe the horizontal drag sets the top card's tilt and moves each card below toward the
 * scale, lift and alpha of the card above it. A finished swipe moves that item from its position
 * to the end of the adapter's data and redraws the whole list, so the deck cycles instead of
 * shrinking. The listener hears progress on each drawn frame, the result after the swipe, and an
 * empty-deck call.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;

public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private static final String TAG = "CardItemTouchHelperCallback";

    private final PTBaseAdapter<T, BaseViewHolder> adapter;
    private CardSwipeListener<T> swipeListener;
    private RecyclerView recyclerView;
    //叠加的偏移
    float offset = 0;

    public CardItemTouchHelperCallback(RecyclerView recyclerView,
                                       @NonNull PTBaseAdapter<T, BaseViewHolder> adapter,
                                       CardSwipeListener<T> swipeListener) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.swipeListener = swipeListener;

    }

    /**
     * Shrinks a card by two offsets per stack level, e.g. width 300 px, offset 30 px, index 1
     * gives (300 - 60) / 300 = 0.8. A size of 0 divides by zero in float and yields NaN or
     * infinity rather than throwing.
     */
    private float computeScale(int width, int index) {
        return (width - index * offset * 2) / width;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //清除旋转
        viewHolder.itemView.setRotation(0f);
    }

    /**
     * 设置可拖动的方向
     *
     * @param recyclerView recyclerView
     * @param viewHolder   viewHolder
     * @return 0 不能拖动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag flags at all; swipe flags are LEFT|RIGHT only for CardLayoutManager, so any
        // other layout manager gets no swiping.
        return makeMovementFlags(
                0,
                (recyclerView.getLayoutManager() instanceof CardLayoutManager) ? (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) : 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With automatic swiping off, ItemTouchHelper swipes a card only after an explicit
        // startSwipe call.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the swiped view's touch listener before the data is reshuffled.
        viewHolder.itemView.setOnTouchListener(null);
        int position = viewHolder.getLayoutPosition();
        // Removing at the layout position and appending the same item rotates the deck: with A, B,
        // C and A swiped the data becomes B, C, A, and notifyDataSetChanged lets the layout
        // manager put B on top.
        T t = adapter.getData().remove(position);
        adapter.getData().add(t);
        adapter.notifyDataSetChanged();
        if (swipeListener != null) {
            // A LEFT swipe is reported as STATE_DRAG and every other direction as DIRECTION_DOWN,
            // the two values CardSwipeListener.onSwiped documents.
            swipeListener.onSwiped(viewHolder, t, direction == ItemTouchHelper.LEFT ? CardLayoutConstants.STATE_DRAG : CardLayoutConstants.DIRECTION_DOWN);
        }
        if (adapter.getItemCount() == 0) {
            // 滑完了
            if (swipeListener != null) {
                swipeListener.onAllSwiped();
            }
        }
    }

    private float getSwipeDistance(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag distance counted as a full swipe: 30% of the list width, e.g. 1080 px wide gives
        // 324 px.
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        /*
         * 设置swipe的阀值
         * 这个值直接影响到swipe拖动的位移到多大移除掉
         * 0.5 表示滑动超过50%就移除
         */
        return 0.3f;
    }

    /**
     * 这个方法会直接影响到拖拽的效果，这里是根据x轴的偏移绘制动画
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dy, int actionState, boolean isCurrentlyActive) {
        // super applies the dX/dy translation; the code below adds only the tilt and the stack
        // effect.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dy, actionState, isCurrentlyActive);
        //1、设置动画旋转角度
        View itemView = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // ratio is the drag as a share of the swipe distance, clamped to [-1, 1]; with 324 px,
            // dX = -162 gives -0.5 and a tilt of -7.5 degrees.
            float ratio = dX / getSwipeDistance(recyclerView, viewHolder);
            if (ratio > 1) {
                ratio = 1;
            } else if (ratio < -1) {
                ratio = -1;
            }
            float rotation = ratio * CardLayoutConstants.MAX_ROTATION;
            itemView.setRotation(rotation);

            //2、设置叠在下面的卡片的动画
            //获取偏移的px值
            if (offset <= 0) {
                offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        CardLayoutConstants.CARD_OFFSET_DP, recyclerView.getResources().getDisplayMetrics());
            }
            // CardLayoutManager adds position 0 last, so the top card is the last child and index
            // count - i - 1 is the card i levels below it.
            for (int i = 1; i < recyclerView.getChildCount(); i++) {
                View childAt = recyclerView.getChildAt(recyclerView.getChildCount() - i - 1);
                if (childAt == null) {
                    continue;
                }
                //最底部的卡片只改变透明度
                if (i >= recyclerView.getChildCount() - 1) {
                    childAt.setAlpha(0.3f * Math.abs(ratio));
                    continue;
                }
                // Level i starts from its resting scale, lift and alpha and moves by |ratio|
                // toward those of level i - 1. At a full swipe each card therefore stands where
                // the one above stood, e.g. offset 30 px, i = 1: translation goes from -60 to 0
                // and alpha from 0.5 to 1.0.
                int width = childAt.getMeasuredWidth();
                int height = childAt.getMeasuredHeight();


                //缩小的比例
                float minScaleX = computeScale(width, i);
                float minScaleY = computeScale(height, i);
                //向下偏移的y
                float minTranslationY = -1 * i * offset * 2;
                //透明度
                float minAlpha = i == 1 ? 0.5f : 0.3f;

                //上一个item的缩放值
                float maxScaleX = computeScale(width, i - 1);
                float maxScaleY = computeScale(height, i - 1);
                float maxAlpha = i == 1 ? 1.0f : 0.5f;

                //x方向变化的值
                float incrementScaleX = maxScaleX - minScaleX;
                float incrementScaleY = maxScaleY - minScaleY;
                float incrementAlpha = maxAlpha - minAlpha;


                //真实的左右的比例X
                float realityX = minScaleX + incrementScaleX * Math.abs(ratio);
                float realityY = minScaleY + incrementScaleY * Math.abs(ratio);
                float realityTranslationY = (minTranslationY + offset * 2 * Math.abs(ratio));
                float realityAlpha = minAlpha + incrementAlpha * Math.abs(ratio);

                childAt.setScaleX(realityX);
                childAt.setScaleY(realityY);
                childAt.setTranslationY(realityTranslationY);
                childAt.setAlpha(realityAlpha);
            }
            // onSwiping gets DIRECTION_LEFT for a negative ratio, DIRECTION_RIGHT for a positive
            // one and STATE_DRAG when the card is exactly at rest.
            if (swipeListener != null) {
                //滑动中
                if (ratio != 0) {
                    int direction = ratio < 0 ? CardLayoutConstants.DIRECTION_LEFT : CardLayoutConstants.DIRECTION_RIGHT;
                    swipeListener.onSwiping(viewHolder, ratio, direction);
                } else {
                    int direction = CardLayoutConstants.STATE_DRAG;
                    swipeListener.onSwiping(viewHolder, ratio, direction);
                }
            }
        }
    }

}
