/*
 * Posts a flash-card notification for a word taken from the dictionary repository, then re-arms
 * its own alarm, so a chain of one-shot exact alarms acts as a repeating reminder. Tapping the
 * notification opens MainActivity with the word passed as extras. scheduleAlarm and cancelAlarm
 * build the same broadcast PendingIntent, so cancelAlarm removes whatever alarm scheduleAlarm last
 * set. Neither of them touches the injected fields.
 */
package tiny.biscuit.assistant2.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.legacy.content.WakefulBroadcastReceiver
import javax.inject.Inject
import org.json.JSONObject
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.main.MainActivity
import java.util.Calendar

class FlashCardReminderReceiver : WakefulBroadcastReceiver() {
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var wordManager: DictionaryRepository

    /**
     * Injection happens on delivery, so instances created with FlashCardReminderReceiver() only to
     * schedule or cancel the alarm don't need appComponent.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        ProjectApplication.appComponent.inject(this)
        // A missing key becomes null rather than a default id, so getWordText can tell "no tag
        // chosen" apart from any stored tag id.
        val tagId = if (prefs.contains("flash_card_tag_id")) {
            prefs.getLong("flash_card_tag_id")
        } else {
            null
        }
        // When no word comes back, no notification is posted, but the alarm below is still
        // re-armed.
        wordManager.getWordText(tagId)?.let { word ->
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("search_from_notification", true)
                putExtra("search_word", word)
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so the tap always opens the latest word.
            val contentIntent = PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val wordRecord = wordManager.searchWord(word)
            // A word with no stored record gets an empty explanation.
            val explanation = if (wordRecord == null) {
                ""
            } else {
                formatExplanation(wordRecord.chExplain)
            }
            val builder = NotificationCompat.Builder(
                context,
                "graspABC_channel"
            )
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(word)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
            // The explanation is computed either way but only shown when this setting is on, and
            // it defaults to off.
            if (prefs.getBoolean("setting.flash.card.explanation", false)) {
                builder.setContentText(explanation).setStyle(
                    NotificationCompat.BigTextStyle().bigText(explanation)
                )
            }
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id makes each reminder replace the previous notification instead of
            // stacking.
            manager.notify(19321, builder.build())
        }

        // Reschedule the alarm for repeat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only needed from KitKat on, where scheduleAlarm sets a one-shot exact alarm; on
            // older versions setRepeating already repeats.
            scheduleAlarm(context, prefs.getInt("setting.flash.card.period", 1800))
        }
    }


    /**
     * Expects a JSON object mapping each attribute to an array of strings. For
     * {"n":["a","b"],"v":["c"]}, the first key appends " n: " then "a;b", and the second appends "
     * v: c", giving " n: a;b v: c" in the order keys() yields. Any exception discards even text
     * already built and returns "".
     */
    private fun formatExplanation(explain: String?): String {
        var explanation = ""
        try {
            val array = JSONObject(explain)
            val keys = array.keys()
            while (keys.hasNext()) {
                val attr = keys.next()
                explanation += " $attr: "
                val itemArray = array.getJSONArray(attr)
                val items = ArrayList<String>()
                for (i in 0 until itemArray.length()) {
                    val item = itemArray.getString(i)
                    items.add(item)
                }
                explanation += items.joinToString(";")
            }
        } catch (e: Exception) {
            Timber.e(e)
            explanation = ""
        }

        return explanation
    }

    /**
     * Example: period 1800 sets the alarm for now plus 30 minutes. The repeat interval period *
     * 1000 is computed as an Int, so it is exact only for periods up to 2,147,483 seconds.
     */
    fun scheduleAlarm(context: Context, period: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context,
            FlashCardReminderReceiver::class.java)
        // Same intent, request code 0 and the same flags match any earlier PendingIntent, so this alarm
        // replaces the previous one.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.SECOND, period)
        // setExact fires once, so repetition relies on onReceive calling this again. Below KitKat,
        // setRepeating uses the same period converted to milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //(API 19 with setExact())
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,  pendingIntent)
        } else {
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                (period * 1000).toLong(), pendingIntent
            )
        }
    }

    /**
     * Rebuilds the PendingIntent exactly as scheduleAlarm does, so it matches and cancels that
     * alarm. This works from a freshly constructed instance.
     */
    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context,
            FlashCardReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
    }
}
