// Stand-in for the Presage ad SDK: starts or resolves the intents an ad's MRAID commands ask for.
package io.presage.mraid

import android.app.Activity
import android.content.Intent
import android.net.Uri

object IntentLauncher {
    fun openUrl(activity: Activity, url: String?) {
        if (url != null) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun startIntent(activity: Activity, intentUri: String?) {
        if (intentUri != null) activity.startActivity(Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME))
    }

    fun canResolveIntent(activity: Activity, intentUri: String?): Boolean =
        intentUri != null &&
            activity.packageManager.resolveActivity(Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME), 0) != null
}
