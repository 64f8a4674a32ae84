/*
 * Wires a PracticeStatisticFragment with four dependencies from providers given at construction:
 * an EventTracker, an AdsManager, a DictionaryRepository and Preferences. injectMembers must run
 * after the fragment object exists and before code reads those fields. Each call asks every
 * provider again, so whether the fragment gets shared or new instances depends on how the
 * providers were bound.
 */
package tiny.biscuit.assistant2.ui.practice.statistic;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class StatisticPageMembersInjector implements MembersInjector<PracticeStatisticFragment> {

    /**
     * Yields the EventTracker that becomes trackingManager; settingsProvider yields adsManager and
     * chartProvider yields wordManager.
     */
    private final Provider<EventTracker> summaryProvider;
    private final Provider<AdsManager> settingsProvider;
    private final Provider<DictionaryRepository> chartProvider;
    private final Provider<Preferences> preferenceProvider;

    public StatisticPageMembersInjector(Provider<EventTracker> summaryProvider, Provider<AdsManager> settingsProvider,
                                        Provider<DictionaryRepository> chartProvider, Provider<Preferences> preferenceProvider) {
        assert summaryProvider != null;
        this.summaryProvider = summaryProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert chartProvider != null;
        this.chartProvider = chartProvider;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
    }

    public static MembersInjector<PracticeStatisticFragment> create(Provider<EventTracker> summaryProvider, Provider<AdsManager> settingsProvider,
                                                                    Provider<DictionaryRepository> chartProvider, Provider<Preferences> preferenceProvider) {
        return new StatisticPageMembersInjector(summaryProvider, settingsProvider, chartProvider, preferenceProvider);
    }

    @Override
    public void injectMembers(PracticeStatisticFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are written in this order, so if a later provider throws, the earlier fields stay
        // set and the fragment is left partly injected.
        instance.trackingManager = summaryProvider.get();
        instance.adsManager = settingsProvider.get();
        instance.wordManager = chartProvider.get();
        instance.prefs = preferenceProvider.get();
    }
}
