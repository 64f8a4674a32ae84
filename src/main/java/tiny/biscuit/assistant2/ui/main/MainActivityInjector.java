/*
 * Equips a MainActivity with tracking, ads, text-to-speech, user and preferences objects. The five
 * providers are fixed when the injector is constructed or obtained from create. injectMembers
 * reads each one and assigns it to the activity. The injector keeps no per-activity state, so the
 * same instance can inject any number of activities.
 */
package tiny.biscuit.assistant2.ui.main;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.tts.TtsController;
import tiny.biscuit.assistant2.model.user.UserManager;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class MainActivityInjector implements MembersInjector<MainActivity> {
  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<AdsManager> adsManagerProvider;

  private final Provider<TtsController> ttsProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  public MainActivityInjector(Provider<EventTracker> eventTrackerProvider, Provider<AdsManager> adsManagerProvider, Provider<TtsController> ttsProvider, Provider<UserManager> userManagerProvider, Provider<Preferences> preferencesProvider) {  
    // Asserts take effect only with assertions enabled; otherwise a null provider passes here and
    // fails later at its get().
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert adsManagerProvider != null;
    this.adsManagerProvider = adsManagerProvider;
    assert ttsProvider != null;
    this.ttsProvider = ttsProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<EventTracker> eventTrackerProvider, Provider<AdsManager> adsManagerProvider, Provider<TtsController> ttsProvider, Provider<UserManager> userManagerProvider, Provider<Preferences> preferencesProvider) {  
      return new MainActivityInjector(eventTrackerProvider, adsManagerProvider, ttsProvider, userManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    // A null activity is refused before any provider's get() runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.trackingManager = eventTrackerProvider.get();
    instance.adsManager = adsManagerProvider.get();
    // The TtsController goes into ttsManager. Each get() happens at injection time, so an
    // exception from the userManager provider leaves trackingManager, adsManager and ttsManager
    // already set.
    instance.ttsManager = ttsProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.prefs = preferencesProvider.get();
  }
}
