/*
 * Supplies a LikeArticlesPresenter with its LocalStore and EventTracker: both providers are
 * captured by create or the constructor, and injectMembers pulls one value from each and stores it
 * in the matching field.
 */
package tiny.biscuit.assistant2.ui.news.like;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.news.LocalStore;

/**
 * Fills LikeArticlesPresenter.newsManager with a LocalStore and its trackingManager field with an
 * EventTracker.
 */
public final class LikeFragmentMembersInjector implements
		MembersInjector<LikeArticlesPresenter> {
	private final Provider<LocalStore> newsRepositoryProvider;
	private final Provider<EventTracker> dataStoreProvider;

	public LikeFragmentMembersInjector(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<EventTracker> dataStoreProvider) {
		assert newsRepositoryProvider != null;
		this.newsRepositoryProvider = newsRepositoryProvider;
		assert dataStoreProvider != null;
		this.dataStoreProvider = dataStoreProvider;
	}

	public static MembersInjector<LikeArticlesPresenter> create(
			Provider<LocalStore> newsRepositoryProvider,
			Provider<EventTracker> dataStoreProvider) {
		return new LikeFragmentMembersInjector(newsRepositoryProvider,
				dataStoreProvider);
	}

	@Override
	public void injectMembers(LikeArticlesPresenter instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Order matters only on failure: if the LocalStore get() throws, trackingManager is not
		// assigned by this call. Each call asks the providers again, so whether presenters share
		// instances depends on how the providers were set up.
		instance.newsManager = newsRepositoryProvider.get();
		instance.trackingManager = dataStoreProvider.get();
	}

}
