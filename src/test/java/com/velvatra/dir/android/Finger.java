/*
 * Simulates a finger in Robolectric tests by sending a real ACTION_DOWN and ACTION_UP pair to the
 * root view of the target's window, idling the paused main looper before, between and after so
 * posted work, timeouts and click callbacks run. Lookups by text go through find, a depth-first
 * search of shown views. topWindow reads WindowManagerGlobal's private list of root views and
 * takes the last one added, so a dialog or popup is searched before the activity under it. tapMenu
 * chains the two: it searches the activity's decor view, then the overflow popup.
 */
package com.velvatra.dir.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * A finger on the screen: touches go to the window at the view's centre, so a view that another
 * covers, or that nothing listens to, does not answer.
 */
public final class Finger {

    private Finger() {
    }

    public static void tap(View view) {
        // Centre of the view in its own coordinates: a 100x40 view is pressed at 50, 20, with no
        // hold beyond the fixed 50 ms idle.
        press(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    /**
     * Taps the view at x, y from its top left corner.
     */
    public static void tapAt(View view, float x, float y) {
        press(view, x, y, 0);
    }

    public static void longPress(View view) {
        // The hold exceeds the tap and long-press timeouts together by 100 ms, so the view's
        // long-press check comes due before the up event.
        press(view, view.getWidth() / 2f, view.getHeight() / 2f,
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void press(View view, float left, float top, long holdMillis) {
        // Settles pending layout first; before it, width and height can still be 0 and the
        // assertion below would fail.
        shadowOf(getMainLooper()).idle();
        assertTrue("not on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // The view's top left in window coordinates is added to the local point, because the root
        // view expects window coordinates.
        view.getLocationInWindow(at);
        float x = at[0] + left;
        float y = at[1] + top;
        // Sending to the root instead of the view lets normal hit testing pick the receiver, so a
        // covering view takes the touch.
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // The same down time on both events makes them one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by the hold plus 50 ms, running tap and long-press callbacks
        // that fall due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis + 50));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // a list answers a tap once the pressed state has shown
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    /**
     * Taps what shows this text (or has it as its description) in the top window.
     */
    public static void tapText(CharSequence text) {
        View found = find(topWindow(), text.toString());
        assertNotNull("nothing shows " + text, found);
        tap(found);
    }

    /**
     * Taps an item of the activity's action bar menu: its button, else the item in the overflow.
     */
    public static void tapMenu(Activity activity, CharSequence title) {
        shadowOf(getMainLooper()).idle();
        View bar = activity.getWindow().getDecorView();
        View item = find(bar, title.toString());
        if (item == null) {
            // Matches the overflow button by this exact content description only.
            View overflow = find(bar, "More options");
            assertNotNull("no overflow button", overflow);
            tap(overflow);
            // Overflow items open in a popup, a new window, so the search moves to the top window.
            item = find(topWindow(), title.toString());
        }
        assertNotNull("no menu item " + title, item);
        tap(item);
    }

    public static boolean shows(CharSequence text) {
        return find(topWindow(), text.toString()) != null;
    }

    public static View topWindow() {
        shadowOf(getMainLooper()).idle();
        // Root views are listed in the order their windows were added; with none, get(-1) throws.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return windows.get(windows.size() - 1);
    }

    private static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return null;
        }
        // && binds before ||, so this matches a TextView's text, or any view's content
        // description.
        if (view instanceof TextView && TextUtils.equals(((TextView) view).getText(), text)
                || TextUtils.equals(view.getContentDescription(), text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Last child first, which is the top of drawing order, so a view drawn over a sibling
            // is found before it.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
