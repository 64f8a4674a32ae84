/*
 * Supplies a TagDao built by the module from the current Preferences, asking the provider and the
 * module on every get(). The dictionary repository and sharing repository factories both take a
 * TagDao as input.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideTagManager(prefs) to the component. */
public final class TagDaoFactory implements Factory<TagDao> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  public TagDaoFactory(AppModule module, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  public static TagDaoFactory create(AppModule module, Provider<Preferences> prefsProvider) {
    return new TagDaoFactory(module, prefsProvider);
  }

  @Override
  public TagDao get() {
    return module.provideTagManager(prefsProvider.get());
  }
}
