/*
 * Fills the dependency fields of a BackupActivity from five javax.inject providers, through
 * Dagger's MembersInjector contract. The providers are captured once, either by the constructor or
 * by the static create factory. Each injectMembers call then asks every provider for a value and
 * writes it straight into the activity's fields. Apart from the providers nothing is stored, so
 * one injector can serve many activities.
 */
package tiny.biscuit.assistant2.ui.backup;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.backup.BackupManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.ads.AdsManager;

public final class BackupActivityInjector implements MembersInjector<BackupActivity> {
  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<BackupManager> backupManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<AdsManager> adsManagerProvider;

  public BackupActivityInjector(Provider<EventTracker> eventTrackerProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<BackupManager> backupManagerProvider, Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored here
    // and only shows up as a NullPointerException when injectMembers calls get() on it.
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    assert backupManagerProvider != null;
    this.backupManagerProvider = backupManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert adsManagerProvider != null;
    this.adsManagerProvider = adsManagerProvider;
  }

  public static MembersInjector<BackupActivity> create(Provider<EventTracker> eventTrackerProvider, Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<BackupManager> backupManagerProvider, Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider) {  
      return new BackupActivityInjector(eventTrackerProvider, dictionaryRepositoryProvider, backupManagerProvider, preferencesProvider, adsManagerProvider);
  }

  @Override
  public void injectMembers(BackupActivity instance) {  
    // A null target fails fast here, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in this order, so if one get() throws, the earlier fields stay set and
    // the later ones stay unset. Because the activity's fields are assigned directly, they can't
    // be private.
    instance.trackingManager = eventTrackerProvider.get();
    // The DictionaryRepository goes into wordManager and, two lines down, the Preferences into
    // dataManager; trackingManager above holds the EventTracker.
    instance.wordManager = dictionaryRepositoryProvider.get();
    instance.backupManager = backupManagerProvider.get();
    instance.dataManager = preferencesProvider.get();
    instance.adsManager = adsManagerProvider.get();
  }
}
