/*
 * Copies four dependencies from providers into a WordCardPracticeActivity: event tracking,
 * text-to-speech control, the dictionary repository and preferences. The providers are captured
 * once at construction and stay fixed, while injectMembers calls get on each one every time it
 * runs. Injecting the same activity twice therefore replaces all four fields with whatever the
 * providers return then.
 */
package tiny.biscuit.assistant2.ui.practice.wordCard;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.tts.TtsController;

/**
 * Sets trackingManager, ttsManager, wordManager and prefs on a WordCardPracticeActivity, whose
 * fields must stay visible from this package for the direct writes to compile.
 */
public final class WordCardPracticeActivityMembersInjector implements MembersInjector<WordCardPracticeActivity> {

    /**
     * Supplies the EventTracker for trackingManager; progressProvider likewise supplies the
     * DictionaryRepository for wordManager.
     */
    private final Provider<EventTracker> wordRepository;
    private final Provider<TtsController> ttsEngine;
    private final Provider<DictionaryRepository> progressProvider;
    private final Provider<Preferences> preferenceProvider;

    public WordCardPracticeActivityMembersInjector(Provider<EventTracker> wordRepository, Provider<TtsController> ttsEngine,
                                                   Provider<DictionaryRepository> progressProvider, Provider<Preferences> preferenceProvider) {
        // Each assert guards one argument, but only when assertions are enabled at runtime.
        assert wordRepository != null;
        this.wordRepository = wordRepository;
        assert ttsEngine != null;
        this.ttsEngine = ttsEngine;
        assert progressProvider != null;
        this.progressProvider = progressProvider;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
    }

    public static MembersInjector<WordCardPracticeActivity> create(Provider<EventTracker> wordRepository, Provider<TtsController> ttsEngine,
                                                                   Provider<DictionaryRepository> progressProvider, Provider<Preferences> preferenceProvider) {
        return new WordCardPracticeActivityMembersInjector(wordRepository, ttsEngine, progressProvider, preferenceProvider);
    }

    @Override
    public void injectMembers(WordCardPracticeActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // No field is written before the null check above passes; after it, a failing get leaves
        // prior assignments in place.
        instance.trackingManager = wordRepository.get();
        instance.ttsManager = ttsEngine.get();
        instance.wordManager = progressProvider.get();
        instance.prefs = preferenceProvider.get();
    }
}
