/*
 * Gives a VoiceSettingsActivity its EventTracker: the provider passed to create or the constructor
 * is kept and read once per injectMembers call into the trackingManager field.
 */
package tiny.biscuit.assistant2.ui.settings.voice;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class VoiceSettingsActivityInjector implements MembersInjector<VoiceSettingsActivity> {
    private final Provider<EventTracker> storeProvider;

    public VoiceSettingsActivityInjector(Provider<EventTracker> storeProvider) {
        // This check runs only when the JVM has assertions enabled; with them off a null provider
        // is stored and the NullPointerException comes at the first get().
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    public static MembersInjector<VoiceSettingsActivity> create(
            Provider<EventTracker> storeProvider) {
        return new VoiceSettingsActivityInjector(
                storeProvider);
    }

    @Override
    public void injectMembers(VoiceSettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called again on every injection, so injecting the same activity twice asks the
        // provider twice.
        instance.trackingManager = storeProvider.get();
    }
}
