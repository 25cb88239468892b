package com.melnotia.maimai.floatwindow;

/**
 * 悬浮球拖拽和点击监听
 */
public interface FloatingViewListener {
    /**
     * Called when the view is clicked.
     *
     * @param originalView Original view
     */
    void onFloatingViewClicked(FloatingView originalView);

    /**
     * Called when the view is moved.
     *
     * @param originalView Original view
     */
    void onFloatingViewMoved(FloatingView originalView);
}
