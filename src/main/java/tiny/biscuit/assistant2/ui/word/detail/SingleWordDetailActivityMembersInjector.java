/*
 * Hands a SingleWordDetailActivity the DictionaryRepository from wordProvider by writing its
 * wordManager field; nothing else on the activity is set here.
 */
package tiny.biscuit.assistant2.ui.word.detail;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;

public final class SingleWordDetailActivityMembersInjector implements MembersInjector<SingleWordDetailActivity> {
    private final Provider<DictionaryRepository> wordProvider;

    public SingleWordDetailActivityMembersInjector(Provider<DictionaryRepository> wordProvider) {
        assert wordProvider != null;
        this.wordProvider = wordProvider;
    }

    public static MembersInjector<SingleWordDetailActivity> create(Provider<DictionaryRepository> wordProvider) {
        return new SingleWordDetailActivityMembersInjector(wordProvider);
    }

    @Override
    public void injectMembers(SingleWordDetailActivity instance) {
        // A null activity throws NullPointerException, so callers must pass a constructed
        // instance.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked for a new value on each injection.
        instance.wordManager = wordProvider.get();
    }
}
