/*
 * Gives a RestartBroadcastReceiver its Preferences: the provider passed to create is kept, and
 * each injectMembers call stores its current get() result in sharedPreference, replacing any
 * earlier value.
 */
package tiny.biscuit.assistant2.receiver;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class RestartReceiverInjector implements MembersInjector<RestartBroadcastReceiver> {
  private final Provider<Preferences> settingsProvider;

  public RestartReceiverInjector(Provider<Preferences> settingsProvider) {
    // The assert only fires with assertions enabled; otherwise a null provider is kept and fails
    // later at get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<RestartBroadcastReceiver> create(Provider<Preferences> settingsProvider) {
      return new RestartReceiverInjector(settingsProvider);
  }

  @Override
  public void injectMembers(RestartBroadcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreference = settingsProvider.get();
  }
}
