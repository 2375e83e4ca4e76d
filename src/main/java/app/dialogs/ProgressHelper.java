/*
 * Stores a ProgressWheel handed in through the setter; the constructor does not keep its context.
 */
package app.dialogs;

import android.content.Context;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Holds the progress wheel of a StatusAlertDialog of the progress type.
 */
public class ProgressHelper {

    /**
     * Null until setProgressWheel is called.
     */
    private ProgressWheel progressWheel;

    public ProgressHelper(Context context) {
    }

    public void setProgressWheel(ProgressWheel progressWheel) {
        this.progressWheel = progressWheel;
    }
}
