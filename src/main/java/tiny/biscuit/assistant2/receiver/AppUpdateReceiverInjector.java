/*
 * Fills an AppUpdateBroadcastReceiver's sharedPreference field from a Provider of Preferences. The
 * constructor, or create, wraps the provider, and each injectMembers call asks it for a value and
 * assigns that value directly, so the field cannot be private.
 */
package tiny.biscuit.assistant2.receiver;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class AppUpdateReceiverInjector implements MembersInjector<AppUpdateBroadcastReceiver> {
  private final Provider<Preferences> settingsProvider;

  public AppUpdateReceiverInjector(Provider<Preferences> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AppUpdateBroadcastReceiver> create(Provider<Preferences> settingsProvider) {
      return new AppUpdateReceiverInjector(settingsProvider);
  }

  @Override
  public void injectMembers(AppUpdateBroadcastReceiver instance) {
    // A null receiver is rejected before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreference = settingsProvider.get();
  }
}
