package tiny.biscuit.assistant2.ui.word.edit;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Fills the wordManager and sharedPreferences fields of an EditWordFragment; both providers
 * must be passed in that order.
 */
public final class EditWordFragmentInjector implements MembersInjector<EditWordFragment> {
  private final Provider<DictionaryRepository> wordDatabaseProvider;
  private final Provider<Preferences> preferenceStoreProvider;

  public EditWordFragmentInjector(
      Provider<DictionaryRepository> wordDatabaseProvider,
      Provider<Preferences> preferenceStoreProvider) {
    assert wordDatabaseProvider != null;
    this.wordDatabaseProvider = wordDatabaseProvider;
    assert preferenceStoreProvider != null;
    this.preferenceStoreProvider = preferenceStoreProvider;
  }

  public static MembersInjector<EditWordFragment> create(
      Provider<DictionaryRepository> wordDatabaseProvider,
      Provider<Preferences> preferenceStoreProvider) {
    return new EditWordFragmentInjector(wordDatabaseProvider, preferenceStoreProvider);
  }

  @Override
  public void injectMembers(EditWordFragment instance) {
    // Null is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again; if the repository provider throws, sharedPreferences is
    // left unset.
    instance.wordManager = wordDatabaseProvider.get();
    instance.sharedPreferences = preferenceStoreProvider.get();
  }
}
