/*
 * Injects the two dependencies ClipBoardService reads: an EventTracker into trackingManager and
 * Preferences into sharedPreference. Both providers are fixed at construction and queried on each
 * injectMembers call.
 */
package tiny.biscuit.assistant2.service;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class ClipBoardServiceInjector implements MembersInjector<ClipBoardService> {
  private final Provider<EventTracker> repositoryProvider;
  private final Provider<Preferences> settingsProvider;

  public ClipBoardServiceInjector(Provider<EventTracker> repositoryProvider, Provider<Preferences> settingsProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    // Each assert guards only when assertions are enabled; otherwise a null provider fails on the
    // first injection.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ClipBoardService> create(Provider<EventTracker> repositoryProvider, Provider<Preferences> settingsProvider) {
    return new ClipBoardServiceInjector(repositoryProvider, settingsProvider);
  }

  @Override
  public void injectMembers(ClipBoardService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The tracker is assigned before the preferences; if its provider throws, sharedPreference is
    // left as it was.
    instance.trackingManager = repositoryProvider.get();
    instance.sharedPreference = settingsProvider.get();
  }
}
