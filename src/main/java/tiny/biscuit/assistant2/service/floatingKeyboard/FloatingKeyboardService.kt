/*
 * Runs a foreground service that keeps a floating chat head on screen. Tapping the head puts a
 * full-screen, dimmed search widget over other apps and opens the soft keyboard. Typed text is
 * looked up on an IO thread against English prefix matches, Chinese prefix matches and custom
 * words, and the merged list is sent back to the widget on the main thread. Choosing a result
 * starts FloatingCardService and dismisses the overlay, which brings the chat head back. A flag in
 * the companion records whether the head was docked; onStartCommand and buildNotification read it
 * to decide whether to hide the head and whether the notification offers a restore action.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.app.NotificationCompat
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.receiver.NotificationReceiver
import tiny.biscuit.assistant2.service.FloatingCardService
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity
import tiny.biscuit.assistant2.ui.widget.FloatingSearchWidget
import tiny.biscuit.assistant2.util.WordJsonParser

class FloatingKeyboardService : Service() {
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var dictionaryManager: WordSearchApi
    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Lazy so getSystemService runs only after the Service has its Context attached; a plain field
     * initializer would run before that.
     */
    private val windowManagerLazy = lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    private val inputMethodManagerLazy = lazy {
        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    }
    /**
     * Built once in init and reused every time addSearchView attaches the widget.
     */
    private val layoutParams: WindowManager.LayoutParams
    private lateinit var searchView: FloatingSearchWidget
    private lateinit var chatHeadManager: ChatHeadManager
    /**
     * Holds the lookup for the latest text; each text change and each dismiss unsubscribes it, so
     * results for older text are dropped.
     */
    private var subscription : Subscription? = null

    companion object {
        /**
         * Lives in the companion, so its value outlives a single service instance across stop and
         * start; the dock callback sets it to true.
         */
        private var floatingVisible = false
        fun setFloatingVisible(visible: Boolean) {
            floatingVisible = visible
        }

        fun isFloatingVisible() = floatingVisible

        /**
         * On O and later a service started this way must call startForeground soon after;
         * onStartCommand does so on both branches.
         */
        fun start(context: Context) {
            val intent = Intent(context, FloatingKeyboardService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, FloatingKeyboardService::class.java))
        }
    }

    init {
        layoutParams = WindowManager.LayoutParams()
        layoutParams.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            // From O onward, overlay windows must use TYPE_APPLICATION_OVERLAY instead of
            // TYPE_PHONE.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            }
            // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it,
            // and FLAG_DIM_BEHIND with dimAmount 0.5 darkens what lies behind it by half.
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            format = PixelFormat.RGBA_8888
            gravity = Gravity.CENTER
            dimAmount = 0.5f
        }
    }

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // Must run before the callbacks below can read prefs, dictionaryManager or
        // trackingManager.
        ProjectApplication.appComponent.inject(this)

        chatHeadManager = ChatHeadManager(this).apply {
            // Logs the tap, hides the head and shows the search overlay in its place.
            onTapCallback = {
                trackingManager.logEvent("search_from_floating_widget")
                this.hide()
                showSearchViewInternal()
            }
            // The chat head was moved into the background; offer a notification action to bring it back
            onDockedCallback = {
                this.hide()
                setFloatingVisible(true)
                startForeground(3212, buildNotification(true, buildNotificationText()))
            }
        }

        searchView = FloatingSearchWidget(this).apply {
            // Selects the widget's text, opens the card for the chosen item, then closes the
            // overlay and shows the head again.
            onItemClickListener = {
                this.selectSearchText()
                FloatingCardService.start(this@FloatingKeyboardService, it, true)
                dismissSearchView()
            }
            onBackClickListener = {
                dismissSearchView()
            }
            onContainerClickListener = {
                dismissSearchView()
            }
            // Each change cancels the previous lookup before starting a new one for the current
            // text.
            onTextChangedListener = {
                subscription?.unsubscribe()

                // Debounced lookup of English words and Chinese matches for the typed text
                subscription = Observable
                        .just(it)
                        .debounce(300L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .map {
                            val keyword: String = it

                            // Blank or whitespace-only text gives an empty list, which clears the
                            // widget's results.
                            if (keyword.isBlank()) {
                                return@map emptyList<Pair<String, String>>()
                            } else {
                                // English prefix matches are paired with explanations parsed for
                                // the chosen language, and Chinese prefix matches are then
                                // appended with an empty explanation.
                                val words = dictionaryManager.searchByStartWith(keyword).map {
                                    it.first to WordJsonParser.parseExplainList(getLanguage(), it.second)
                                }.toMutableList().apply {
                                    addAll(dictionaryManager.searchByChStartWith(keyword).map {
                                        it.chWord to ""
                                    })
                                }

                                // A custom word goes to the front only if no entry already has
                                // that word. For example, a custom "apple" is skipped when the
                                // dictionary returned "apple".
                                dictionaryManager.searchCustomWords(keyword).forEach {
                                    if (words.none { word -> word.first == it.first }) {
                                        words.add(0, it)
                                    }
                                }

                                // sortedBy is stable, so ties in length keep their order and
                                // custom words stay ahead of dictionary words of the same length.
                                // For example, "app", "apple", "ap" becomes "ap", "app", "apple".
                                return@map words.sortedBy { it.first.length }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ setWords(it) }, ThrowableLogger)
            }
        }
    }

    /**
     * With permission, it shows the head, goes foreground, and hides the head at once if it was
     * docked earlier. Without permission, it turns the floating keyboard setting off and goes
     * foreground with a notification asking for the permission.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (hasOverlayPermission()) {
            chatHeadManager.show()
            startForeground(3212, buildNotification(false, buildNotificationText()))

            if (isFloatingVisible()) {
                chatHeadManager.hide()
            }
        } else {
            prefs.putBoolean("setting.floating.keyboard", false)
            startForeground(3212, buildPermissionNotification())
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Before M, apps get the overlay permission at install, so no runtime check is needed.
     */
    private fun hasOverlayPermission() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.canDrawOverlays(this)
    } else {
        true
    }

    private fun getLanguage() = prefs.getString("language_settings", "zh_TW")

    /**
     * Joined with a comma. On P or earlier with the word card setting on, this gives two titles,
     * such as "A,B".
     */
    private fun buildNotificationText() = mutableListOf<String>().apply {
        add(getString(R.string.settings_keyboard_floating_title))

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && prefs.getBoolean("setting.floating.word.card")) {
            add(getString(R.string.settings_copy_floating_running))
        }
    }.joinToString(",")

    /**
     * Using the current time as the request code keeps each PendingIntent distinct, and
     * FLAG_IMMUTABLE is required when targeting newer Android versions.
     */
    private fun buildNotification(enableGoingBackground: Boolean, text: String): Notification {
        val builder = NotificationCompat
                .Builder(this, "graspABC_channel")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(text)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(
                        this,
                        System.currentTimeMillis().toInt(),
                        Intent(this, SearchSettingsActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE))

        // Gets the lowest priority only when the head is neither docking now nor docked earlier.
        // Otherwise it gets the highest priority and an action that broadcasts to
        // NotificationReceiver.
        if (enableGoingBackground == false && isFloatingVisible() == false) {
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MAX)

            val action = PendingIntent.getBroadcast(
                    this,
                    System.currentTimeMillis().toInt(),
                    Intent(this, NotificationReceiver::class.java),
                    PendingIntent.FLAG_IMMUTABLE
            )

            builder.addAction(0, getString(R.string.show_floating_keyboard), action)
        }

        return builder.build()
    }

    /**
     * Shown when the overlay permission is missing; tapping it opens SearchSettingsActivity.
     */
    private fun buildPermissionNotification(): Notification {
        return NotificationCompat
                .Builder(this, "graspABC_channel")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.overlay_permission_from_notification))
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(
                        this,
                        System.currentTimeMillis().toInt(),
                        Intent(this, SearchSettingsActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE))
                .build()
    }

    /**
     * Cancels the lookup first so no late result reaches a removed widget. It then detaches the
     * window, hides the keyboard and restores the head.
     */
    private fun dismissSearchView() {
        subscription?.unsubscribe()
        removeSearchView()
        searchView.hideKeyboard(getInputMethodManager())
        chatHeadManager.show()
    }

    /**
     * Removing before adding leaves at most one attached copy and reapplies layoutParams. The
     * keyboard is requested only once the widget is attached.
     */
    private fun showSearchViewInternal() {
        removeSearchView()
        addSearchView()
        searchView.showKeyboard(getInputMethodManager())
    }

    /**
     * WindowManager throws if a view that is already attached is added again, so the parent check
     * guards against it.
     */
    private fun addSearchView() {
        if (searchView.parent == null) {
            getWindowManager().addView(searchView, layoutParams)
        }
    }

    /**
     * removeViewImmediate throws for a view that is not attached, and it detaches synchronously,
     * so addSearchView can re-add the widget right after.
     */
    private fun removeSearchView() {
        if (searchView.parent != null) {
            getWindowManager().removeViewImmediate(searchView)
        }
    }

    /**
     * Hides the head. On P or earlier with the word card setting on, it posts a notification under
     * the same id 3212, so a notice stays after the foreground one goes.
     */
    override fun onDestroy() {
        super.onDestroy()

        chatHeadManager.hide()

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && prefs.getBoolean("setting.floating.word.card")) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(3212, buildNotification(false, getString(R.string.settings_copy_floating_running)))
        }
    }

    private fun getWindowManager() = windowManagerLazy.value

    private fun getInputMethodManager() = inputMethodManagerLazy.value
}
