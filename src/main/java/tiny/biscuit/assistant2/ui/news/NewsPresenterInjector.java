/*
 * Fills a NewsPresenter's store and preferences fields in one call: the two providers are captured
 * once at construction and read each time injectMembers runs, with one get() per field.
 */
package tiny.biscuit.assistant2.ui.news;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.news.LocalStore;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Injects NewsPresenter: newsManager gets the LocalStore and sharedPreference gets
 * the Preferences.
 */
public final class NewsPresenterInjector implements
		MembersInjector<NewsPresenter> {
	private final Provider<LocalStore> newsRepositoryProvider;
	private final Provider<Preferences> preferencesProvider;

	public NewsPresenterInjector(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<Preferences> preferencesProvider) {
		assert newsRepositoryProvider != null;
		this.newsRepositoryProvider = newsRepositoryProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
	}

	public static MembersInjector<NewsPresenter> create(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<Preferences> preferencesProvider) {
		return new NewsPresenterInjector(newsRepositoryProvider,
				preferencesProvider);
	}

	@Override
	public void injectMembers(NewsPresenter instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// The fields are written in order, LocalStore first, so if that get() throws,
		// sharedPreference is left as it was; both fields must be visible to this package because
		// they are assigned directly.
		instance.newsManager = newsRepositoryProvider.get();
		instance.sharedPreference = preferencesProvider.get();
	}

}
