/*
 * Injects three dependencies into a SearchSettingsActivity: a TagDao as tagManager, Preferences as
 * prefs and an EventTracker as trackingManager. The providers are fixed at construction, and each
 * injectMembers call pulls one value from each of them in that order.
 */
package tiny.biscuit.assistant2.ui.settings;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class SearchSettingsActivityMembersInjector implements MembersInjector<SearchSettingsActivity> {

    /**
     * Supplies the TagDao for tagManager; wordRepository below supplies the EventTracker.
     */
    private final Provider<TagDao> progressProvider;
    private final Provider<Preferences> preferenceProvider;
    private final Provider<EventTracker> wordRepository;

    public SearchSettingsActivityMembersInjector(Provider<TagDao> progressProvider, Provider<Preferences> preferenceProvider,
                                                 Provider<EventTracker> wordRepository) {
        // Enforced only when assertions are on; otherwise null is stored in the field and surfaces
        // as a NullPointerException during injection.
        assert progressProvider != null;
        this.progressProvider = progressProvider;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
        assert wordRepository != null;
        this.wordRepository = wordRepository;
    }

    public static MembersInjector<SearchSettingsActivity> create(Provider<TagDao> progressProvider,
                                                                 Provider<Preferences> preferenceProvider,
                                                                 Provider<EventTracker> wordRepository) {
        return new SearchSettingsActivityMembersInjector(progressProvider, preferenceProvider, wordRepository);
    }

    @Override
    public void injectMembers(SearchSettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Writes follow provider order, so an exception from a later get leaves earlier fields
        // already replaced.
        instance.tagManager = progressProvider.get();
        instance.prefs = preferenceProvider.get();
        instance.trackingManager = wordRepository.get();
    }
}
