package tiny.biscuit.assistant2.billing

object BillingConstants {
    /** The one-time products that remove ads, offered in the remove-ads list. */
    val IN_APP_SKUS = arrayOf("no_ad", "no_ad_300", "no_ad_500", "no_ad_900")
}
