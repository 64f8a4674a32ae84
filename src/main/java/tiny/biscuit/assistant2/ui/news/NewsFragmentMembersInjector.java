/*
 * Hands a NewsListFragment its three collaborators by writing them straight into its fields. The
 * constructor or create captures one provider per type, and injectMembers later pulls one value
 * from each provider and assigns it. The providers are kept for the injector's whole life, so one
 * injector can fill many fragments, each getting whatever its providers return at that call.
 */
package tiny.biscuit.assistant2.ui.news;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Sets NewsListFragment's injected fields from three providers.
 */
public final class NewsFragmentMembersInjector implements
		MembersInjector<NewsListFragment> {
	private final Provider<EventTracker> eventTrackerProvider;
	private final Provider<AdsManager> adsManagerProvider;
	private final Provider<Preferences> preferencesProvider;

	public NewsFragmentMembersInjector(
			Provider<EventTracker> eventTrackerProvider,
			Provider<AdsManager> adsManagerProvider,
			Provider<Preferences> preferencesProvider) {
		// These asserts only run when the JVM has assertions enabled; otherwise a null provider is
		// stored and fails at its first get() in injectMembers.
		assert eventTrackerProvider != null;
		this.eventTrackerProvider = eventTrackerProvider;
		assert adsManagerProvider != null;
		this.adsManagerProvider = adsManagerProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
	}

	public static MembersInjector<NewsListFragment> create(
			Provider<EventTracker> eventTrackerProvider,
			Provider<AdsManager> adsManagerProvider,
			Provider<Preferences> preferencesProvider) {
		return new NewsFragmentMembersInjector(eventTrackerProvider,
				adsManagerProvider, preferencesProvider);
	}

	@Override
	public void injectMembers(NewsListFragment instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.trackingManager = eventTrackerProvider.get();
		instance.adsManager = adsManagerProvider.get();
		instance.sharedPreference = preferencesProvider.get();
	}

}
