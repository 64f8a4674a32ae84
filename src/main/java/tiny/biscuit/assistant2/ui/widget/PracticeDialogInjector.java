/*
 * Fills a PracticeDialog's tagManager with a TagDao from progressProvider and its prefs with
 * Preferences from assistantProvider. The static create method just wraps the constructor, and
 * each injectMembers call asks both providers for a value again.
 */
package tiny.biscuit.assistant2.ui.widget;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.dao.TagDao;

public final class PracticeDialogInjector implements MembersInjector<PracticeDialog> {
    private final Provider<TagDao> progressProvider;
    private final Provider<Preferences> assistantProvider;

    public PracticeDialogInjector(Provider<TagDao> progressProvider, Provider<Preferences> assistantProvider) {
        assert progressProvider != null;
        this.progressProvider = progressProvider;
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<PracticeDialog> create(Provider<TagDao> progressProvider, Provider<Preferences> assistantProvider) {
        return new PracticeDialogInjector(progressProvider, assistantProvider);
    }

    @Override
    public void injectMembers(PracticeDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fields are written directly, so PracticeDialog must keep them visible to this
        // package; tagManager is set before prefs.
        instance.tagManager = progressProvider.get();
        instance.prefs = assistantProvider.get();
    }
}
