/*
 * Injects an EditTagsPresenter with a DictionaryRepository, a TagDao and an EventTracker. The
 * three providers are stored when the injector is built and each is read once per injectMembers
 * call, in the order wordManager, tagManager, trackingManager.
 */
package tiny.biscuit.assistant2.ui.tag.edit;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class EditTagsInjector implements MembersInjector<EditTagsPresenter> {
    private final Provider<DictionaryRepository> customWordsProvider;
    private final Provider<TagDao> tagProvider;
    private final Provider<EventTracker> storeProvider;

    public EditTagsInjector(Provider<DictionaryRepository> customWordsProvider,
                            Provider<TagDao> tagProvider, Provider<EventTracker> storeProvider) {
        // These asserts fire only with assertions enabled; otherwise a null provider is kept and
        // fails on its first get().
        assert customWordsProvider != null;
        this.customWordsProvider = customWordsProvider;
        assert tagProvider != null;
        this.tagProvider = tagProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    public static MembersInjector<EditTagsPresenter> create(
            Provider<DictionaryRepository> customWordsProvider,
            Provider<TagDao> tagProvider, Provider<EventTracker> storeProvider) {
        return new EditTagsInjector(customWordsProvider, tagProvider, storeProvider);
    }

    @Override
    public void injectMembers(EditTagsPresenter instance) {
        if (instance == null) {
            // Raised before any provider is called, so a null presenter causes no lookups.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If a later provider throws, the fields assigned before it stay set; for example a
        // failing tagProvider leaves wordManager set and trackingManager unchanged.
        instance.wordManager = customWordsProvider.get();
        instance.tagManager = tagProvider.get();
        instance.trackingManager = storeProvider.get();
    }
}
