/*
 * Gives an AddTagActivity its EventTracker by storing one provider and reading it into
 * trackingManager on each injectMembers call.
 */
package tiny.biscuit.assistant2.ui.tag.add;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class AddTagActivityInjector implements MembersInjector<AddTagActivity> {
    private final Provider<EventTracker> tagStoreProvider;

    public AddTagActivityInjector(Provider<EventTracker> tagStoreProvider) {
        assert tagStoreProvider != null;
        this.tagStoreProvider = tagStoreProvider;
    }

    public static MembersInjector<AddTagActivity> create(Provider<EventTracker> tagStoreProvider) {
        return new AddTagActivityInjector(tagStoreProvider);
    }

    @Override
    public void injectMembers(AddTagActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on each call, so repeated injection reassigns trackingManager each
        // time.
        instance.trackingManager = tagStoreProvider.get();
    }
}
