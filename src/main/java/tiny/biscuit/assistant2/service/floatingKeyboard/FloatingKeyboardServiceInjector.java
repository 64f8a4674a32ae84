/*
 * Injects three collaborators into FloatingKeyboardService: an EventTracker into trackingManager,
 * Preferences into prefs and a WordSearchApi into dictionaryManager. The providers are captured
 * once by create or the constructor and asked for a value each time injectMembers runs, so
 * repeated injection overwrites all three fields.
 */
package tiny.biscuit.assistant2.service.floatingKeyboard;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class FloatingKeyboardServiceInjector implements MembersInjector<FloatingKeyboardService> {
  private final Provider<EventTracker> repositoryProvider;
  private final Provider<Preferences> settingsProvider;
  private final Provider<WordSearchApi> dictionaryFileStoreProvider;

  /**
   * The constructor and create take the providers in the same order; only enabled assertions check
   * them for null.
   */
  public FloatingKeyboardServiceInjector(
      Provider<EventTracker> repositoryProvider,
      Provider<Preferences> settingsProvider,
      Provider<WordSearchApi> dictionaryFileStoreProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert dictionaryFileStoreProvider != null;
    this.dictionaryFileStoreProvider = dictionaryFileStoreProvider;
  }

  public static MembersInjector<FloatingKeyboardService> create(
      Provider<EventTracker> repositoryProvider,
      Provider<Preferences> settingsProvider,
      Provider<WordSearchApi> dictionaryFileStoreProvider) {
    return new FloatingKeyboardServiceInjector(repositoryProvider, settingsProvider, dictionaryFileStoreProvider);
  }

  @Override
  public void injectMembers(FloatingKeyboardService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in a fixed order: tracker, then preferences, then word search. A provider
    // that throws stops the rest.
    instance.trackingManager = repositoryProvider.get();
    instance.prefs = settingsProvider.get();
    instance.dictionaryManager = dictionaryFileStoreProvider.get();
  }
}
