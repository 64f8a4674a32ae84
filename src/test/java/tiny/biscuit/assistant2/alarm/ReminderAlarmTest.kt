package tiny.biscuit.assistant2.alarm

import android.app.AlarmManager
import android.content.Context
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {
    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun assertBroadcastTo(receiver: Class<*>) {
        val operation = shadowOf(alarms.scheduledAlarms.single().operation)
        assertTrue(operation.isBroadcastIntent)
        assertEquals(receiver.name, operation.savedIntent.component!!.className)
    }

    @Test
    fun flashCardAlarmFiresAfterThePeriodAndIsCancelled() {
        val receiver = FlashCardReminderReceiver()
        val before = System.currentTimeMillis()
        receiver.scheduleAlarm(context, 1800)
        val after = System.currentTimeMillis()

        val at = alarms.scheduledAlarms.single().triggerAtTime
        assertTrue(at in before + 1_800_000..after + 1_800_000)
        assertBroadcastTo(FlashCardReminderReceiver::class.java)

        receiver.cancelAlarm(context)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun practiceAlarmFiresAtTheNextSavedTimeAndIsCancelled() {
        val receiver = PracticeReminderReceiver()
        val now = System.currentTimeMillis()
        receiver.setAlarm(context, 7, 30)

        val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        assertTrue(at.timeInMillis in now + 1..now + 24 * 3600_000L)
        assertBroadcastTo(PracticeReminderReceiver::class.java)

        receiver.cancelAlarm(context)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
