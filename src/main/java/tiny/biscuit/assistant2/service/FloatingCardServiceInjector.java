/*
 * Prepares a FloatingCardService with four collaborators: Preferences, a DictionaryRepository, a
 * TagDao and a TtsController. The providers enter through create, which only forwards them to the
 * constructor. Later, injectMembers reads each one and assigns the results to prefs, wordManager,
 * tagManager and ttsManager.
 */
package tiny.biscuit.assistant2.service;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.tts.TtsController;

public final class FloatingCardServiceInjector implements MembersInjector<FloatingCardService> {
  private final Provider<Preferences> settingsProvider;
  private final Provider<DictionaryRepository> dictionaryManagerProvider;
  private final Provider<TagDao> cardManagerProvider;
  private final Provider<TtsController> ttsEngineProvider;

  /**
   * Arguments keep the same order as create and as the assignments below; each assert is checked
   * only when assertions are enabled.
   */
  public FloatingCardServiceInjector(
      Provider<Preferences> settingsProvider,
      Provider<DictionaryRepository> dictionaryManagerProvider,
      Provider<TagDao> cardManagerProvider,
      Provider<TtsController> ttsEngineProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert dictionaryManagerProvider != null;
    this.dictionaryManagerProvider = dictionaryManagerProvider;
    assert cardManagerProvider != null;
    this.cardManagerProvider = cardManagerProvider;
    assert ttsEngineProvider != null;
    this.ttsEngineProvider = ttsEngineProvider;
  }

  public static MembersInjector<FloatingCardService> create(
      Provider<Preferences> settingsProvider,
      Provider<DictionaryRepository> dictionaryManagerProvider,
      Provider<TagDao> cardManagerProvider,
      Provider<TtsController> ttsEngineProvider) {
    return new FloatingCardServiceInjector(settingsProvider, dictionaryManagerProvider, cardManagerProvider, ttsEngineProvider);
  }

  @Override
  public void injectMembers(FloatingCardService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run top to bottom, so if a provider throws midway, the earlier fields are set
    // and the later ones keep their previous values.
    instance.prefs = settingsProvider.get();
    instance.wordManager = dictionaryManagerProvider.get();
    // The TagDao provider feeds the field named tagManager.
    instance.tagManager = cardManagerProvider.get();
    instance.ttsManager = ttsEngineProvider.get();
  }
}
