package tiny.biscuit.assistant2.service.floatingKeyboard;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Targets ChatHeadManager, not a type matching this class name, and sets its sharedPreferences
 * field from the Preferences provider.
 */
public final class FloatingKeyboardHostInjector implements MembersInjector<ChatHeadManager> {
  private final Provider<Preferences> settingsProvider;

  public FloatingKeyboardHostInjector(Provider<Preferences> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ChatHeadManager> create(Provider<Preferences> settingsProvider) {
      return new FloatingKeyboardHostInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ChatHeadManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = settingsProvider.get();
  }
}
