/*
 * Declares what this view offers: a dictionary download prompt or ready notice, campaign display
 * and state, ad or no-ad mode, finishing, and auto-update queries and counts.
 */
package tiny.biscuit.assistant2.ui.main

import tiny.biscuit.assistant2.base.BaseView

interface MainView : BaseView {
    fun showDownloadDictionary()

    fun finish()

    fun showDictionaryReady()

    fun showCampaign(title: String, description: String, positiveButtonText: String, negativeButtonText: String, link: String, key: String)

    fun showAdMode()

    fun showNoAdMode()

    fun setCampaignActive(active: Boolean)

    fun showCampaignPrompt()

    fun canAutoUpdate(): Boolean

    fun setAutoUpdateEnabled(enabled: Boolean)

    fun showUpdatedCount(count: String)
}
