/*
 * Dagger module that builds the app's shared services from the Application given to its
 * constructor. Dagger resolves each provider's parameters from the other providers here, whatever
 * their declaration order. For example, HistoryWordRepository is built from the WordSearchApi and
 * TagDao providers, and that DictionaryRepository then feeds AdsManagerImpl and
 * FirebaseSharingRepository. All providers except provideRemoteConfig are @Singleton, so each of
 * those objects is created once per component.
 */
package tiny.biscuit.assistant2

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.ads.AdsManagerImpl
import tiny.biscuit.assistant2.model.backup.BackupManager
import tiny.biscuit.assistant2.model.backup.BackupManagerImpl
import tiny.biscuit.assistant2.model.contribute.ContributeManager
import tiny.biscuit.assistant2.model.contribute.ContributeManagerImpl
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.analytics.FirebaseEventTracker
import tiny.biscuit.assistant2.model.news.LocalStore
import tiny.biscuit.assistant2.model.news.NewsRepositoryImpl
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.settings.PreferencesImpl
import tiny.biscuit.assistant2.model.sharing.ApiRepository
import tiny.biscuit.assistant2.model.sharing.FirebaseSharingRepository
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.model.user.UserManager
import tiny.biscuit.assistant2.model.user.UserManagerImpl

@Module
class AppModule(private val application: Application) {

    @Singleton
    @Provides
    fun providePreferences(): Preferences = PreferencesImpl(application)

    @Singleton
    @Provides
    fun providePronunciation(
            prefs: Preferences,
            remoteConfig: FirebaseRemoteConfig
    ): TtsController = TtsController(application, prefs, remoteConfig)

    @Singleton
    @Provides
    fun provideSettingsStore(prefs: Preferences): LocalStore = NewsRepositoryImpl(prefs)

    /**
     * The repository built here is the one injected into the ads and sharing providers below,
     * since all three share the same singleton binding.
     */
    @Singleton
    @Provides
    fun provideWordManager(
        dictionaryManager: WordSearchApi,
        tagManager: TagDao,
        prefs: Preferences
    ): DictionaryRepository = HistoryWordRepository(dictionaryManager, tagManager, prefs)

    @Singleton
    @Provides
    fun provideDatabase(): EventTracker = FirebaseEventTracker(application)

    @Singleton
    @Provides
    fun provideDictionaryManager(prefs: Preferences): WordSearchApi =
        RealmWordRepository(prefs)

    @Singleton
    @Provides
    fun provideTagManager(
        prefs: Preferences
    ): TagDao = TagDaoImpl(prefs)

    @Singleton
    @Provides
    fun provideCardManager(
        prefs: Preferences,
        wordManager: DictionaryRepository,
        remoteConfig: FirebaseRemoteConfig
    ): AdsManager =
        AdsManagerImpl(prefs, wordManager, remoteConfig)

    @Singleton
    @Provides
    fun provideBackupManager(
        prefs: Preferences
    ): BackupManager = BackupManagerImpl(prefs)

    @Provides
    fun provideRemoteConfig(): FirebaseRemoteConfig =
        FirebaseRemoteConfig.getInstance().also {
            val defaults = R.xml.remote_configs
            // setDefaultsAsync only starts a task, so values read before it completes may not
            // include these defaults yet.
            it.setDefaultsAsync(defaults)
        }

    @Singleton
    @Provides
    @Review
    fun provideTtsManagerForReview(
            prefs: Preferences,
            remoteConfig: FirebaseRemoteConfig
    ): TtsController = TtsController(application, prefs, remoteConfig)

    @Singleton
    @Provides
    fun provideContributeManager(): ContributeManager = ContributeManagerImpl()

    @Singleton
    @Provides
    fun provideUserManager(): UserManager = UserManagerImpl()

    @Singleton
    @Provides
    fun provideSharingRepository(
        tagManager: TagDao,
        wordManager: DictionaryRepository,
        prefs: Preferences
    ): ApiRepository = FirebaseSharingRepository(tagManager, wordManager, prefs)

}
