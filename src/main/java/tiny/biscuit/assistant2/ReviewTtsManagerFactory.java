/*
 * Supplies the TtsController that the module builds for review screens from the current
 * Preferences and FirebaseRemoteConfig. It yields the same type as TtsManagerFactory, so the
 * component can keep the two bindings apart only by a qualifier such as Review. Each get() asks
 * both providers and the module anew.
 */
package tiny.biscuit.assistant2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.tts.TtsController;

/** Provides AppModule.provideTtsManagerForReview(prefs, remoteConfig) to the component. */
public final class ReviewTtsManagerFactory implements Factory<TtsController> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public ReviewTtsManagerFactory(AppModule module, Provider<Preferences> prefsProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static ReviewTtsManagerFactory create(AppModule module, Provider<Preferences> prefsProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new ReviewTtsManagerFactory(module, prefsProvider, remoteConfigProvider);
  }

  @Override
  public TtsController get() {
    return module.provideTtsManagerForReview(prefsProvider.get(), remoteConfigProvider.get());
  }
}
