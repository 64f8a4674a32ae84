/*
 * Injects a HistoryFragment's analytics, ads and preferences dependencies. The three providers are
 * captured at construction or via create. Each injectMembers call queries them in turn and writes
 * the values into the fragment's fields. Nothing else is stored, so repeated calls simply fetch
 * again and overwrite.
 */
package tiny.biscuit.assistant2.ui.history;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class HistoryFragmentInjector implements MembersInjector<HistoryFragment> {
  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<AdsManager> adsManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  public HistoryFragmentInjector(Provider<EventTracker> eventTrackerProvider, Provider<AdsManager> adsManagerProvider, Provider<Preferences> preferencesProvider) {  
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert adsManagerProvider != null;
    this.adsManagerProvider = adsManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<HistoryFragment> create(Provider<EventTracker> eventTrackerProvider, Provider<AdsManager> adsManagerProvider, Provider<Preferences> preferencesProvider) {  
      return new HistoryFragmentInjector(eventTrackerProvider, adsManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(HistoryFragment instance) {  
    // The null check comes first so no provider is queried for a missing target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.trackingManager = eventTrackerProvider.get();
    instance.adsManager = adsManagerProvider.get();
    // The Preferences value goes into the field prefs; because the assignment is direct, that
    // field must be visible to this class.
    instance.prefs = preferencesProvider.get();
  }
}
