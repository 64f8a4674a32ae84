/*
 * Supplies the WordSearchApi built by the module from the current Preferences. The application
 * injector and the dictionary repository factory both take a WordSearchApi through a provider.
 * Since each get() here reaches the module again, sharing one instance rests on the component's
 * scoping.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideDictionaryManager(prefs) to the component. */
public final class WordSearchApiFactory implements Factory<WordSearchApi> {
  private final AppModule module;

  private final Provider<Preferences> prefsProvider;

  public WordSearchApiFactory(AppModule module, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  public static WordSearchApiFactory create(AppModule module, Provider<Preferences> prefsProvider) {
    return new WordSearchApiFactory(module, prefsProvider);
  }

  @Override
  public WordSearchApi get() {
    return module.provideDictionaryManager(prefsProvider.get());
  }
}
