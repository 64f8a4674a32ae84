/*
 * Supplies a CustomWordListPresenter with its two dependencies: wordManager gets a
 * DictionaryRepository from listProvider, and prefs gets Preferences from assistantProvider. Both
 * providers are captured once by the constructor or create and read on each injectMembers call.
 */
package tiny.biscuit.assistant2.ui.word.customList;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class CustomListMembersInjector implements MembersInjector<CustomWordListPresenter> {
    private final Provider<DictionaryRepository> listProvider;
    private final Provider<Preferences> assistantProvider;

    public CustomListMembersInjector(Provider<DictionaryRepository> listProvider, Provider<Preferences> assistantProvider) {
        // These asserts guard against null providers only when assertions are enabled at runtime.
        assert listProvider != null;
        this.listProvider = listProvider;
        assert assistantProvider != null;
        this.assistantProvider = assistantProvider;
    }

    public static MembersInjector<CustomWordListPresenter> create(Provider<DictionaryRepository> listProvider, Provider<Preferences> assistantProvider) {
        return new CustomListMembersInjector(listProvider, assistantProvider);
    }

    @Override
    public void injectMembers(CustomWordListPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The presenter's fields are filled in this order, repository first, so an exception from
        // listProvider leaves prefs unset.
        instance.wordManager = listProvider.get();
        instance.prefs = assistantProvider.get();
    }
}
