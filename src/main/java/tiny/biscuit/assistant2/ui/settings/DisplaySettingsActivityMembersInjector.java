/*
 * Injects a DisplaySettingsActivity's prefs and trackingManager from a Preferences provider and an
 * EventTracker provider, passed in at construction or through create.
 */
package tiny.biscuit.assistant2.ui.settings;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class DisplaySettingsActivityMembersInjector implements MembersInjector<DisplaySettingsActivity> {

    private final Provider<Preferences> preferenceProvider;
    /**
     * Supplies the EventTracker written to trackingManager.
     */
    private final Provider<EventTracker> wordRepository;

    public DisplaySettingsActivityMembersInjector(Provider<Preferences> preferenceProvider, Provider<EventTracker> wordRepository) {
        // Checked only when assertions are enabled; a null provider otherwise fails later, at the
        // get call in injectMembers.
        assert preferenceProvider != null;
        this.preferenceProvider = preferenceProvider;
        assert wordRepository != null;
        this.wordRepository = wordRepository;
    }

    public static MembersInjector<DisplaySettingsActivity> create(Provider<Preferences> preferenceProvider, Provider<EventTracker> wordRepository) {
        return new DisplaySettingsActivityMembersInjector(preferenceProvider, wordRepository);
    }

    @Override
    public void injectMembers(DisplaySettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // prefs is set before trackingManager, so a failure from the tracker provider still leaves
        // prefs assigned.
        instance.prefs = preferenceProvider.get();
        instance.trackingManager = wordRepository.get();
    }
}
