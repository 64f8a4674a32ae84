/*
 * Assigns a WordDetailsView's prefs field from a Preferences provider held for the injector's
 * lifetime; the injector is built through create or the constructor and then applied through
 * injectMembers.
 */
package tiny.biscuit.assistant2.ui.widget;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class WordDetailsViewMembersInjector implements MembersInjector<WordDetailsView> {
    private final Provider<Preferences> assistantProvider;

    public WordDetailsViewMembersInjector(Provider<Preferences> assistantProvider) {
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<WordDetailsView> create(Provider<Preferences> assistantProvider) {
        return new WordDetailsViewMembersInjector(assistantProvider);
    }

    @Override
    public void injectMembers(WordDetailsView instance) {
        // A null view is rejected with a NullPointerException instead of being skipped.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = assistantProvider.get();
    }
}
