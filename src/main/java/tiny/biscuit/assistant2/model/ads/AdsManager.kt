/*
 * Declares the ad control contract: premium and timed no-ad reward state, an open-app counter, and
 * showing or hiding banner, interstitial and rewarded video ads against an Activity.
 */
package tiny.biscuit.assistant2.model.ads

import android.app.Activity

interface AdsManager {

    fun extendNoAdReward()

    fun reduceNoAdReward()

    fun initAds(activity: Activity)

    fun setPremium(isPremium: Boolean)

    fun isPremium(): Boolean

    fun isNoAdRewardActive(): Boolean

    fun incrementOpenAppCount()

    fun shouldShowAds(): Boolean

    fun showBannerAd(layoutResId: Int, activity: Activity)

    fun showInterstitialIfDue(activity: Activity)

    fun hideAds(activity: Activity)

    fun isRewardedVideoLoaded(): Boolean

    fun showRewardedVideo(activity: Activity, callback: () -> Unit)

    fun showBannerInView(layoutResId: Int, activity: Activity)

    fun setRewardedCallback(callback: (() -> Unit)?)
}
