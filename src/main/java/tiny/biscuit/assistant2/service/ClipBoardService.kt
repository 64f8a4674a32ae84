/*
 * Runs as a foreground service that watches the system clipboard and, when plain or HTML text is
 * copied, strips it to a limited character set and opens FloatingCardService with the result. The
 * listener is attached in onCreate and removed in onDestroy, and each start command posts the
 * foreground notification built from the floating-settings summary. Injection happens in the
 * constructor, so the tracker and preferences are set before onCreate.
 */
package tiny.biscuit.assistant2.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import javax.inject.Inject
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity
import tiny.biscuit.assistant2.util.SystemUtils

class ClipBoardService : Service(), ClipboardManager.OnPrimaryClipChangedListener {
    companion object {
        fun start(context: Context) {
            // Starts only on API levels up to P: from O through P it must go foreground, below O a
            // plain start is enough, and on newer levels the call does nothing.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(Intent(context, ClipBoardService::class.java))
                } else {
                    context.startService(Intent(context, ClipBoardService::class.java))
                }
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ClipBoardService::class.java))
        }
    }

    @Inject lateinit var trackingManager: EventTracker
    @Inject lateinit var sharedPreference: Preferences

    init {
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * Lazy because getSystemService needs the service's base context, which is not attached yet
     * while fields are first initialized.
     */
    private val clipboardManager: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreate() {
        super.onCreate()
        clipboardManager.addPrimaryClipChangedListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must call startForeground, so a blank
        // settings summary still gets a plain notification.
        startForeground(3212, buildNotification() ?: NotificationCompat.Builder(this, "graspABC_channel")
            .setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).build())
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        clipboardManager.removePrimaryClipChangedListener(this)
        // Leaves the notification posted after the service stops
        buildNotification()?.let {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(3212, it)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onPrimaryClipChanged() {
        val desc = clipboardManager.primaryClipDescription
        // Ignores clips with no description or with a type other than plain text or HTML.
        if (desc != null &&
            clipboardManager.hasPrimaryClip() &&
            (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
        ) {
            try {
                // Only the first clip item is read; a missing item or text becomes an empty
                // string, which the blank check then drops.
                val copy = clipboardManager.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
                // Keep only ASCII letters, digits and basic punctuation
                val item = copy.replace("[^A-Za-z0-9,\\-'\".() ]".toRegex(), "")
                // For example, "héllo, world!" becomes "hllo, world", which is not blank, so the
                // event is logged and the card opens; a copy made only of characters outside the
                // kept set becomes empty and is ignored.
                if (item.isNotBlank()) {
                    trackingManager.logEvent("search_from_copy_text")
                    FloatingCardService.start(this, item)
                }
            } catch (ex: Exception) {
                // Any failure while reading or forwarding the clip is only logged, so the listener
                // keeps running.
                Timber.e(ex)
            }
        }
    }

    /**
     * Shared by onStartCommand and onDestroy, which both post under id 3212, so the one
     * notification is replaced rather than duplicated; its title is the settings summary and a tap
     * opens SearchSettingsActivity.
     */
    private fun buildNotification(): Notification? {
        val message = SystemUtils.getFloatingSettingsSummary(this, sharedPreference)
        // With no summary to show, this returns null and onDestroy posts nothing.
        return if (message.isNotBlank()) {
            NotificationCompat.Builder(this, "graspABC_channel")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(
                    PendingIntent.getActivity(this,
                        System.currentTimeMillis().toInt(),
                        Intent(this, SearchSettingsActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                )
                .build()
        } else {
            null
        }
    }
}
