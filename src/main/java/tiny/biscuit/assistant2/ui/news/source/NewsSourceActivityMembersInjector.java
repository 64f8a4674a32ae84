/*
 * Gives a NewsSourceActivity its EventTracker: create wraps the single provider, and injectMembers
 * reads it once per call and assigns the result.
 */
package tiny.biscuit.assistant2.ui.news.source;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/**
 * Fills NewsSourceActivity.trackingManager from dataStoreProvider, which yields an EventTracker.
 */
public final class NewsSourceActivityMembersInjector implements
		MembersInjector<NewsSourceActivity> {
	private final Provider<EventTracker> dataStoreProvider;

	public NewsSourceActivityMembersInjector(
			Provider<EventTracker> dataStoreProvider) {
		assert dataStoreProvider != null;
		this.dataStoreProvider = dataStoreProvider;
	}

	public static MembersInjector<NewsSourceActivity> create(
			Provider<EventTracker> dataStoreProvider) {
		return new NewsSourceActivityMembersInjector(dataStoreProvider);
	}

	@Override
	public void injectMembers(NewsSourceActivity instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// The field is set directly, so it must stay reachable from this package; calling
		// injectMembers again replaces it with the provider's next get() result.
		instance.trackingManager = dataStoreProvider.get();
	}

}
