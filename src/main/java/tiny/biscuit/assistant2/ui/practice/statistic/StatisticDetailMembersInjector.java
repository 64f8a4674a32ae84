/*
 * Holds three providers and, on each injectMembers call, pulls one value from each into a
 * PracticeStatisticPresenter's fields. The presenter must therefore exist before injection, and
 * those fields stay unset until then. The static create method is a typed wrapper around the
 * constructor.
 */
package tiny.biscuit.assistant2.ui.practice.statistic;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.dao.TagDao;

/**
 * Injects a PracticeStatisticPresenter: wordManager from wordProvider, tagManager from
 * progressProvider, prefs from preferenceProvider.
 */
public final class StatisticDetailMembersInjector implements MembersInjector<PracticeStatisticPresenter> {

    private final Provider<DictionaryRepository> wordProvider;
    private final Provider<TagDao> progressProvider;
    private final Provider<Preferences> preferenceProvider;

    public StatisticDetailMembersInjector(Provider<DictionaryRepository> wordProvider,
                                          Provider<TagDao> progressProvider,
                                          Provider<Preferences> preferenceProvider) {
        // These null checks fire only when the JVM runs with assertions enabled. Without them a
        // null provider is accepted here and fails only when injectMembers calls get on it.
        assert wordProvider != null;
        this.wordProvider = wordProvider;
        assert progressProvider != null;
        this.progressProvider = progressProvider;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
    }

    public static MembersInjector<PracticeStatisticPresenter> create(Provider<DictionaryRepository> wordProvider,
                                                                     Provider<TagDao> progressProvider,
                                                                     Provider<Preferences> preferenceProvider) {
        return new StatisticDetailMembersInjector(wordProvider, progressProvider, preferenceProvider);
    }

    @Override
    public void injectMembers(PracticeStatisticPresenter instance) {
        // A null target is rejected before any provider is touched, so no get call happens for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.wordManager = wordProvider.get();
        instance.tagManager = progressProvider.get();
        instance.prefs = preferenceProvider.get();
    }
}
