/*
 * Forwards each string that page JavaScript passes to callback into valueCallback.
 */
package tiny.biscuit.assistant2.ui.word

import android.webkit.JavascriptInterface

class JsCallbackBridge(private val valueCallback: (String) -> Unit) {

    @JavascriptInterface
    fun callback(value: String) {
        valueCallback(value)
    }

}
