/*
 * Fills a FlashCardReminderReceiver's prefs and wordManager fields from two providers. The
 * constructor guards each provider with assert. injectMembers refuses a null receiver before
 * asking either provider, then writes prefs first and wordManager second.
 */
package tiny.biscuit.assistant2.alarm;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Sets FlashCardReminderReceiver.prefs and wordManager from their providers; the fields are
 * assigned directly, so they must stay non-private.
 */
public final class FlashCardReminderReceiverInjector implements MembersInjector<FlashCardReminderReceiver> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  public FlashCardReminderReceiverInjector(Provider<Preferences> preferencesProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider) {
    // These asserts run only with assertions enabled. Otherwise a null provider is stored and
    // surfaces as a NullPointerException at the first injection.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
  }

  public static MembersInjector<FlashCardReminderReceiver> create(Provider<Preferences> preferencesProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider) {
      return new FlashCardReminderReceiverInjector(preferencesProvider, dictionaryRepositoryProvider);
  }

  @Override
  public void injectMembers(FlashCardReminderReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = preferencesProvider.get();
    // Each call asks both providers again, overwriting what an earlier injection set.
    instance.wordManager = dictionaryRepositoryProvider.get();
  }
}
