/*
 * Animated alert dialog with one of five looks (error, success, warning, custom image, progress),
 * a title, content text, an optional custom view and confirm and cancel buttons. Each setter
 * stores its value in a field and also applies it to the views when they exist. onCreate looks up
 * the views, then replays every stored value through the same setters, so the setters work before
 * or after the dialog is shown. onStart plays the entry animations. Closing runs modalOut, whose
 * end listener hides the content and then calls the base cancel or dismiss according to
 * pendingCancel, while windowFadeAnimation fades the window.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.Objects;

public class StatusAlertDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Read only in the constructor, so a change affects only dialogs created afterwards.
     */
    public static boolean isDarkTheme = false;
    /**
     * Type codes that changeAlertType and playAnimations branch on; any other value shows no type
     * frame.
     */
    static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    private static final int PROGRESS_TYPE = 5;

    /**
     * Also used for the success views, since playAnimations reuses it for that type.
     */
    private final Animation errorFrameIn;
    private final AnimationSet errorXIn;

    private final AnimationSet modalIn;
    private final AnimationSet modalOut;

    /**
     * Fades the window alpha from 1 to 0 over 120 ms; it is run on the confirm button only to
     * drive applyTransformation, and it leaves the Transformation untouched, so the button itself
     * does not change.
     */
    private final Animation windowFadeAnimation;

    private final ProgressHelper progressHelper;
    private TextView titleText;
    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView customImage;

    private FrameLayout errorFrame;
    private FrameLayout successFrame;
    private FrameLayout warningFrame;
    private FrameLayout progressFrame;

    private ImageView errorX;
    private ImageView successX;

    private FrameLayout customViewContainer;
    private View dialogView;

    private View customView;

    private ButtonClickListener cancelListener;
    private ButtonClickListener confirmListener;
    private int alertType;

    private String titleString;
    private String contentString;
    /**
     * Zero keeps the layout's text size; any other value is treated as sp.
     */
    private int contentTextSize = 0;
    private String confirmString;
    private String cancelString;
    private Drawable customImageDrawable;
    private Drawable confirmBackground;
    private Drawable cancelBackground;
    /**
     * False by default, so the cancel button stays hidden unless setCancelText or
     * setCancelButtonVisible(true) is used.
     */
    private boolean cancelButtonVisible;

    /**
     * Set by startDismissAnimation; decides whether the end of modalOut cancels or dismisses.
     */
    private boolean pendingCancel;

	public StatusAlertDialog(final Activity context, final int alertType) {
		super(context, isDarkTheme ? R.style.alert_dialog_dark : R.style.alert_dialog_light);

        // The back key cancels, which goes through the overridden cancel and so animates; a touch
        // outside does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        progressHelper = new ProgressHelper(context);

        this.alertType = alertType;

        // getContext returns the themed context passed to super.
        errorFrameIn = AnimationLoader.loadAnimation(getContext(), R.anim.error_frame_in);

        errorXIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.error_x_in);

        modalIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        modalOut = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        Objects.requireNonNull(modalOut).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogView.setVisibility(View.GONE);
                // Posting defers the real close until after this animation callback has returned.
                dialogView.post(() -> {
                    if (pendingCancel) {
                        // Calls the base class directly, because the overridden cancel would start
                        // the dismiss animation again.
                        StatusAlertDialog.super.cancel();
                    } else {
                        StatusAlertDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        windowFadeAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams windowLayoutParams = Objects.requireNonNull(getWindow()).getAttributes();
                // For example interpolatedTime 0.5 gives alpha 0.5, a half-faded window.
                windowLayoutParams.alpha = 1f - interpolatedTime;
                getWindow().setAttributes(windowLayoutParams);
            }
        };

        windowFadeAnimation.setDuration(120);
	}

    public static int spToPx(float sp, Context context) {
        // For example 14 sp with a scaled density of 2 gives 28 px; the cast truncates any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private StatusAlertDialog setCancelBackground(Drawable cancelBackground) {
        this.cancelBackground = cancelBackground;
        if (cancelButton != null && this.cancelBackground != null) {
            cancelButton.setBackground(this.cancelBackground);
        }
        return this;
    }

    /**
     * With fromCreate true, resetting and animating are skipped: the views are freshly inflated
     * and onStart plays the animations.
     */
    private void changeAlertType(int alertType, boolean fromCreate) {
        this.alertType = alertType;

        // Before onCreate there are no views, so only the type is stored.
        if (dialogView != null) {
            if (!fromCreate) {
                resetViews();
            }

            switch (this.alertType) {
                case ERROR_TYPE:
                    errorFrame.setVisibility(View.VISIBLE);
                    setConfirmBackground(confirmBackground);
                    break;
                case SUCCESS_TYPE:
                    successFrame.setVisibility(View.VISIBLE);
                    setConfirmBackground(confirmBackground);
                    break;
                case WARNING_TYPE:
                    warningFrame.setVisibility(View.VISIBLE);
                    setConfirmBackground(confirmBackground);
                    break;
                case CUSTOM_IMAGE_TYPE:
                    setCustomImage(customImageDrawable);
                    setConfirmBackground(confirmBackground);
                    break;
                case PROGRESS_TYPE:
                    progressFrame.setVisibility(View.VISIBLE);
                    // Progress has no confirm button; resetViews makes it visible again on the
                    // next type change.
                    confirmButton.setVisibility(View.GONE);
                    setConfirmBackground(confirmBackground);
                    break;
            }
            if (!fromCreate) {
                playAnimations();
            }
        }
    }

    private StatusAlertDialog setConfirmBackground(Drawable confirmBackground) {
        this.confirmBackground = confirmBackground;
        if (confirmButton != null && this.confirmBackground != null) {
            confirmButton.setBackground(this.confirmBackground);
        }
        return this;
    }

    /**
     * Only error and success have entry animations; success reuses errorFrameIn for both of its
     * views.
     */
    private void playAnimations() {
        if (alertType == ERROR_TYPE) {
            errorFrame.startAnimation(errorFrameIn);
            errorX.startAnimation(errorXIn);
        } else if (alertType == SUCCESS_TYPE) {
            successX.startAnimation(errorFrameIn);
            successFrame.startAnimation(errorFrameIn);
        }
    }

    private StatusAlertDialog setCustomImage(Drawable customImageDrawable) {
        this.customImageDrawable = customImageDrawable;
        if (customImage != null && this.customImageDrawable != null) {
            customImage.setVisibility(View.VISIBLE);
            customImage.setImageDrawable(this.customImageDrawable);
        }
        return this;
    }

    private void resetViews() {
        customImage.setVisibility(View.GONE);
        errorFrame.setVisibility(View.GONE);
        successFrame.setVisibility(View.GONE);
        warningFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        // This drops any custom confirm background; changeAlertType reapplies the stored one right
        // after.
        confirmButton.setBackgroundResource(R.drawable.button_background);
        errorFrame.clearAnimation();
        errorX.clearAnimation();
        successX.clearAnimation();
    }

    private void showContentText() {
        if (contentText != null) {
            contentText.setVisibility(View.VISIBLE);
        }
    }

    private void showTitleText() {
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public StatusAlertDialog setConfirmBackgroundRes(int confirmBackground) {
        setConfirmBackground(getContext().getResources().getDrawable(confirmBackground));
        return this;
    }

    public StatusAlertDialog setCancelBackgroundRes(int cancelBackground) {
        setCancelBackground(getContext().getResources().getDrawable(cancelBackground));
        return this;
    }

    /**
     * The view is attached only once the container exists; onCreate calls this again to attach a
     * view set earlier.
     */
    public StatusAlertDialog setCustomView(View view) {
        customView = view;
        if (customView != null && customViewContainer != null) {
            customViewContainer.addView(view);
            customViewContainer.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public StatusAlertDialog setCancelClickListener(ButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

	public void dismissWithAnimation() {
        startDismissAnimation(false);
    }

    /**
     * Needs the views from onCreate, so it must only run after the dialog has been shown; true
     * ends with the base cancel, false with dismiss.
     */
    public void startDismissAnimation(boolean pendingCancel) {
        this.pendingCancel = pendingCancel;
        confirmButton.startAnimation(windowFadeAnimation);
        dialogView.startAnimation(modalOut);
    }

    public StatusAlertDialog setCustomImageRes(int customImage) {
        setCustomImage(getContext().getResources().getDrawable(customImage));
        return this;
    }

	/**
	 * Non-null text also makes the cancel button visible.
	 */
	public StatusAlertDialog setCancelText(String cancelText) {
        this.cancelString = cancelText;
        if (cancelButton != null && this.cancelString != null) {
            setCancelButtonVisible(true);
            cancelButton.setText(this.cancelString);
        }
        return this;
    }

	public StatusAlertDialog setConfirmText(String confirmText) {
        this.confirmString = confirmText;
        if (confirmButton != null && this.confirmString != null) {
            confirmButton.setText(this.confirmString);
        }
        return this;
    }

	public StatusAlertDialog setConfirmClickListener(ButtonClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

	/**
	 * Overridden so that every cancel, the back key included, plays the dismiss animation before
	 * closing.
	 */
	@Override
	public void cancel() {
        startDismissAnimation(true);
	}

    public StatusAlertDialog setContentText(String content) {
        this.contentString = content;
        if (contentText != null && this.contentString != null) {
            showContentText();
            if (contentTextSize != 0) {
                // The stored size is in sp and is converted to pixels for setTextSize.
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(contentTextSize, getContext()));
            }
            contentText.setText(Html.fromHtml(contentString));
            // Content text replaces the custom view; in onCreate this runs after setCustomView, so
            // non-null content hides any custom view.
            customViewContainer.setVisibility(View.GONE);
        }
        return this;
    }

    public StatusAlertDialog setTitleText(String title) {
        this.titleString = title;
        if (titleText != null && this.titleString != null) {
            showTitleText();
            titleText.setText(Html.fromHtml(titleString));
        }
        return this;
    }

    public StatusAlertDialog setCancelButtonVisible(boolean visible) {
        this.cancelButtonVisible = visible;
        if (cancelButton != null) {
            cancelButton.setVisibility(this.cancelButtonVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

	public interface ButtonClickListener {
		void onClick(StatusAlertDialog dialog);
	}

    @Override
	public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.custom_confirm_button) {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog);

        // The window's content root; the modal animations and the hide at the end of modalOut act
        // on it.
        dialogView = Objects.requireNonNull(getWindow()).getDecorView().findViewById(android.R.id.content);

        titleText = findViewById(R.id.title_text);
        contentText = findViewById(R.id.content_text);

        errorFrame = findViewById(R.id.error_frame);
        errorX = errorFrame.findViewById(R.id.error_x);
        successFrame = findViewById(R.id.success_frame);
        progressFrame = findViewById(R.id.progress_dialog);
        successX = successFrame.findViewById(R.id.success_x);
        customImage = findViewById(R.id.custom_image);
        warningFrame = findViewById(R.id.warning_frame);

        customViewContainer = findViewById(R.id.custom_view_container);

        progressHelper.setProgressWheel(findViewById(R.id.progressWheel));

        confirmButton = findViewById(R.id.custom_confirm_button);
        cancelButton = findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Replays values set before the dialog was shown. setCancelButtonVisible runs before
        // setCancelText, so a stored cancel text always makes the button visible.
        setCustomView(customView);
        setTitleText(titleString);
        setContentText(contentString);
        setConfirmText(confirmString);
        setCancelButtonVisible(cancelButtonVisible);
        setCancelText(cancelString);

        setConfirmBackground(confirmBackground);
        setCancelBackground(cancelBackground);

        // Passes true so views are not reset and animations wait for onStart.
        changeAlertType(alertType, true);
    }

	@Override
	protected void onStart() {
        // A dialog shown again after the dismiss animation comes back from hidden and faded out.
        dialogView.setVisibility(View.VISIBLE);
        // Restores full opacity in case windowFadeAnimation faded the window on an earlier close.
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.alpha = 1f;
        getWindow().setAttributes(windowLayoutParams);
        dialogView.startAnimation(modalIn);
        // Runs on every show, so the type animation plays again each time.
        playAnimations();
    }

}
