/*
 * Injects OnBoardingActivity with Preferences into prefs and an EventTracker into trackingManager;
 * both providers come in through create and are read again on every injectMembers call.
 */
package tiny.biscuit.assistant2.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class OnBoardingActivityInjector implements MembersInjector<OnBoardingActivity> {
  private final Provider<Preferences> settingsProvider;
  private final Provider<EventTracker> repositoryProvider;

  /**
   * Settings come first here, unlike the tracker-first order of the other injectors, so callers
   * must pass arguments in this order; the distinct types make a swap a compile error.
   */
  public OnBoardingActivityInjector(
      Provider<Preferences> settingsProvider, Provider<EventTracker> repositoryProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<OnBoardingActivity> create(
      Provider<Preferences> settingsProvider, Provider<EventTracker> repositoryProvider) {
    return new OnBoardingActivityInjector(settingsProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(OnBoardingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = settingsProvider.get();
    instance.trackingManager = repositoryProvider.get();
  }
}
