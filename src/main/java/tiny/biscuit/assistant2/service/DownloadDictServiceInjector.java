/*
 * Supplies DownloadDictService with Preferences and a WordSearchApi, held as providers and read on
 * each injectMembers call; the WordSearchApi value lands in the field named dictionaryManager.
 */
package tiny.biscuit.assistant2.service;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class DownloadDictServiceInjector implements MembersInjector<DownloadDictService> {
  private final Provider<Preferences> settingsProvider;
  private final Provider<WordSearchApi> dictionaryFileStoreProvider;

  /**
   * Parameter order is settings, then word search, matching create; the distinct Provider types
   * make a swapped call fail to compile.
   */
  public DownloadDictServiceInjector(
      Provider<Preferences> settingsProvider, Provider<WordSearchApi> dictionaryFileStoreProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert dictionaryFileStoreProvider != null;
    this.dictionaryFileStoreProvider = dictionaryFileStoreProvider;
  }

  public static MembersInjector<DownloadDictService> create(
      Provider<Preferences> settingsProvider, Provider<WordSearchApi> dictionaryFileStoreProvider) {
    return new DownloadDictServiceInjector(settingsProvider, dictionaryFileStoreProvider);
  }

  @Override
  public void injectMembers(DownloadDictService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreference = settingsProvider.get();
    // Runs only after sharedPreference is set, so a throwing WordSearchApi provider leaves the
    // service half injected.
    instance.dictionaryManager = dictionaryFileStoreProvider.get();
  }
}
