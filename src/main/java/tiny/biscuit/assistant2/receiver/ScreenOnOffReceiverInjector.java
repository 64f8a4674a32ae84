/*
 * Wires Preferences into a ScreenOnOffBroadcastReceiver: the provider from create is stored once
 * and read on every injectMembers call, so injecting the same receiver twice overwrites prefs with
 * the latest value.
 */
package tiny.biscuit.assistant2.receiver;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Injects Preferences into ScreenOnOffBroadcastReceiver.prefs; the field must stay
 * package-visible for the assignment below.
 */
public final class ScreenOnOffReceiverInjector implements MembersInjector<ScreenOnOffBroadcastReceiver> {
  private final Provider<Preferences> settingsProvider;

  public ScreenOnOffReceiverInjector(Provider<Preferences> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ScreenOnOffBroadcastReceiver> create(Provider<Preferences> settingsProvider) {
      return new ScreenOnOffReceiverInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ScreenOnOffBroadcastReceiver instance) {
    // Checking null first keeps a null receiver from ever reaching settingsProvider.get().
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = settingsProvider.get();
  }
}
