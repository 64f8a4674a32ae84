/*
 * Equips a NewsSourcePresenter with its LocalStore and Preferences: the two providers are stored
 * once, and each injectMembers call reads each provider once and writes the result into the
 * presenter's field.
 */
package tiny.biscuit.assistant2.ui.news.source;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.news.LocalStore;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Injects NewsSourcePresenter: newsManager gets a LocalStore and sharedPreference
 * gets a Preferences.
 */
public final class NewsSourcePresenterInjector implements
		MembersInjector<NewsSourcePresenter> {
	private final Provider<LocalStore> newsRepositoryProvider;
	private final Provider<Preferences> preferencesProvider;

	public NewsSourcePresenterInjector(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<Preferences> preferencesProvider) {
		// The asserts run only when the JVM enables assertions; without them a null provider is
		// kept and shows up as a NullPointerException on its get().
		assert newsRepositoryProvider != null;
		this.newsRepositoryProvider = newsRepositoryProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
	}

	public static MembersInjector<NewsSourcePresenter> create(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<Preferences> preferencesProvider) {
		return new NewsSourcePresenterInjector(newsRepositoryProvider,
				preferencesProvider);
	}

	@Override
	public void injectMembers(NewsSourcePresenter instance) {
		// A null presenter fails here before any provider is queried.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// If the LocalStore provider throws, sharedPreference is left unassigned by this call.
		instance.newsManager = newsRepositoryProvider.get();
		instance.sharedPreference = preferencesProvider.get();
	}

}
