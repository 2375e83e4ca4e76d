/*
 * A FrameLayout whose only addition is a helper that builds a circular reveal animation for a
 * given view, sized so that the circle ends up covering the whole view.
 */
package app.reveal.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * Holds the content of a category screen and reveals it in a growing circle.
 */
public class RevealLayout extends FrameLayout {

    public RevealLayout(Context context) {
        super(context);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A circle from startRadius around (centerX, centerY) of the view, growing until it covers the
     * farthest corner.
     */
    public Animator createRevealAnimator(View view, int centerX, int centerY, float startRadius) {
        // The end radius is the distance to the farthest corner. For example, a 400x300 view with
        // centre (100, 50) gives hypot(max(100, 300), max(50, 250)) = hypot(300, 250) ≈ 390.5.
        float endRadius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX),
                Math.max(centerY, view.getHeight() - centerY));
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
