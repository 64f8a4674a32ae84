/*
 * Writes one EventTracker into a LikeArticlesActivity: the provider is held from construction and
 * queried once per injectMembers call.
 */
package tiny.biscuit.assistant2.ui.news.like;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Single-field injector: LikeArticlesActivity.trackingManager is filled from dataStoreProvider, which
 * yields an EventTracker.
 */
public final class LikeArticlesActivityMembersInjector implements
		MembersInjector<LikeArticlesActivity> {
	private final Provider<EventTracker> dataStoreProvider;

	public LikeArticlesActivityMembersInjector(
			Provider<EventTracker> dataStoreProvider) {
		// Checked only when assertions are enabled; otherwise a null provider fails later at
		// injection.
		assert dataStoreProvider != null;
		this.dataStoreProvider = dataStoreProvider;
	}

	public static MembersInjector<LikeArticlesActivity> create(
			Provider<EventTracker> dataStoreProvider) {
		return new LikeArticlesActivityMembersInjector(dataStoreProvider);
	}

	@Override
	public void injectMembers(LikeArticlesActivity instance) {
		// A null target is rejected with a NullPointerException before the provider is touched, so
		// no get() is spent on it.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.trackingManager = dataStoreProvider.get();
	}

}
