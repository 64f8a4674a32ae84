/*
 * Hands a ScreenOnOffService its Preferences: create stores the provider, and every injectMembers
 * call assigns its get() result to prefs.
 */
package tiny.biscuit.assistant2.service;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class ScreenOnOffServiceInjector implements MembersInjector<ScreenOnOffService> {
  private final Provider<Preferences> settingsProvider;

  public ScreenOnOffServiceInjector(Provider<Preferences> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ScreenOnOffService> create(Provider<Preferences> settingsProvider) {
      return new ScreenOnOffServiceInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ScreenOnOffService instance) {
    // Rejects null with a NullPointerException before any provider call, rather than failing on
    // the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = settingsProvider.get();
  }
}
