/*
 * Animates a directory change of the file list. A caller first sets the pivot with
 * prepareTransition, then starts a forward, backward or direction-less animation, each lasting
 * DURATION milliseconds. Forward grows the list from 80% to full size and backward shrinks it from
 * 120%; both fade in from fully transparent.
 */
package com.velvatra.dir.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the file list and zooms it in or out when the listing changes directory.
 */
public class AnimatedFileListContainer extends FrameLayout {

    private static final long DURATION = 250;

    public AnimatedFileListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The zoom starts from the tapped row, else from the middle.
     */
    public void prepareTransition(int direction, View clickedView) {
        // getTop is relative to the row's own parent, so a row with top 200 and height 100 gives
        // pivot Y 250.
        if (clickedView != null) {
            setPivotY(clickedView.getTop() + clickedView.getHeight() / 2f);
        } else {
            setPivotY(getHeight() / 2f);
        }
        setPivotX(getWidth() / 2f);
    }

    public void animateForward() {
        zoomFrom(0.8f);
    }

    public void animateBackward() {
        zoomFrom(1.2f);
    }

    public void animateWithoutDirection() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(DURATION).start();
    }

    private void zoomFrom(float scale) {
        setScaleX(scale);
        setScaleY(scale);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION).start();
    }
}
