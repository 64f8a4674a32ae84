/*
 * Fills a SearchPresenter's fields from four providers captured in the constructor, which create
 * wraps. Injection is a single pass: check the target for null, then call get on the
 * WordSearchApi, DictionaryRepository, Preferences and AdsManager providers in that order. Each
 * result is stored directly into the presenter, so the presenter's fields must be accessible from
 * this package.
 */
package tiny.biscuit.assistant2.ui.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Injects a SearchPresenter with four dependencies: dictionaryManager, wordManager, prefs and
 * adsManager.
 */
public final class SearchPresenterInjector implements MembersInjector<SearchPresenter> {

    /**
     * Yields the WordSearchApi stored as dictionaryManager; progressProvider yields wordManager
     * and searchHistoryProvider yields adsManager.
     */
    private final Provider<WordSearchApi> resultProvider;
    private final Provider<DictionaryRepository> progressProvider;
    private final Provider<Preferences> preferenceProvider;
    private final Provider<AdsManager> searchHistoryProvider;

    public SearchPresenterInjector(Provider<WordSearchApi> resultProvider,
                                         Provider<DictionaryRepository> progressProvider,
                                         Provider<Preferences> preferenceProvider,
                                         Provider<AdsManager> searchHistoryProvider) {
        // The constructor checks rely on Java assertions, which are off unless enabled, so passing
        // a null provider normally succeeds here.
        assert resultProvider != null;
        this.resultProvider = resultProvider;
        assert progressProvider != null;
        this.progressProvider = progressProvider;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
        assert searchHistoryProvider != null;
        this.searchHistoryProvider = searchHistoryProvider;
    }

    public static MembersInjector<SearchPresenter> create(Provider<WordSearchApi> resultProvider,
                                                          Provider<DictionaryRepository> progressProvider,
                                                          Provider<Preferences> preferenceProvider,
                                                          Provider<AdsManager> searchHistoryProvider) {
        return new SearchPresenterInjector(resultProvider, progressProvider, preferenceProvider, searchHistoryProvider);
    }

    @Override
    public void injectMembers(SearchPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each get happens on every injection. If one throws, fields set before it keep their new
        // values and later ones keep their old ones.
        instance.dictionaryManager = resultProvider.get();
        instance.wordManager = progressProvider.get();
        instance.prefs = preferenceProvider.get();
        instance.adsManager = searchHistoryProvider.get();
    }
}
