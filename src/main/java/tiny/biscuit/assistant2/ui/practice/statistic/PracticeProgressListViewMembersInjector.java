/*
 * Fills a PracticeProgressListView's prefs and tagManager fields from two providers held since
 * construction. Callers build it with create or the constructor, then call injectMembers once the
 * view exists; each call asks the providers again instead of reusing earlier results.
 */
package tiny.biscuit.assistant2.ui.practice.statistic;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.dao.TagDao;

public final class PracticeProgressListViewMembersInjector implements MembersInjector<PracticeProgressListView> {

    private final Provider<Preferences> preferenceProvider;
    /**
     * Supplies the TagDao that injectMembers writes into tagManager.
     */
    private final Provider<TagDao> statisticProvider;

    public PracticeProgressListViewMembersInjector(Provider<Preferences> preferenceProvider,
                                                   Provider<TagDao> statisticProvider) {
        // Asserts run only when assertions are enabled; otherwise a null provider is stored and
        // fails later as a NullPointerException inside injectMembers.
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
        assert statisticProvider != null;
        this.statisticProvider = statisticProvider;
    }

    public static MembersInjector<PracticeProgressListView> create(Provider<Preferences> preferenceProvider,
                                                                   Provider<TagDao> statisticProvider) {
        return new PracticeProgressListViewMembersInjector(preferenceProvider, statisticProvider);
    }

    @Override
    public void injectMembers(PracticeProgressListView instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = preferenceProvider.get();
        instance.tagManager = statisticProvider.get();
    }
}
