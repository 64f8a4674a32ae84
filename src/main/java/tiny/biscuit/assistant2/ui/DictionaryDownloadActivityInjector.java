/*
 * Prepares a DictionaryDownloadActivity by drawing on two providers kept since construction.
 * Create is a plain factory over the constructor, and this class sets neither field until
 * injectMembers runs.
 */
package tiny.biscuit.assistant2.ui;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Injects an EventTracker into trackingManager and the provider's FirebaseRemoteConfig into
 * firebaseRemoteConfig.
 */
public final class DictionaryDownloadActivityInjector implements MembersInjector<DictionaryDownloadActivity> {
  private final Provider<EventTracker> repositoryProvider;
  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public DictionaryDownloadActivityInjector(
      Provider<EventTracker> repositoryProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    // When assertions are off, a null remote-config provider passes here and only fails at get()
    // during injection.
    assert remoteConfigProvider != null;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static MembersInjector<DictionaryDownloadActivity> create(
      Provider<EventTracker> repositoryProvider, Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new DictionaryDownloadActivityInjector(repositoryProvider, remoteConfigProvider);
  }

  @Override
  public void injectMembers(DictionaryDownloadActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The tracker is assigned first, so a throwing remote-config provider still leaves
    // trackingManager filled.
    instance.trackingManager = repositoryProvider.get();
    instance.firebaseRemoteConfig = remoteConfigProvider.get();
  }
}
