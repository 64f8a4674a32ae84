/*
 * Decides when ads may appear and drives the Appodeal SDK to show them. The premium flag and a
 * no-ad reward expiry time live in Preferences, and shouldShowAds combines them as the gate each
 * display method checks. Interstitials also need an open-app counter or a scheduled time from
 * Preferences, plus a dictionary word count, compared against limits read from remote config.
 * Showing an interstitial resets the counter and moves the time forward. Rewarded video listeners
 * share Appodeal's single rewarded callback slot, so whichever of setRewardedCallback,
 * showRewardedVideo or hideAds runs last decides what, if anything, is notified.
 */
package tiny.biscuit.assistant2.model.ads

import android.app.Activity
import timber.log.Timber
import com.appodeal.ads.Appodeal
import com.appodeal.ads.RewardedVideoCallbacks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import java.util.Calendar
import java.util.Date

private const val KEY_NEXT_SHOW_HOME_SCREEN_AD_TIME = "next_show_home_screen_ad_time"
private const val KEY_OPEN_APP_TIMES_FOR_HOME_SCREEN_AD = "open_app_times_for_home_screen_ad"
private const val KEY_LOCAL_PREMIUM = "premium"
private const val KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME = "local_no_ad_reward_until_time"
private const val AD_PERIOD_HOURS = "ad_period_hours"
private const val AD_OPEN_APPS_TIMES = "ad_open_apps_times"
private const val HISTORY_WORDS_THRESHOLD = "history_words_threshold"
/**
 * Milliseconds added to the current time: 30,000,000 ms is 500 minutes, or 8 hours 20 minutes.
 */
private const val NO_AD_REWARD_DURATION = 30_000_000L

class AdsManagerImpl(
    private val prefs: Preferences,
    private val wordManager: DictionaryRepository,
    private val remoteConfig: FirebaseRemoteConfig
) : AdsManager {
    /**
     * Only ever moves the expiry later: a stored expiry of now+10 min becomes now+500 min, while
     * one at now+600 min is kept.
     */
    override fun extendNoAdReward() {
        val until = System.currentTimeMillis() + NO_AD_REWARD_DURATION
        if (prefs.getLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME) < until) {
            prefs.putLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME, until)
        }
    }

    /**
     * Mirror of extendNoAdReward that only caps the expiry at now+500 min and never lengthens it.
     */
    override fun reduceNoAdReward() {
        val until = System.currentTimeMillis() + NO_AD_REWARD_DURATION
        if (prefs.getLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME) > until) {
            prefs.putLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME, until)
        }
    }

    /**
     * The 0L default leaves the reward inactive when no expiry was ever stored.
     */
    override fun isNoAdRewardActive(): Boolean {
        return System.currentTimeMillis() < prefs.getLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME, 0L)
    }

    override fun incrementOpenAppCount() {
        val entriesCount = prefs.getInt(KEY_OPEN_APP_TIMES_FOR_HOME_SCREEN_AD)
        prefs.putInt(KEY_OPEN_APP_TIMES_FOR_HOME_SCREEN_AD, entriesCount + 1)
    }

    /**
     * Due when either trigger fires and the dictionary holds more words than the threshold. With
     * remote values 3 opens and 10 words, 3 opens with 11 words is due, but 3 opens with 10 words
     * is not.
     */
    fun shouldShowHomeScreenAd(): Boolean {
        val checkTime = prefs.getLong(KEY_NEXT_SHOW_HOME_SCREEN_AD_TIME, 0L)
        val openCount = prefs.getInt(KEY_OPEN_APP_TIMES_FOR_HOME_SCREEN_AD)
        // A stored time of 0 means nothing was scheduled yet, so before the first interstitial
        // only the open count can trigger it.
        val isTimeout = checkTime != 0L && Date().time > checkTime
        val isOpenCountMoreWatchesCount = openCount >= getAdOpenAppsTimes()
        val isHistoryEntriesCountMoreInput =
            wordManager.getCount() > getHistoryWordsThreshold()

        return (isTimeout || isOpenCountMoreWatchesCount) && isHistoryEntriesCountMoreInput
                && shouldShowAds()
    }

    /**
     * Restarts both triggers: the time moves to now plus the remote hour count, truncated to Int,
     * and the open counter drops to 0.
     */
    fun scheduleNextHomeScreenAd() {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.HOUR, getAdPeriodHours().toInt())

        prefs.putLong(KEY_NEXT_SHOW_HOME_SCREEN_AD_TIME, calendar.timeInMillis)
        prefs.putInt(KEY_OPEN_APP_TIMES_FOR_HOME_SCREEN_AD, 0)
    }

    private val hasPremiumStored: Boolean
        get() = prefs.getBoolean(KEY_LOCAL_PREMIUM, false)

    override fun isPremium(): Boolean = hasPremiumStored

    /**
     * Turning premium on sets the reward expiry to now, ending any running reward. Turning it off
     * leaves the expiry untouched.
     */
    override fun setPremium(isPremium: Boolean) {
        prefs.putBoolean(KEY_LOCAL_PREMIUM, isPremium)
        if (isPremium) {
            prefs.putLong(KEY_LOCAL_NO_ADS_REWARD_UNTIL_TIME, System.currentTimeMillis())
        }
    }

    override fun shouldShowAds(): Boolean = !hasPremiumStored && !isNoAdRewardActive()

    override fun showBannerAd(layoutResId: Int, activity: Activity) {
        if (shouldShowAds()) {
            showBannerInView(layoutResId, activity)
        }
    }

    override fun showInterstitialIfDue(activity: Activity) {
        if (shouldShowAds() && shouldShowHomeScreenAd()) {
            showHomeScreenAd(activity)
        }
    }

    override fun hideAds(activity: Activity) {
        Appodeal.setInterstitialCallbacks(null)
        Appodeal.setNativeCallbacks(null)
        Appodeal.setRewardedVideoCallbacks(null)
        Appodeal.hide(activity, Appodeal.BANNER_VIEW)
    }

    override fun showBannerInView(layoutResId: Int, activity: Activity) {
        if (shouldShowAds()) {
            Appodeal.setBannerViewId(layoutResId)
            Appodeal.show(activity, Appodeal.BANNER_VIEW)
        }
    }

    /**
     * Scheduling happens only after a real show, so when no interstitial is loaded the ad stays
     * due for the next call.
     */
    fun showHomeScreenAd(activity: Activity) {
        if (shouldShowAds() && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL)
            scheduleNextHomeScreenAd()
        }
    }

    /**
     * The permission checks and the network exclusion are set before initialize, which enables
     * banner, interstitial and rewarded video together.
     */
    override fun initAds(activity: Activity) {
        Appodeal.disableWriteExternalStoragePermissionCheck()
        Appodeal.disableLocationPermissionCheck()
        Appodeal.disableNetwork(activity, "inmobi")
        Appodeal.initialize(
            activity,
            "YOUR_APPODEAL_APP_KEY",
            Appodeal.BANNER_VIEW or Appodeal.INTERSTITIAL or Appodeal.REWARDED_VIDEO,
            true
        )
    }

    /**
     * Remote config values are read and logged on every call, so fetched updates apply without
     * restarting.
     */
    private fun getAdPeriodHours(): Long = remoteConfig.getLong(AD_PERIOD_HOURS).apply { Timber.d("AdsManagerImpl: hours $this") }
    private fun getAdOpenAppsTimes(): Long = remoteConfig.getLong(AD_OPEN_APPS_TIMES).apply { Timber.d("AdsManagerImpl: times $this") }
    private fun getHistoryWordsThreshold(): Long = remoteConfig.getLong(HISTORY_WORDS_THRESHOLD).apply { Timber.d("AdsManagerImpl: words $this") }

    override fun isRewardedVideoLoaded(): Boolean {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)
    }

    /**
     * A non-null callback replaces any finish listener installed by showRewardedVideo; null leaves
     * no rewarded listener at all.
     */
    override fun setRewardedCallback(callback: (() -> Unit)?) {
        if (callback != null) {
            Appodeal.setRewardedVideoCallbacks(RewardedLoadListener(callback))
        } else {
            Appodeal.setRewardedVideoCallbacks(null)
        }
    }

    /**
     * When nothing is loaded this returns without calling the callback. Otherwise it replaces any
     * load listener before showing.
     */
    override fun showRewardedVideo(activity: Activity, callback: () -> Unit) {
        if (!isRewardedVideoLoaded()) return
        Appodeal.setRewardedVideoCallbacks(RewardedFinishListener(callback))
        Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
    }

    /**
     * Removes itself before invoking the callback, so one show notifies at most once. A video
     * closed before finishing never calls back.
     */
    class RewardedFinishListener(private val callback: () -> Unit) : RewardedVideoCallbacks {
        override fun onRewardedVideoFinished(amount: Double, name: String?) {
            Appodeal.setRewardedVideoCallbacks(null)
            callback()
        }

        override fun onRewardedVideoLoaded(isPrecache: Boolean) {}

        override fun onRewardedVideoFailedToLoad() {}

        override fun onRewardedVideoShown() {}

        override fun onRewardedVideoShowFailed() {}

        override fun onRewardedVideoClicked() {}

        override fun onRewardedVideoClosed(finished: Boolean) {}

        override fun onRewardedVideoExpired() {}
    }

    /**
     * Stays registered and calls the callback on every load event, including precache loads, so it
     * may fire several times.
     */
    class RewardedLoadListener(private val callback: () -> Unit) : RewardedVideoCallbacks {
        override fun onRewardedVideoLoaded(isPrecache: Boolean) {
            callback()
        }

        override fun onRewardedVideoFinished(amount: Double, name: String?) {}

        override fun onRewardedVideoFailedToLoad() {}

        override fun onRewardedVideoShown() {}

        override fun onRewardedVideoShowFailed() {}

        override fun onRewardedVideoClicked() {}

        override fun onRewardedVideoClosed(finished: Boolean) {}

        override fun onRewardedVideoExpired() {}
    }
}
