/*
 * Injects a TagDao from progressProvider into a TagsDialog's tagManager field; create is a static
 * shorthand for the constructor.
 */
package tiny.biscuit.assistant2.ui.widget;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dao.TagDao;

public final class TagsDialogInjector implements MembersInjector<TagsDialog> {
    private final Provider<TagDao> progressProvider;

    public TagsDialogInjector(Provider<TagDao> progressProvider) {
        assert progressProvider != null;
        this.progressProvider = progressProvider;
    }

    public static MembersInjector<TagsDialog> create(Provider<TagDao> progressProvider) {
        return new TagsDialogInjector(progressProvider);
    }

    @Override
    public void injectMembers(TagsDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() runs on every call, so injecting the same dialog twice replaces tagManager with
        // whatever the provider returns at that moment.
        instance.tagManager = progressProvider.get();
    }
}
