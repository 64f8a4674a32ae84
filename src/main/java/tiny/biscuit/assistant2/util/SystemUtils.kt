/*
 * Collects device helpers: a version report for diagnostics, a summary of enabled floating
 * features, and overlay, night mode and activity liveness checks, several of which depend on the
 * running API level.
 */
package tiny.biscuit.assistant2.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences

object SystemUtils {
    fun getDeviceInfo(context: Context): String {
        // trimIndent strips the shared indentation and the blank first and last lines, so the text
        // starts with the dashed separator.
        return """
            -----------------------------------
            SDK: ${Build.VERSION.SDK_INT}
            Device: ${Build.MODEL}
            Version: ${getAppVersionName(context)}
        """.trimIndent()
    }

    private fun getAppVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun getFloatingSettingsSummary(context: Context, prefs: Preferences): String {

        val floatingElementList = ArrayList<String>()

        // Example: with both flags true, on API 29 only the keyboard title is listed, while on API
        // 28 both titles are joined by a comma.
        if(prefs.getBoolean("setting.floating.keyboard")) floatingElementList.add(context.
            getString(R.string.settings_keyboard_floating_title))

        if(Build.VERSION.SDK_INT<=28) {  //仅限 Android 9 及以下
            if(prefs.getBoolean("setting.floating.word.card")) floatingElementList.add(context.
                getString(R.string.settings_copy_floating_running))
        }


        return floatingElementList.joinToString(",") //表中元素拼接成以逗号分隔的字符串
    }


    fun canDrawOverlays(context: Context): Boolean {
        // Before API 23 overlay permission is granted at install, so true is returned.
        return if(Build.VERSION.SDK_INT>=23) Settings.canDrawOverlays(context)
        else true
    }

    /**
     * Only an explicit MODE_NIGHT_YES counts, so follow-system or auto modes return false.
     */
    fun isNightMode(): Boolean = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES

    fun isActivityDead(activity: Activity?): Boolean {
        return activity == null ||
                activity.isFinishing ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
    }
}
