// Stand-in for the Appodeal ads SDK (not served by any registry): ad types given to initialize
// count as loaded; a rewarded video reports shown, finished and closed to the callbacks, a banner
// is a plain "Ad" view at the bottom of the screen and an interstitial is a plain Toast.
package com.appodeal.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static final String BANNER_TAG = "appodeal_banner";
    private static final double REWARD_AMOUNT = 10;
    private static final String REWARD_NAME = "coins";

    private static int initializedTypes = 0;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initializedTypes |= adTypes;
    }

    public static boolean isLoaded(int adType) {
        return (initializedTypes & adType) != 0;
    }

    // Types given to initialize stay loaded, so there is nothing more to fetch.
    public static void cache(Activity activity, int adType) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        if (adType == REWARDED_VIDEO && isLoaded(REWARDED_VIDEO)) {
            if (rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoShown();
                rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_NAME);
                rewardedVideoCallbacks.onRewardedVideoClosed(true);
            }
            return true;
        }
        if ((adType == BANNER || adType == BANNER_BOTTOM) && isLoaded(BANNER | BANNER_BOTTOM)) {
            if (findBanner(activity) == null) {
                TextView banner = new TextView(activity);
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setTag(BANNER_TAG);
                activity.addContentView(banner, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            return true;
        }
        if (adType == INTERSTITIAL && isLoaded(INTERSTITIAL)) {
            Toast.makeText(activity, "Interstitial ad", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public static void hide(Activity activity, int adType) {
        if (adType == BANNER || adType == BANNER_BOTTOM) {
            View banner = findBanner(activity);
            if (banner != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        }
    }

    private static View findBanner(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(BANNER_TAG);
    }
}
