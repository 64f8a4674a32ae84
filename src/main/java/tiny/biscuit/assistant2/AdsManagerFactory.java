/*
 * Builds an AdsManager on demand for the dependency graph. get() pulls a Preferences, a
 * DictionaryRepository and a FirebaseRemoteConfig from its three providers and hands them to the
 * module method named in the class comment. Nothing is cached here, so each get() reaches the
 * module again; whether callers share one instance depends on how the component wraps this
 * factory.
 */
package tiny.biscuit.assistant2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideCardManager(prefs, wordManager, remoteConfig) to the component. */
public final class AdsManagerFactory implements Factory<AdsManager> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  private final Provider<DictionaryRepository> wordManagerProvider;

  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public AdsManagerFactory(AppModule module, Provider<Preferences> prefsProvider, Provider<DictionaryRepository> wordManagerProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.wordManagerProvider = wordManagerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static AdsManagerFactory create(AppModule module, Provider<Preferences> prefsProvider, Provider<DictionaryRepository> wordManagerProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new AdsManagerFactory(module, prefsProvider, wordManagerProvider, remoteConfigProvider);
  }

  @Override
  public AdsManager get() {
    // On every call, each provider is asked once, in parameter order.
    return module.provideCardManager(prefsProvider.get(), wordManagerProvider.get(), remoteConfigProvider.get());
  }
}
