/*
 * Wraps one FirebaseAnalytics instance, taken once from the given context, to report which screen
 * is showing and to log named events that each carry a single string value.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreen(Activity activity, String screenName) {
        // The null third argument means no screen class is given, so the class of the activity
        // itself is used.
        analytics.setCurrentScreen(activity, screenName, null);

    }

    /**
     * Logs an event of that name, with message under the single parameter key "value".
     */
    public void logEvent(String eventName, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("value", message);
        analytics.logEvent(eventName, bundle);

    }

}
