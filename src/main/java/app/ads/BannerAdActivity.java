/*
 * Base activity that places an adaptive banner ad in a container given by a subclass and ties the
 * ad to the activity lifecycle. loadBanner builds the AdView, sizes it to the screen width in dp,
 * adds it to the container and then calls loadAdRequest. loadAdRequest starts the load and
 * attaches a listener that shows or hides the container. The pause, resume and destroy overrides
 * forward to the AdView only after loadBanner has created it; until then adView is null and they
 * pass straight to super.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sa.filemanager.fileexplorer.managefiles.R;

public class BannerAdActivity extends AppCompatActivity {

    /**
     * Null until loadBanner runs, which is why every lifecycle override checks it before use.
     */
    AdView adView;
    /**
     * Kept so the listener in loadAdRequest can change the container's visibility.
     */
    LinearLayout adContainer;
    public LinearLayout contentLayout;

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, the unit the adaptive size expects; for example 1080 px at
        // density 2.625 gives 411.4, which the cast truncates to 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Ad size for the computed width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadBanner(Context context, LinearLayout adContainer) {

        this.adContainer = adContainer;

        // Each call makes a new AdView, and that one becomes the instance the lifecycle overrides
        // act on.
        adView = new AdView(context);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(context.getResources().getString(R.string.admob_banner_id));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        this.adContainer.addView(adView,params);

        // Must come after the AdView is created and sized, since loadAdRequest calls into it.
        loadAdRequest();

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad is released before super.onDestroy, while the activity still exists.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    public void loadAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = builder.build();

        adView.loadAd(adRequest);

        // The container is hidden when loading fails and by onAdOpened(); every other callback shows it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}
