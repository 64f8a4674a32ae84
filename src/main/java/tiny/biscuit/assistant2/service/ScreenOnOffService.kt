/*
 * Runs a foreground service that listens for screen-on and screen-off broadcasts, and its
 * companion launcher starts or stops it only below Android M. onCreate registers
 * ScreenOnOffBroadcastReceiver for both actions and onDestroy unregisters it, so the receiver
 * lives exactly as long as the service. Each start command builds an ongoing notification titled
 * with the floating settings summary, and tapping it opens the search settings screen.
 */
package tiny.biscuit.assistant2.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.receiver.ScreenOnOffBroadcastReceiver
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity
import tiny.biscuit.assistant2.util.SystemUtils

class ScreenOnOffService : Service() {
    @Inject
    lateinit var prefs: Preferences

    private lateinit var receiver: ScreenOnOffBroadcastReceiver

    init {
        // Injection runs in the constructor, before onCreate, so prefs is already set when
        // onStartCommand reads the settings summary.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate() {
        super.onCreate()
        receiver = ScreenOnOffBroadcastReceiver()
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // Screen on and off broadcasts are received only while this dynamic registration is
        // active.
        registerReceiver(receiver, filter)
    }

    /**
     * The request code is the current time cut down to Int, so it varies between starts.
     * FLAG_IMMUTABLE prevents the PendingIntent from being modified when it is sent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int)
            = NotificationCompat.Builder(this, "graspABC_channel")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(SystemUtils.getFloatingSettingsSummary(this, prefs))
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(PendingIntent.getActivity(this, System.currentTimeMillis().toInt(),
                    Intent(this, SearchSettingsActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
            .also {
                // Every start posts under the same id, 3212, so the existing foreground
                // notification is replaced rather than a new one added.
                startForeground(3212, it.build())
            }
            .let {
                // The builder is dropped here, and the start mode returned by the base Service is
                // passed back.
                super.onStartCommand(intent, flags, startId)
            }

    override fun onDestroy() {
        super.onDestroy()
        // receiver is always initialized here, because onCreate runs before onDestroy.
        unregisterReceiver(receiver)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    // Only needed before Android M
    companion object ScreenOnOffLauncher {
        fun start(context: Context) {
            // On M and later this call does nothing, so no service or receiver is started through
            // this launcher.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val intent = Intent(context, ScreenOnOffService::class.java)
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            // This uses the same version check, so on M and later an instance started elsewhere is
            // not stopped by this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.stopService(Intent(context, ScreenOnOffService::class.java))
            }
        }
    }
}
