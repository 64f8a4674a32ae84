/*
 * Sets the prefs field of a PracticeProgressHeaderWidget to the Preferences object returned by the
 * stored provider, which is asked for a value afresh on every injectMembers call.
 */
package tiny.biscuit.assistant2.ui.widget;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class PracticeProgressHeaderWidgetMembersInjector implements MembersInjector<PracticeProgressHeaderWidget> {
    private final Provider<Preferences> assistantProvider;

    public PracticeProgressHeaderWidgetMembersInjector(Provider<Preferences> assistantProvider) {
        // This check runs only when assertions are enabled.
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<PracticeProgressHeaderWidget> create(Provider<Preferences> assistantProvider) {
        return new PracticeProgressHeaderWidgetMembersInjector(assistantProvider);
    }

    @Override
    public void injectMembers(PracticeProgressHeaderWidget instance) {
        // A null widget raises NullPointerException with a fixed message before the provider is
        // touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = assistantProvider.get();
    }
}
