/*
 * Injects a SharesPresenter with an ApiRepository, a UserManager and Preferences taken from three
 * providers. The constructor and create only store the providers; each provider's get() is called
 * once inside injectMembers, in field order.
 */
package tiny.biscuit.assistant2.ui.shares;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;
import tiny.biscuit.assistant2.model.user.UserManager;

public final class SharesInjector implements MembersInjector<SharesPresenter> {
    private final Provider<ApiRepository> shareStoreProvider;
    private final Provider<UserManager> userManagerProvider;

    private final Provider<Preferences> engineProvider;

    public SharesInjector(Provider<ApiRepository> shareStoreProvider, Provider<UserManager> userManagerProvider, Provider<Preferences> engineProvider) {
        // Enforced only with assertions enabled; with them off a null provider is accepted here
        // and fails on its first get().
        assert shareStoreProvider != null;
        this.shareStoreProvider = shareStoreProvider;
        assert userManagerProvider != null;
        this.userManagerProvider = userManagerProvider;
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    public static MembersInjector<SharesPresenter> create(
            Provider<ApiRepository> shareStoreProvider, Provider<UserManager> userManagerProvider, Provider<Preferences> engineProvider) {
        return new SharesInjector(shareStoreProvider, userManagerProvider, engineProvider);
    }

    @Override
    public void injectMembers(SharesPresenter instance) {
        if (instance == null) {
            // Thrown before any provider is touched, so a null presenter triggers no lookups.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // sharesManager, userManager and prefs are set in this order; if one get() throws, the
        // fields before it stay set and the later ones keep their earlier values.
        instance.sharesManager = shareStoreProvider.get();
        instance.userManager = userManagerProvider.get();
        instance.prefs = engineProvider.get();
    }
}
