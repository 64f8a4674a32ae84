/*
 * Writes the Preferences from its provider into a PracticeReminderReceiver's prefs field. That
 * lateinit field must be set before onReceive reads the reminder time. The constructor's assert
 * checks the provider only when assertions are enabled.
 */
package tiny.biscuit.assistant2.alarm;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Sets PracticeReminderReceiver.prefs from the Preferences provider; the field is assigned
 * directly, so it must stay non-private.
 */
public final class PracticeReminderReceiverInjector implements MembersInjector<PracticeReminderReceiver> {
  private final Provider<Preferences> preferencesProvider;

  public PracticeReminderReceiverInjector(Provider<Preferences> preferencesProvider) {
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<PracticeReminderReceiver> create(Provider<Preferences> preferencesProvider) {
      return new PracticeReminderReceiverInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(PracticeReminderReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again.
    instance.prefs = preferencesProvider.get();
  }
}
