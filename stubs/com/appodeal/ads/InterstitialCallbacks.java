// Stand-in for the Appodeal ads SDK: the interstitial listener type; the app only clears it (null).
package com.appodeal.ads;

public interface InterstitialCallbacks {
}
