/*
 * Supplies a LocalStore to the dependency graph. get() reads the current Preferences from its
 * provider and passes it to provideSettingsStore, keeping nothing between calls.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.news.LocalStore;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideSettingsStore(prefs) to the component. */
public final class LocalStoreFactory implements Factory<LocalStore> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  public LocalStoreFactory(AppModule module, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  public static LocalStoreFactory create(AppModule module, Provider<Preferences> prefsProvider) {
    return new LocalStoreFactory(module, prefsProvider);
  }

  @Override
  public LocalStore get() {
    // Calling get() twice calls the module twice; any sharing rests on the component's scoping.
    return module.provideSettingsStore(prefsProvider.get());
  }
}
