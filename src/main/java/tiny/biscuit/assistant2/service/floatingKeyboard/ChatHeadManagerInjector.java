/*
 * Writes the Preferences from its provider into ChatHeadManager's sharedPreferences field. The
 * constructor's assert checks the provider only when assertions are enabled. injectMembers throws
 * on a null target before asking the provider.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Sets ChatHeadManager's sharedPreferences field from the Preferences provider.
 */
public final class ChatHeadManagerInjector implements MembersInjector<ChatHeadManager> {
  private final Provider<Preferences> settingsProvider;

  public ChatHeadManagerInjector(Provider<Preferences> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ChatHeadManager> create(Provider<Preferences> settingsProvider) {
      return new ChatHeadManagerInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ChatHeadManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = settingsProvider.get();
  }
}
