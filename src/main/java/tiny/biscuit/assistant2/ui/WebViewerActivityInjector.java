/*
 * Supplies WebViewerActivity with four collaborators through providers captured once by create or
 * the constructor. Each injectMembers call asks every provider for a value in declaration order
 * and overwrites the matching field, so injecting twice replaces all four.
 */
package tiny.biscuit.assistant2.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.news.LocalStore;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Fills newsManager from LocalStore, sharedPreference from Preferences, wordManager from
 * DictionaryRepository and trackingManager from EventTracker on WebViewerActivity.
 */
public final class WebViewerActivityInjector implements MembersInjector<WebViewerActivity> {
  private final Provider<LocalStore> webPageLoaderProvider;
  private final Provider<Preferences> settingsProvider;
  private final Provider<DictionaryRepository> dictionaryManagerProvider;
  private final Provider<EventTracker> repositoryProvider;

  /**
   * Argument order is local store, settings, dictionary repository, tracker, the same as in create
   * and in the field list; each assert checks only when assertions are enabled.
   */
  public WebViewerActivityInjector(
      Provider<LocalStore> webPageLoaderProvider,
      Provider<Preferences> settingsProvider,
      Provider<DictionaryRepository> dictionaryManagerProvider,
      Provider<EventTracker> repositoryProvider) {
    assert webPageLoaderProvider != null;
    this.webPageLoaderProvider = webPageLoaderProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert dictionaryManagerProvider != null;
    this.dictionaryManagerProvider = dictionaryManagerProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<WebViewerActivity> create(
      Provider<LocalStore> webPageLoaderProvider,
      Provider<Preferences> settingsProvider,
      Provider<DictionaryRepository> dictionaryManagerProvider,
      Provider<EventTracker> repositoryProvider) {
    return new WebViewerActivityInjector(webPageLoaderProvider, settingsProvider, dictionaryManagerProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(WebViewerActivity instance) {
    // Null is rejected up front, so no provider is called for a missing activity.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The LocalStore provider feeds the field named newsManager; if any later provider throws, the
    // fields already assigned keep their new values.
    instance.newsManager = webPageLoaderProvider.get();
    instance.sharedPreference = settingsProvider.get();
    instance.wordManager = dictionaryManagerProvider.get();
    instance.trackingManager = repositoryProvider.get();
  }
}
