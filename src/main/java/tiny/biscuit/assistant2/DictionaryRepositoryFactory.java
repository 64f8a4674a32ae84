/*
 * Builds the DictionaryRepository from a WordSearchApi, a TagDao and a Preferences, each pulled
 * from its own provider on every get() and handed to provideWordManager. Several factories and
 * injectors here take a Provider<DictionaryRepository>. If one is wired to this factory without a
 * scope, each of its get() calls reaches the module again.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Provides AppModule.provideWordManager(dictionaryManager, tagManager, prefs) to the component. */
public final class DictionaryRepositoryFactory implements Factory<DictionaryRepository> {
  private final AppModule module;

  private final Provider<WordSearchApi> dictionaryManagerProvider;

  private final Provider<TagDao> tagManagerProvider;

  private final Provider<Preferences> prefsProvider;

  public DictionaryRepositoryFactory(AppModule module, Provider<WordSearchApi> dictionaryManagerProvider, Provider<TagDao> tagManagerProvider, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.dictionaryManagerProvider = dictionaryManagerProvider;
    this.tagManagerProvider = tagManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static DictionaryRepositoryFactory create(AppModule module, Provider<WordSearchApi> dictionaryManagerProvider, Provider<TagDao> tagManagerProvider, Provider<Preferences> prefsProvider) {
    return new DictionaryRepositoryFactory(module, dictionaryManagerProvider, tagManagerProvider, prefsProvider);
  }

  @Override
  public DictionaryRepository get() {
    // The three providers are asked in parameter order, once per call.
    return module.provideWordManager(dictionaryManagerProvider.get(), tagManagerProvider.get(), prefsProvider.get());
  }
}
