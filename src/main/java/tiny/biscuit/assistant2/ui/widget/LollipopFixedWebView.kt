/*
 * Builds the WebView on a context made from a blank Configuration when running on API 21 or 22,
 * and on the given context on every other version.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * It is a workaround for android 5.x
 */
class LollipopFixedWebView(context: Context, attr: AttributeSet?) : WebView(createFixedContext(context), attr) {

    companion object {

        /**
         * Lives in the companion object because it runs inside the superclass constructor call,
         * before any instance exists.
         */
        fun createFixedContext(context: Context): Context {
            return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP until Build.VERSION_CODES.M) {
                val emptyConfiguration = Configuration()
                context.createConfigurationContext(emptyConfiguration)
            } else {
                context
            }
        }
    }

}
