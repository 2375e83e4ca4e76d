package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AnimatedCircleLoadingView library (not served by Maven Central): a circle that
 * fills with the percent, turns green on ok and red on failure, and reports the end state
 * (true = ok) to its listener once.
 */
public class AnimatedCircleLoadingView extends View {

    public interface AnimationListener {
        void onAnimationEnd(boolean success);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnimationListener listener;
    private int percent;
    private Boolean endState;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void startDeterminate() {
        percent = 0;
        endState = null;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void stopOk() {
        stop(true);
    }

    public void stopFailure() {
        stop(false);
    }

    // Callers run on the main thread. The end is reported once, after the caller returns, as the
    // library reports it when its end animation is over.
    private void stop(final boolean success) {
        if (endState != null) {
            return;
        }
        endState = success;
        invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimationEnd(success);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(endState == null ? Color.parseColor("#1565C0")
                : endState ? Color.parseColor("#2E7D32") : Color.parseColor("#C62828"));
        canvas.drawArc(bounds, -90, endState == null ? percent * 3.6f : 360, false, paint);
    }
}
