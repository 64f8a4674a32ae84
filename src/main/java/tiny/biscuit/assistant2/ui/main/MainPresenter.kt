/*
 * Runs the main screen's logic: it counts app opens, starts floating services, checks the
 * dictionary download, runs dictionary updates, picks ad mode and shows remote campaigns.
 * Injection in the constructor fills every dependency before any other method runs. Ad mode comes
 * from a Firebase listener on the signed-in user's noAdTime value and falls back to the ads
 * manager; the listener is kept in a field so detachView can remove it. A remote config fetch
 * passes through RemoteConfigFetchListener into handleCampaign, which may call loadCampaign to
 * show the campaign. Both update paths run the first dictionary update, then the second, and store
 * each returned timestamp as that dictionary's next start time.
 */
package tiny.biscuit.assistant2.ui.main

import android.app.ActivityManager
import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService
import tiny.biscuit.assistant2.util.SystemUtils

class MainPresenter(context: Context) : BaseRealmPresenter<MainView>(context) {

    // dependencies
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var dictionaryManager: WordSearchApi
    @Inject
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    @Inject
    lateinit var dictionaryRepository: DictionaryRepository
    private var noAdTimeListener: ValueEventListener? = null

    init {
        // Injection runs in init, so the lateinit fields are set before attachView or any other
        // member reads them; reading one earlier throws UninitializedPropertyAccessException.
        ProjectApplication.appComponent.inject(this)
    }

    override fun attachView(view: MainView) {
        super.attachView(view)

        adsManager.incrementOpenAppCount()
        // handleCampaign reads this counter back and only prompts once it reaches 3, so with a
        // counter starting at 0 the third attach is the first one that can show a prompt.
        prefs.putInt("open_app_times", prefs.getInt("open_app_times", 0) + 1)
    }

    override fun detachView() {
        super.detachView()

        // The listener exists only if observeNoAdTime found a signed-in user. The path is rebuilt
        // from the user signed in now, and it must match the path used when the listener was added
        // for the removal to take effect.
        if (noAdTimeListener != null) {
            val firebaseAuth = FirebaseAuth.getInstance()
            val firebaseUser = firebaseAuth.currentUser
            if (firebaseUser != null) {
                FirebaseDatabase.getInstance().reference.child("/users/${firebaseUser.uid}/noAdTime").removeEventListener(noAdTimeListener!!)
            }
        }
    }

    /**
     * Does nothing when both floating settings are off. Running services are matched by class
     * name, so a service that is already running is not started a second time.
     */
    fun ensureFloatingServices() {
        val enableFloatingKeyboard = prefs.getBoolean("setting.floating.keyboard", false)
        val enableFloatingWordCard = prefs.getBoolean("setting.floating.word.card", false)
        if (enableFloatingKeyboard || enableFloatingWordCard) {
            var keyboardServiceRunning = false
            var clipboardServiceRunning = false
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Integer.MAX_VALUE).forEach { service ->
                if (FloatingKeyboardService::class.java.name == service.service.className) {
                    keyboardServiceRunning = true
                } else if (ClipBoardService::class.java.name == service.service.className) {
                    clipboardServiceRunning = true
                }
            }
            // The keyboard service starts only with overlay permission, while the clipboard
            // service below starts without that check.
            if (SystemUtils.canDrawOverlays(context)) {
                if (enableFloatingKeyboard) {
                    if (!keyboardServiceRunning) {
                        FloatingKeyboardService.start(context)
                    }
                }
            }

            if (enableFloatingWordCard) {
                if (!clipboardServiceRunning) {
                    ClipBoardService.start(context)
                }
            }
        }
    }

    /**
     * The callback receives true when a download is still needed. It is called after the view
     * calls in both branches, and in that case the view has already been asked to finish.
     */
    fun checkDictionaryDownloaded(callBack: (isNeedDownload: Boolean) -> Unit) {
        val isFirstDictV3Downloaded = prefs.getBoolean("first_dictionary_v3_downloaded", false)
        if (!isFirstDictV3Downloaded) {
            view.showDownloadDictionary()
            view.finish()
        } else {
            view.showDictionaryReady()
            autoUpdateDictionary()
        }
        callBack(!isFirstDictV3Downloaded)
    }

    fun loadCampaign() {
        val campaign = firebaseRemoteConfig.getString("campaign")
        // A blank value means there is no campaign, and a campaign without a key is ignored.
        // Missing text fields become empty strings, and a value that is not valid JSON makes the
        // JSONObject constructor throw JSONException.
        if (!campaign.isBlank()) {
            val campaignJson = JSONObject(campaign)
            val key = campaignJson.optString("key", "")
            if (!key.isBlank()) {
                val title = campaignJson.optString("title", "")
                val description = campaignJson.optString("description", "")
                val link = campaignJson.optString("link", "")
                val positiveButtonText = campaignJson.optString("positiveButtonText", "")
                val negativeButtonText = campaignJson.optString("negativeButtonText", "")
                view.showCampaign(title, description, positiveButtonText, negativeButtonText, link, key)
            }
        }
    }

    /**
     * This manual sync has no 24-hour gate and does not toggle the auto-update switch. The
     * callback runs only on completion, so it never fires after an error; for example, 5 words and
     * then 3 give "8".
     */
    fun syncDictionary(callBack: (updateCountStr: String) -> Unit) {
        var updateCount = 0
        val startTimeDict = prefs.getLong("lastUpdatedTimeDict")
        // update the first dictionary, then the second one, summing the updated words
        dictionaryManager.updateDictionary(startTimeDict)
                .flatMap { pair ->
                    prefs.putLong("lastUpdatedTimeDict", pair.first)
                    updateCount += pair.second
                    // This is read inside flatMap, so the second update starts only after the
                    // first emits, and it starts from its own stored timestamp.
                    val startTimeChDict = prefs.getLong("lastUpdatedTimeChDict")
                    dictionaryManager.updateChDictionary(startTimeChDict)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each dictionary's timestamp is stored as soon as its stage emits, so the
                    // next run continues from there even if a later step fails.
                    prefs.putLong("lastUpdatedTimeChDict", it.first)
                    updateCount += it.second
                }, {
                    Timber.e(it)
                }, {
                    callBack(updateCount.toString())
                })
    }

    /**
     * handleCampaign reads this key with a default of true, so a dismissed key is never prompted
     * again, while a campaign with a new key is.
     */
    fun dismissCampaign(campaignKey: String) {
        prefs.putBoolean(campaignKey, false)
    }

    fun observeNoAdTime() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser = firebaseAuth.currentUser
        if (firebaseUser != null) {
            noAdTimeListener = FirebaseDatabase.getInstance().reference.child("/users/${firebaseUser.uid}/noAdTime").addValueEventListener(
                    object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            // If the read is cancelled, the screen shows ads.
                            view.showAdMode()
                            Timber.e(databaseError.toException())
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // The value is treated as an epoch-millisecond Long. While it is
                                // in the future ads are hidden; once it has passed, or when it is
                                // absent, the ads manager decides.
                                if (dataSnapshot.value as Long > System.currentTimeMillis()) {
                                    view.showNoAdMode()
                                } else {
                                    checkAdStatus()
                                }
                            } else {
                                checkAdStatus()
                            }
                        }
                    })
        }
        // A signed-out user gets no listener, and the ads manager decides at once.
        if (firebaseUser == null) {
            checkAdStatus()
        }
    }

    fun fetchRemoteConfig() {
        // The argument is the cache expiration in seconds, so values fetched within the last hour
        // are reused. The listener keeps a reference to this presenter until the fetch completes.
        firebaseRemoteConfig.fetch(3600).addOnCompleteListener(RemoteConfigFetchListener(firebaseRemoteConfig, this))
    }

    private fun checkAdStatus() {
        if (adsManager.shouldShowAds()) {
            view.showAdMode()
        } else {
            view.showNoAdMode()
        }
    }

    private fun handleCampaign(campaign: String) {
        if (!campaign.isBlank()) {
            val campaignJson = JSONObject(campaign)
            val currentMillis = System.currentTimeMillis()
            val key = campaignJson.optString("key", "")
            if (!key.isBlank()) {
                val startTime = campaignJson.optLong("startTime", 0)
                val endTime = campaignJson.optLong("endTime", 0)
                // Both ends of the window are inclusive. For start 1000, end 2000 and now 1500,
                // the campaign is active. A missing endTime defaults to 0 and makes the campaign
                // inactive at any current time.
                val hasCampaign = startTime <= currentMillis && endTime >= currentMillis
                view.setCampaignActive(hasCampaign)
                // A prompt needs at least three app opens, a key not yet dismissed, and an active
                // window. The campaign flag is set on the view whatever the open count.
                if (prefs.getInt("open_app_times") >= 3) {
                    val shouldPromptCampaignForThisKey = prefs.getBoolean(key, true)
                    if (shouldPromptCampaignForThisKey && hasCampaign) {
                        view.showCampaignPrompt()
                        loadCampaign()
                    }
                }
            }
        }
    }

    private fun autoUpdateDictionary() {
        // check available to auto update dictionary
        val currentTime = System.currentTimeMillis()
        // 24*60*60*1000 is 86,400,000 ms. If the last stored run was at 0 and now is 90,000,000,
        // the update is allowed; at 80,000,000 it is skipped.
        val isAllowedAutoUpdateDictionary = currentTime - prefs.getLong("auto_update_dictionary_time") > 24 * 60 * 60 * 1000
        if (!isAllowedAutoUpdateDictionary) {
            Timber.d("Skip auto update words")
            return
        } else if (!view.canAutoUpdate()) {
            return
        }

        var updateCount = 0
        val startTimeDict = prefs.getLong("lastUpdatedTimeDict")
        // Turned off while the two-stage update runs and turned back on when it ends or fails.
        view.setAutoUpdateEnabled(false)
        // update the first dictionary, then the second one, summing the updated words
        dictionaryManager.updateDictionary(startTimeDict)
                .flatMap { pair ->
                    prefs.putLong("lastUpdatedTimeDict", pair.first)
                    updateCount += pair.second
                    val startTimeChDict = prefs.getLong("lastUpdatedTimeChDict")
                    dictionaryManager.updateChDictionary(startTimeChDict)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    prefs.putLong("lastUpdatedTimeChDict", it.first)
                    updateCount += it.second
                    // The count is shown only when at least one word changed across both
                    // dictionaries.
                    if (updateCount > 0) view.showUpdatedCount(updateCount.toString())
                    Timber.d("Auto update $updateCount words")
                }, {
                    Timber.e(it)
                    view.setAutoUpdateEnabled(true)
                }, {
                    Timber.d("Auto updated")
                    view.setAutoUpdateEnabled(true)
                    // Set only in the completion handler, so the next automatic run is gated 24
                    // hours from here, and a failed run is tried again at the next start.
                    prefs.putLong("auto_update_dictionary_time", System.currentTimeMillis())
                })
    }

    /**
     * Bridges the remote config fetch result back to the presenter's private handleCampaign.
     */
    private class RemoteConfigFetchListener(
            private val remoteConfig: FirebaseRemoteConfig,
            private val presenter: MainPresenter
    ) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                // Fetched values reach getString only after activation. After a failed fetch, the
                // campaign is read from the values activated earlier.
                remoteConfig.activateFetched()
            }
            val campaign = remoteConfig.getString("campaign")
            // This is called on success and on failure alike, so the campaign state is refreshed
            // after every fetch attempt.
            presenter.handleCampaign(campaign)
        }
    }
}
