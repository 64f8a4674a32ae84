/*
 * Sets up process-wide state in onCreate: it stores the context, starts Firebase and Realm, and
 * builds the Dagger component into the companion. It then plants a logging tree, registers the
 * notification channel and seeds first-launch preferences. The order matters, because the
 * preference steps read prefs, which only the inject call in initDagger assigns.
 */
package tiny.biscuit.assistant2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.realm.AppRealmMigration
import tiny.biscuit.assistant2.realm.MainModule

class ProjectApplication : MultiDexApplication() {

    companion object {
        lateinit var appComponent: AppComponent
        lateinit var appContext: Context
    }

    @Inject
    lateinit var repository: WordSearchApi

    @Inject
    lateinit var prefs: Preferences

    override fun onCreate() {
        super.onCreate()
        appContext = this
        FirebaseApp.initializeApp(this)

        // setDefaultLanguage, applyDayNightMode and setFreeTrialDeadline must stay after
        // initDagger, because reading the lateinit prefs any earlier throws.
        initRealm()
        initDagger()
        initLogging()
        createNotificationChannel()
        setDefaultLanguage()
        applyDayNightMode()
        setFreeTrialDeadline()
    }

    private fun applyDayNightMode() {
        // Falls back to MODE_NIGHT_NO, the light theme, when the key was never stored.
        val mode = prefs.getInt("day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    private fun initDagger() {
        appComponent = AppComponent2.builder()
                .appModule(AppModule(this))
                .build()
        appComponent.inject(this)
    }

    private fun initRealm() {
        Realm.init(this)
        // If the stored database has a schema version lower than 9, Realm runs AppRealmMigration
        // before opening it.
        val config = RealmConfiguration.Builder()
                .schemaVersion(9)
                .migration(AppRealmMigration())
                .modules(MainModule())
                .build()
        Realm.setDefaultConfiguration(config)
    }

    private fun setDefaultLanguage() {
        if (!prefs.contains("language_settings")) { // If the language is not configured, set it to default
            // Only the zh language with country CN maps to zh_CN; every other locale, for example
            // en-US or zh-HK, gets zh_TW.
            if (Locale.getDefault().language == "zh" && Locale.getDefault().country == "CN") {
                prefs.putString("language_settings", "zh_CN")
            } else {
                prefs.putString("language_settings",
                        "zh_TW")
            }
        }
    }

    private fun initLogging() {

        if (BuildConfig.FLAVOR.contentEquals("production")) {
            Timber.plant(CrashlyticsTree())
        } else {
            Timber.plant(LineNumberTagger())
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = this.getString(R.string.app_name)
            val description = this.getString(R.string.notification)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("graspABC_channel", name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = this.getSystemService(
                    NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun setFreeTrialDeadline() {
        if (!prefs.contains("practice_free_trial_deadline")) {
            val cal = Calendar.getInstance()
            // Written only once. A first launch stores the current time plus seven calendar days
            // in epoch milliseconds, and later launches keep that value because the key then
            // exists.
            cal.add(Calendar.DAY_OF_MONTH, 7)
            prefs.putLong("practice_free_trial_deadline", cal.timeInMillis)
        }
    }

    class LineNumberTagger : Timber.DebugTree() {
        override fun createStackElementTag(element: StackTraceElement): String {
            return super.createStackElementTag(element) + ":" + element.lineNumber
        }
    }

}
