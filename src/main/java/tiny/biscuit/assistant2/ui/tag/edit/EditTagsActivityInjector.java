/*
 * Gives an EditTagsActivity its EventTracker, reading the stored provider into trackingManager
 * each time injectMembers runs.
 */
package tiny.biscuit.assistant2.ui.tag.edit;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class EditTagsActivityInjector implements MembersInjector<EditTagsActivity> {
    private final Provider<EventTracker> tagStoreProvider;

    public EditTagsActivityInjector(Provider<EventTracker> tagStoreProvider) {
        assert tagStoreProvider != null;
        this.tagStoreProvider = tagStoreProvider;
    }

    public static MembersInjector<EditTagsActivity> create(Provider<EventTracker> tagStoreProvider) {
        return new EditTagsActivityInjector(tagStoreProvider);
    }

    @Override
    public void injectMembers(EditTagsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A null instance was already rejected above, so get() is only called when there is an
        // activity to receive the value.
        instance.trackingManager = tagStoreProvider.get();
    }
}
