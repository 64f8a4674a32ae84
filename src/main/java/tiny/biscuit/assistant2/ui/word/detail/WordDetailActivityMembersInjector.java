/*
 * Wires four dependencies into a WordDetailActivity: a DictionaryRepository, an EventTracker, an
 * AdsManager and Preferences, each from its own provider. The constructor and the static create
 * take the providers in the same order and store them. injectMembers then reads every provider
 * once per call and writes the results straight into the activity's fields.
 */
package tiny.biscuit.assistant2.ui.word.detail;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class WordDetailActivityMembersInjector implements MembersInjector<WordDetailActivity> {
    private final Provider<DictionaryRepository> wordProvider;
    private final Provider<EventTracker> historyProvider;
    private final Provider<AdsManager> settingsProvider;
    private final Provider<Preferences> assistantProvider;

    /**
     * historyProvider carries the EventTracker and settingsProvider the AdsManager, so match
     * providers by type, not by name.
     */
    public WordDetailActivityMembersInjector(Provider<DictionaryRepository> wordProvider, Provider<EventTracker> historyProvider, Provider<AdsManager> settingsProvider, Provider<Preferences> assistantProvider) {
        assert wordProvider != null;
        this.wordProvider = wordProvider;
        assert historyProvider != null;
        this.historyProvider = historyProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<WordDetailActivity> create(Provider<DictionaryRepository> wordProvider, Provider<EventTracker> historyProvider, Provider<AdsManager> settingsProvider, Provider<Preferences> assistantProvider) {
        return new WordDetailActivityMembersInjector(wordProvider, historyProvider, settingsProvider, assistantProvider);
    }

    @Override
    public void injectMembers(WordDetailActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in the order wordManager, trackingManager, adsManager, prefs; a provider
        // that throws stops injection at that point and leaves the later fields unset.
        instance.wordManager = wordProvider.get();
        instance.trackingManager = historyProvider.get();
        instance.adsManager = settingsProvider.get();
        instance.prefs = assistantProvider.get();
    }
}
