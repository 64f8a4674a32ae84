/*
 * Supplies a BackupManager to the dependency graph. get() fetches the current Preferences from its
 * provider and passes it to the module. This class caches nothing, so each call reaches the module
 * again.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.backup.BackupManager;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideBackupManager(prefs) to the component. */
public final class BackupManagerFactory implements Factory<BackupManager> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  public BackupManagerFactory(AppModule module, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  public static BackupManagerFactory create(AppModule module, Provider<Preferences> prefsProvider) {
    return new BackupManagerFactory(module, prefsProvider);
  }

  @Override
  public BackupManager get() {
    return module.provideBackupManager(prefsProvider.get());
  }
}
