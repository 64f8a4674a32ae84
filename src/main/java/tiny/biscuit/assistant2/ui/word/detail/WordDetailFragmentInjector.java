/*
 * Injects four collaborators into a WordDetailFragment: a TtsController into ttsManager, an
 * EventTracker into trackingManager, a DictionaryRepository into wordManager and Preferences into
 * prefs. The providers are fixed at construction, through the constructor or create, and each
 * injectMembers call requests one value from every provider in turn.
 */
package tiny.biscuit.assistant2.ui.word.detail;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.tts.TtsController;

public final class WordDetailFragmentInjector implements MembersInjector<WordDetailFragment> {
    private final Provider<TtsController> ttsProvider;
    private final Provider<EventTracker> historyProvider;
    private final Provider<DictionaryRepository> wordProvider;
    private final Provider<Preferences> assistantProvider;

    /**
     * This parameter order, with the TtsController provider first and preferences last, differs
     * from WordDetailActivityMembersInjector, so arguments must be matched by type.
     */
    public WordDetailFragmentInjector(Provider<TtsController> ttsProvider, Provider<EventTracker> historyProvider, Provider<DictionaryRepository> wordProvider, Provider<Preferences> assistantProvider) {
        assert ttsProvider != null;
        this.ttsProvider = ttsProvider;
        assert historyProvider != null;
        this.historyProvider = historyProvider;
        assert wordProvider != null;
        this.wordProvider = wordProvider;
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<WordDetailFragment> create(Provider<TtsController> ttsProvider, Provider<EventTracker> historyProvider, Provider<DictionaryRepository> wordProvider, Provider<Preferences> assistantProvider) {
        return new WordDetailFragmentInjector(ttsProvider, historyProvider, wordProvider, assistantProvider);
    }

    @Override
    public void injectMembers(WordDetailFragment instance) {
        // A null fragment fails fast with NullPointerException before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.ttsManager = ttsProvider.get();
        instance.trackingManager = historyProvider.get();
        instance.wordManager = wordProvider.get();
        instance.prefs = assistantProvider.get();
    }
}
