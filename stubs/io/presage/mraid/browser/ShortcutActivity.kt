// Stand-in for the Presage ad SDK: the shortcut screen; no home-screen shortcut is made for an ad.
package io.presage.mraid.browser

import android.app.Activity

class ShortcutActivity : Activity() {
    companion object {
        fun createShortcut(activity: Activity, name: String, icon: String, id: String, json: String) {}
    }
}
