/*
 * Fills the sharedPreference field of a FlashCardPeriodDialog with a Preferences object from the
 * supplied provider. The static create and the constructor build the same injector, and
 * injectMembers does the work each time it is called.
 */
package tiny.biscuit.assistant2.ui.widget;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class FlashCardPeriodDialogInjector implements MembersInjector<FlashCardPeriodDialog> {
    private final Provider<Preferences> assistantProvider;

    public FlashCardPeriodDialogInjector(Provider<Preferences> assistantProvider) {
        // The assert runs only when Java assertions are enabled; otherwise a null provider is
        // stored and fails later inside injectMembers.
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<FlashCardPeriodDialog> create(Provider<Preferences> assistantProvider) {
        return new FlashCardPeriodDialogInjector(assistantProvider);
    }

    @Override
    public void injectMembers(FlashCardPeriodDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.sharedPreference = assistantProvider.get();
    }
}
