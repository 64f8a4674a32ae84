/*
 * Sets sharesManager and prefs on a SharesDetailsPresenter from an ApiRepository provider and a
 * Preferences provider. create is a static shortcut for the constructor, and values are fetched
 * only when injectMembers runs.
 */
package tiny.biscuit.assistant2.ui.shares.details;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;

public final class CustomWordsDetailsInjector implements MembersInjector<SharesDetailsPresenter> {
    private final Provider<ApiRepository> storeProvider;
    private final Provider<Preferences> engineProvider;


    public CustomWordsDetailsInjector(Provider<ApiRepository> storeProvider, Provider<Preferences> engineProvider) {
        // Like the other asserts here, this rejects a null provider only when assertions are
        // enabled.
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    public static MembersInjector<SharesDetailsPresenter> create(
            Provider<ApiRepository> storeProvider, Provider<Preferences> engineProvider) {
        return new CustomWordsDetailsInjector(storeProvider, engineProvider);
    }

    @Override
    public void injectMembers(SharesDetailsPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // sharesManager is assigned before prefs, so a failure in the Preferences provider leaves
        // the presenter with sharesManager already set.
        instance.sharesManager = storeProvider.get();
        instance.prefs = engineProvider.get();
    }
}
