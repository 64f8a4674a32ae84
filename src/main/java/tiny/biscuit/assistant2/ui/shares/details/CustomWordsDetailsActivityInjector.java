/*
 * Gives a CustomWordsDetailsActivity its ApiRepository by copying storeProvider.get() into the
 * sharesManager field when injectMembers runs.
 */
package tiny.biscuit.assistant2.ui.shares.details;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.sharing.ApiRepository;

public final class CustomWordsDetailsActivityInjector
        implements MembersInjector<CustomWordsDetailsActivity> {
    private final Provider<ApiRepository> storeProvider;

    public CustomWordsDetailsActivityInjector(Provider<ApiRepository> storeProvider) {
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    public static MembersInjector<CustomWordsDetailsActivity> create(
            Provider<ApiRepository> storeProvider) {
        return new CustomWordsDetailsActivityInjector(storeProvider);
    }

    @Override
    public void injectMembers(CustomWordsDetailsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() happens on each injection; whether the same repository object comes back
        // depends on how the provider is bound.
        instance.sharesManager = storeProvider.get();
    }
}
