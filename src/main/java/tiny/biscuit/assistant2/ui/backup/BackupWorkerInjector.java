/*
 * Sets a BackupWorker's backupManager field from a single provider, which is fixed at construction
 * (directly or via create) and queried anew on every injectMembers call.
 */
package tiny.biscuit.assistant2.ui.backup;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.backup.BackupManager;

public final class BackupWorkerInjector implements MembersInjector<BackupWorker> {
  private final Provider<BackupManager> backupManagerProvider;

  public BackupWorkerInjector(Provider<BackupManager> backupManagerProvider) {  
    assert backupManagerProvider != null;
    this.backupManagerProvider = backupManagerProvider;
  }

  public static MembersInjector<BackupWorker> create(Provider<BackupManager> backupManagerProvider) {  
      return new BackupWorkerInjector(backupManagerProvider);
  }

  @Override
  public void injectMembers(BackupWorker instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() is made per call, so whether workers share one BackupManager depends on how
    // the provider is bound.
    instance.backupManager = backupManagerProvider.get();
  }
}
