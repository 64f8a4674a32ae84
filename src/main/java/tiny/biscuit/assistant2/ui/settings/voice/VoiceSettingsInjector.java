/*
 * Fills the three dependencies of a TtsSettingsFragment by calling each stored provider once per
 * injectMembers call. Building the injector, through create or the constructor, calls no provider,
 * so nothing is resolved until a fragment is injected.
 */
package tiny.biscuit.assistant2.ui.settings.voice;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.tts.TtsController;

/**
 * Sets prefs, ttsManager and eventTracker on a TtsSettingsFragment from three providers held as
 * given.
 */
public final class VoiceSettingsInjector implements MembersInjector<TtsSettingsFragment> {
    private final Provider<Preferences> engineProvider;
    private final Provider<TtsController> ttsProvider;
    private final Provider<EventTracker> storeProvider;

    public VoiceSettingsInjector(Provider<Preferences> engineProvider, Provider<TtsController> ttsProvider, Provider<EventTracker> storeProvider) {
        // These asserts guard the arguments only when assertions are enabled; otherwise a null
        // provider is kept and shows up as a NullPointerException on the first injection.
        assert engineProvider != null;
        this.engineProvider = engineProvider;
        assert ttsProvider != null;
        this.ttsProvider = ttsProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    public static MembersInjector<TtsSettingsFragment> create(
            Provider<Preferences> engineProvider, Provider<TtsController> ttsProvider, Provider<EventTracker> storeProvider) {
        return new VoiceSettingsInjector(engineProvider, ttsProvider, storeProvider);
    }

    @Override
    public void injectMembers(TtsSettingsFragment instance) {
        // Checking the instance first means a null fragment fails before any provider is asked for
        // a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignment order is prefs, ttsManager, eventTracker; if ttsProvider.get() throws, prefs
        // is already set and eventTracker keeps its old value.
        instance.prefs = engineProvider.get();
        instance.ttsManager = ttsProvider.get();
        instance.eventTracker = storeProvider.get();
    }
}
