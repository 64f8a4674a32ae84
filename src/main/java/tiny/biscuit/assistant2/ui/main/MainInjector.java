/*
 * Injects a MainPresenter with preferences, ads, word search, dictionary repository and Firebase
 * Remote Config instances. Providers for all five are captured at construction or through create.
 * injectMembers checks the target, then fetches from each provider in field order and writes the
 * results straight into the presenter's fields. Repeated calls fetch again and overwrite, with no
 * caching here.
 */
package tiny.biscuit.assistant2.ui.main;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;

public final class MainInjector implements MembersInjector<MainPresenter> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<AdsManager> adsManagerProvider;

  private final Provider<WordSearchApi> wordSearchApiProvider;

  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  /**
   * Written with its fully qualified type name rather than an import; the presenter's
   * firebaseRemoteConfig field receives its value.
   */
  private final Provider<com.google.firebase.remoteconfig.FirebaseRemoteConfig> remoteConfigProvider;

  public MainInjector(Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider, Provider<WordSearchApi> wordSearchApiProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<com.google.firebase.remoteconfig.FirebaseRemoteConfig> remoteConfigProvider) {  
    // With assertions disabled these checks do nothing, and a null provider is only noticed when
    // injectMembers calls get() on it.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert adsManagerProvider != null;
    this.adsManagerProvider = adsManagerProvider;
    assert wordSearchApiProvider != null;
    this.wordSearchApiProvider = wordSearchApiProvider;
    assert dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    assert remoteConfigProvider != null;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<MainPresenter> create(Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider, Provider<WordSearchApi> wordSearchApiProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<com.google.firebase.remoteconfig.FirebaseRemoteConfig> remoteConfigProvider) {  
      return new MainInjector(preferencesProvider, adsManagerProvider, wordSearchApiProvider, dictionaryRepositoryProvider, remoteConfigProvider);
  }

  @Override
  public void injectMembers(MainPresenter instance) {  
    // Checking first matters: without it, Java would evaluate preferencesProvider.get() before the
    // assignment to a null target threw.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = preferencesProvider.get();
    instance.adsManager = adsManagerProvider.get();
    // The WordSearchApi is assigned to dictionaryManager, while the DictionaryRepository goes to
    // dictionaryRepository on the next line.
    instance.dictionaryManager = wordSearchApiProvider.get();
    instance.dictionaryRepository = dictionaryRepositoryProvider.get();
    instance.firebaseRemoteConfig = remoteConfigProvider.get();
  }
}
