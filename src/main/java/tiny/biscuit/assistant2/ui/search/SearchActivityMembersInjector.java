/*
 * Sets a SearchActivity's tracking and ads dependencies by calling get on two providers stored at
 * construction. The create method and the constructor are interchangeable ways to build it.
 */
package tiny.biscuit.assistant2.ui.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Injects a SearchActivity's trackingManager and adsManager from an EventTracker and an
 * AdsManager provider.
 */
public final class SearchActivityMembersInjector implements MembersInjector<SearchActivity> {

    /**
     * Provides the EventTracker, while searchHistoryProvider provides the AdsManager.
     */
    private final Provider<EventTracker> wordRepository;
    private final Provider<AdsManager> searchHistoryProvider;

    public SearchActivityMembersInjector(Provider<EventTracker> wordRepository, Provider<AdsManager> searchHistoryProvider) {
        assert wordRepository != null;
        this.wordRepository = wordRepository;
        assert searchHistoryProvider != null;
        this.searchHistoryProvider = searchHistoryProvider;
    }

    public static MembersInjector<SearchActivity> create(Provider<EventTracker> wordRepository, Provider<AdsManager> searchHistoryProvider) {
        return new SearchActivityMembersInjector(wordRepository, searchHistoryProvider);
    }

    @Override
    public void injectMembers(SearchActivity instance) {
        // A null activity throws immediately with this message, before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // One get per provider per call. trackingManager is assigned first, so an exception from
        // the ads provider leaves it already set.
        instance.trackingManager = wordRepository.get();
        instance.adsManager = searchHistoryProvider.get();
    }
}
