/*
 * Supplies the Preferences that many factories and injectors here take through a Provider,
 * delegating each get() to the module's no-argument method.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.providePreferences() to the component. */
public final class PreferencesFactory implements Factory<Preferences> {
  private final AppModule module;

  public PreferencesFactory(AppModule module) {
    this.module = module;
  }

  public static PreferencesFactory create(AppModule module) {
    return new PreferencesFactory(module);
  }

  @Override
  public Preferences get() {
    return module.providePreferences();
  }
}
