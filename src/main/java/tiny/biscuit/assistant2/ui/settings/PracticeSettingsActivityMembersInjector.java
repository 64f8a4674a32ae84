/*
 * Gives a PracticeSettingsActivity its trackingManager and prefs by asking an EventTracker
 * provider and a Preferences provider each time injectMembers runs.
 */
package tiny.biscuit.assistant2.ui.settings;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class PracticeSettingsActivityMembersInjector implements MembersInjector<PracticeSettingsActivity> {

    /**
     * The EventTracker source for trackingManager.
     */
    private final Provider<EventTracker> wordRepository;
    private final Provider<Preferences> preferenceProvider;

    public PracticeSettingsActivityMembersInjector(Provider<EventTracker> wordRepository, Provider<Preferences> preferenceProvider) {
        assert wordRepository != null;
        this.wordRepository = wordRepository;
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
    }

    public static MembersInjector<PracticeSettingsActivity> create(Provider<EventTracker> wordRepository, Provider<Preferences> preferenceProvider) {
        return new PracticeSettingsActivityMembersInjector(wordRepository, preferenceProvider);
    }

    @Override
    public void injectMembers(PracticeSettingsActivity instance) {
        // Rejecting null first means neither provider is asked for a value when there is no
        // target.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Writes follow the order of the constructor arguments, tracker first and then
        // preferences, so a throw from the second leaves trackingManager set.
        instance.trackingManager = wordRepository.get();
        instance.prefs = preferenceProvider.get();
    }
}
