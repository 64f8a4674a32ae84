package tiny.biscuit.assistant2.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import java.util.Calendar

/**
 * Posts the daily practice reminder at the saved hour and minute, then arms the next day's alarm.
 */
class PracticeReminderReceiver : BroadcastReceiver() {

    @Inject
    lateinit var prefs: Preferences

    override fun onReceive(context: Context, intent: Intent?) {
        ProjectApplication.appComponent.inject(this)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, "graspABC_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.practice_reminder))
            .setContentText(context.getString(R.string.time_to_practice))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(19322, builder.build())

        setAlarm(context, prefs.getInt("practice_reminder_hour", 22), prefs.getInt("practice_reminder_minute", 0))
    }

    /**
     * Fires at the next hour:minute to come: today if it is still ahead, else tomorrow.
     */
    fun setAlarm(context: Context, hour: Int, minute: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent(context))
    }

    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent(context))
    }

    private fun alarmIntent(context: Context) = PendingIntent.getBroadcast(context, 0,
        Intent(context, PracticeReminderReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
}
