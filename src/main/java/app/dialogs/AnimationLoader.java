/*
 * Thin static wrapper that passes a context and resource id straight to AnimationUtils and returns
 * the inflated animation unchanged.
 */
package app.dialogs;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the animations of StatusAlertDialog; a set resource gives an AnimationSet.
 */
public class AnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
