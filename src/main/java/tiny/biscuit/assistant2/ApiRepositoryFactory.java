/*
 * Builds an ApiRepository for the dependency graph. It takes a TagDao, a DictionaryRepository and
 * a Preferences from its providers and passes them to the module's sharing-repository method. Each
 * get() asks every provider and the module afresh, and no instance is kept here.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;

/** Provides AppModule.provideSharingRepository(tagManager, wordManager, prefs) to the component. */
public final class ApiRepositoryFactory implements Factory<ApiRepository> {
  private final AppModule module;

  private final Provider<TagDao> tagManagerProvider;

  private final Provider<DictionaryRepository> wordManagerProvider;

  private final Provider<Preferences> prefsProvider;

  public ApiRepositoryFactory(AppModule module, Provider<TagDao> tagManagerProvider, Provider<DictionaryRepository> wordManagerProvider, Provider<Preferences> prefsProvider) {
    this.module = module;
    this.tagManagerProvider = tagManagerProvider;
    this.wordManagerProvider = wordManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static ApiRepositoryFactory create(AppModule module, Provider<TagDao> tagManagerProvider, Provider<DictionaryRepository> wordManagerProvider, Provider<Preferences> prefsProvider) {
    return new ApiRepositoryFactory(module, tagManagerProvider, wordManagerProvider, prefsProvider);
  }

  @Override
  public ApiRepository get() {
    // The module, not this class, decides what happens to the three inputs; this line only fetches
    // them from their providers, in the order the method takes them.
    return module.provideSharingRepository(tagManagerProvider.get(), wordManagerProvider.get(), prefsProvider.get());
  }
}
