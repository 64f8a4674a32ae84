package io.presage.mraid

import android.app.Activity
import android.webkit.WebView

import io.presage.common.network.models.Ad
import io.presage.common.util.StringDecoder
import io.presage.mraid.browser.ShortcutActivity

import org.json.JSONObject

class MraidCommandHandler private constructor(private val activity: Activity, private val callbacks: MraidCallbacks, private val navigator: IntentLauncher) : UrlHandler {
    override fun handleUrl(url: String, webView: WebView, ad: Ad): Boolean {
        if (url.toLowerCase().startsWith("http://ogymraid")) {
            StringDecoder.decode(url)
            dispatchCommand(url, ad)
            return true
        }

        return false
    }

    /**
     * The public constructor supplies the IntentLauncher object as the navigator.
     */
    constructor(activity: Activity, callbacks: MraidCallbacks) : this(activity, callbacks, IntentLauncher) {}

    private fun dispatchCommand(url: String, ad: Ad) {
        val args = mutableMapOf<String, String>()

        var json: JSONObject
        var command: String
        // A parse failure reports an empty command name and stops, so nothing is routed.
        try {
            // the encoded command JSON starts at a fixed offset of the URL
            json = JSONObject(StringDecoder.decode(url.substring(19)))
            command = json.optString("method", "")
        } catch (e: Exception) {
            callbacks.onCommandFailed("", "")

            return
        }

        try {
            // optString yields "" when the key is absent.
            val callbackId = json.optString("callbackId")
            args.put("callbackId", callbackId)

            // Entries are copied only when args is a JSON object, and each value is flattened to a
            // string. An args key named "callbackId" overwrites the value stored above.
            val jsonParams = json.opt("args")
            if (jsonParams != null && jsonParams is JSONObject) {
                val keys = jsonParams.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val `val` = jsonParams.optString(key, "")
                    args.put(key, `val`)
                }
            }

            // A missing args value becomes the text "null" here, not an empty string.
            routeCommand(command, args, "$jsonParams", ad)
        } catch (e: Exception) {
            callbacks.onCommandFailed(command, "")
        }

    }

    private fun routeCommand(command: String, args: Map<String, String>, jsonArgs: String, ad: Ad) {
        // Unknown method names are ignored silently, and "unload" and "close" take the same path.
        when (command) {
            "ogyCreateShortcut" -> createShortcut(args, jsonArgs)
            "ogyResolveIntent" -> resolveIntent(args)
            "unload", "close" -> close()
            "open" -> openUrl(args)
            "ogyStartIntent" -> startIntent(args)
            "useCustomClose" -> applyCustomClose(args)
            "ogyOnAdEvent" -> onAdEvent(ad)
        }
    }


    private fun applyCustomClose(args: Map<String, String>) {
        // A missing value counts as "false" and shows the close button; any value other than
        // exactly "true" or "false" changes nothing.
        val `val` = args["useCustomClose"] ?: "false"

        if (activity !is MraidAdActivity) {
            return
        }

        if (`val` == "false") {
            activity.showCloseButton()
        } else if (`val` == "true") {
            activity.hideCloseButton()
        }
    }


    private fun close() {
        // The order is: notify the callbacks, let MraidAdActivity queue its next ad, then finish.
        callbacks.onClose()

        if (activity is MraidAdActivity) {
            activity.showNextAd()
        }

        activity.finish()
    }


    private fun openUrl(args: Map<String, String?>) {
        IntentLauncher.openUrl(activity, args["url"])
    }


    private fun startIntent(args: Map<String, String?>) {
        IntentLauncher.startIntent(activity, args["intentUri"])
        // The reply is the literal text "{isStarted: true}" once startIntent returns.
        callbacks.sendCallback(args["callbackId"].toString(), "{isStarted: true}")

        if (activity is ShortcutActivity) {
            activity.finish()
        }
    }


    private fun resolveIntent(args: Map<String, String?>) {
        if (IntentLauncher.canResolveIntent(activity, args["intentUri"])) {
            callbacks.sendCallback(args["callbackId"].toString(), "{isResolved: true}")
        } else {
            callbacks.sendCallback(args["callbackId"].toString(), "{isResolved: false}")
        }
    }


    private fun createShortcut(args: Map<String, String>, jsonArgs: String) {
        // toString turns a missing key into "null", so only a name or icon that is present but
        // empty stops here.
        if (jsonArgs.isEmpty() || args["name"].toString().isEmpty() || args["icon"].toString().isEmpty()) {
            return
        }

        ShortcutActivity.Companion.createShortcut(activity, args["name"].toString(), args["icon"].toString(), args["id"].toString(), jsonArgs)
    }


    private fun onAdEvent(ad: Ad) {
        val eventDispatcher = EventDispatcher.Companion

        // The event carries only the ad's id and ad unit id.
        var adEvent = AdEvent(ad.id, ad.adUnitId)

        eventDispatcher.dispatch(adEvent)
    }

    companion object
}
