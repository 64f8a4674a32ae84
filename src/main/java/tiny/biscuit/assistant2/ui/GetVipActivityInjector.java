/*
 * Builds a member injector for GetVIPActivity from three providers, which are stored at
 * construction and each read once per injectMembers call. Create simply forwards its arguments to
 * the constructor in the same order.
 */
package tiny.biscuit.assistant2.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Sets three fields on GetVIPActivity: trackingManager receives the EventTracker, adsManager the
 * AdsManager, and prefs the Preferences.
 */
public final class GetVipActivityInjector implements MembersInjector<GetVIPActivity> {
  private final Provider<EventTracker> repositoryProvider;
  private final Provider<AdsManager> vipManagerProvider;
  private final Provider<Preferences> settingsProvider;

  /**
   * Parameter order is tracker, ads manager, settings; the three Provider types differ, so a
   * swapped argument does not compile.
   */
  public GetVipActivityInjector(
      Provider<EventTracker> repositoryProvider,
      Provider<AdsManager> vipManagerProvider,
      Provider<Preferences> settingsProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert vipManagerProvider != null;
    this.vipManagerProvider = vipManagerProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<GetVIPActivity> create(
      Provider<EventTracker> repositoryProvider,
      Provider<AdsManager> vipManagerProvider,
      Provider<Preferences> settingsProvider) {
    return new GetVipActivityInjector(repositoryProvider, vipManagerProvider, settingsProvider);
  }

  @Override
  public void injectMembers(GetVIPActivity instance) {
    if (instance == null) {
      // Thrown before any provider is asked, so a null activity triggers no get() calls.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.trackingManager = repositoryProvider.get();
    instance.adsManager = vipManagerProvider.get();
    // Preferences are assigned last, after trackingManager and adsManager, so an exception from
    // either earlier provider leaves prefs unset.
    instance.prefs = settingsProvider.get();
  }
}
