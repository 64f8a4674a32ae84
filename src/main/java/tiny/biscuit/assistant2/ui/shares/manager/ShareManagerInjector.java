/*
 * Injects a ShareDataPresenter with the ApiRepository in sharesManager and a DictionaryRepository
 * in wordManager. Both providers are fixed at construction and each is read once per injectMembers
 * call, in that order.
 */
package tiny.biscuit.assistant2.ui.shares.manager;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;

public final class ShareManagerInjector implements MembersInjector<ShareDataPresenter> {
    private final Provider<ApiRepository> storeProvider;
    private final Provider<DictionaryRepository> customWordsProvider;

    public ShareManagerInjector(Provider<ApiRepository> storeProvider, Provider<DictionaryRepository> customWordsProvider) {
        // With assertions disabled these checks do nothing, and a null provider only fails when
        // injectMembers calls get().
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert customWordsProvider != null;
        this.customWordsProvider = customWordsProvider;
    }

    public static MembersInjector<ShareDataPresenter> create(
            Provider<ApiRepository> storeProvider, Provider<DictionaryRepository> customWordsProvider) {
        return new ShareManagerInjector(storeProvider, customWordsProvider);
    }

    @Override
    public void injectMembers(ShareDataPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If storeProvider.get() throws, wordManager is never reached and keeps whatever value it
        // had.
        instance.sharesManager = storeProvider.get();
        instance.wordManager = customWordsProvider.get();
    }
}
