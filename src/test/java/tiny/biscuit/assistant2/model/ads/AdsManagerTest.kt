package tiny.biscuit.assistant2.model.ads

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
    private lateinit var ads: AdsManagerImpl

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val remoteConfig = FirebaseRemoteConfig.getInstance().also { it.setDefaultsAsync(R.xml.remote_configs) }
        val tags = TagDaoImpl(prefs)
        ads = AdsManagerImpl(prefs, HistoryWordRepository(RealmWordRepository(prefs), tags, prefs), remoteConfig)
    }

    private fun addHistory(vararg words: String) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r -> words.forEach { r.copyToRealm(Topic().apply { name = it }) } }
    }

    @Test
    fun interstitialIsDueAfterOpensOrTimeOnceTheHistoryIsLongEnough() {
        addHistory(*Array(20) { "w$it" })
        repeat(4) { ads.incrementOpenAppCount() }
        assertFalse(ads.shouldShowHomeScreenAd())
        ads.incrementOpenAppCount()
        assertFalse(ads.shouldShowHomeScreenAd())
        addHistory("one more")
        assertTrue(ads.shouldShowHomeScreenAd())

        val start = System.currentTimeMillis()
        ads.scheduleNextHomeScreenAd()
        assertFalse(ads.shouldShowHomeScreenAd())
        val next = prefs.getLong("next_show_home_screen_ad_time")
        assertTrue(next - start in 24 * 3_600_000L..24 * 3_600_000L + 5_000)
        prefs.putLong("next_show_home_screen_ad_time", start - 1)
        assertTrue(ads.shouldShowHomeScreenAd())
    }

    @Test
    fun premiumAndRewardShowNoAds() {
        addHistory(*Array(21) { "w$it" })
        repeat(5) { ads.incrementOpenAppCount() }
        assertTrue(ads.shouldShowAds())

        val start = System.currentTimeMillis()
        ads.extendNoAdReward()
        val until = prefs.getLong("local_no_ad_reward_until_time")
        assertTrue(until - start in 30_000_000L..30_005_000L)
        assertTrue(ads.isNoAdRewardActive())
        assertFalse(ads.shouldShowAds())
        assertFalse(ads.shouldShowHomeScreenAd())
        prefs.putLong("local_no_ad_reward_until_time", start + 90_000_000L)
        ads.extendNoAdReward()
        assertEquals(start + 90_000_000L, prefs.getLong("local_no_ad_reward_until_time"))
        ads.reduceNoAdReward()
        assertTrue(prefs.getLong("local_no_ad_reward_until_time") <= System.currentTimeMillis() + 30_000_000L)
        prefs.putLong("local_no_ad_reward_until_time", start - 1)
        assertTrue(ads.shouldShowHomeScreenAd())

        ads.extendNoAdReward()
        ads.setPremium(true)
        assertTrue(ads.isPremium())
        assertFalse(ads.shouldShowAds())
        ads.setPremium(false)
        assertFalse(ads.isNoAdRewardActive())
        assertTrue(ads.shouldShowAds())
    }
}
