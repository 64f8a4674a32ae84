// Stand-in for the Appodeal ads SDK: no ad is loaded or shown, so no ad callback ever fires.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public final class Appodeal {
    public static final int BANNER = 1;
    public static final int BANNER_VIEW = 2;
    public static final int INTERSTITIAL = 4;
    public static final int REWARDED_VIDEO = 8;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int viewId) {
    }

    /** Nothing is ever loaded here, so nothing is shown. */
    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    }
}
