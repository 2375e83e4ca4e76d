/*
 * Keeps one interstitial ad that callers show through getInterstitialAd. loadInterstitial creates
 * a new InterstitialAd and starts loading it with a built request. It also installs a listener
 * that starts another load with that same request on every callback, failure included. reloadAd
 * only calls loadInterstitial, so it swaps in a fresh instance and listener.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sa.filemanager.fileexplorer.managefiles.R;

public class InterstitialAdManager {
    /**
     * Null until loadInterstitial runs, so getInterstitialAd returns null before then.
     */
    InterstitialAd interstitialAd;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadInterstitial(final Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        // Final so the listener callbacks can reuse this single request for each new load.
        final AdRequest adRequest = builder.build();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                interstitialAd.loadAd(adRequest);
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                interstitialAd.loadAd(adRequest);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                interstitialAd.loadAd(adRequest);
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(adRequest);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }
        });

    }

    public void reloadAd(Context context) {
        loadInterstitial(context);
    }

}
