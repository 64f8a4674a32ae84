package tiny.biscuit.assistant2.ui.tag.add;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.dao.TagDao;

/**
 * Injects wordManager and tagManager into an AddTagFragment from providers passed through create or
 * the constructor.
 */
public final class AddTagInjector implements MembersInjector<AddTagFragment> {
    private final Provider<DictionaryRepository> customWordsProvider;
    private final Provider<TagDao> tagProvider;

    public AddTagInjector(Provider<DictionaryRepository> customWordsProvider, Provider<TagDao> tagProvider) {
        assert customWordsProvider != null;
        this.customWordsProvider = customWordsProvider;
        assert tagProvider != null;
        this.tagProvider = tagProvider;
    }

    public static MembersInjector<AddTagFragment> create(
            Provider<DictionaryRepository> customWordsProvider, Provider<TagDao> tagProvider) {
        return new AddTagInjector(customWordsProvider, tagProvider);
    }

    @Override
    public void injectMembers(AddTagFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // wordManager is set first; if the repository provider throws, tagManager is left as it was.
        instance.wordManager = customWordsProvider.get();
        instance.tagManager = tagProvider.get();
    }
}
