package tiny.biscuit.assistant2.ui.news;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.settings.Preferences;

/**
 * Sets NewsListFragment's injected fields from three providers; dataStoreProvider supplies the
 * EventTracker and settingsProvider the AdsManager.
 */
public final class NewsFragmentMembersInjector implements
		MembersInjector<NewsListFragment> {
	private final Provider<EventTracker> dataStoreProvider;
	private final Provider<AdsManager> settingsProvider;
	private final Provider<Preferences> preferencesProvider;

	public NewsFragmentMembersInjector(
			Provider<EventTracker> dataStoreProvider,
			Provider<AdsManager> settingsProvider,
			Provider<Preferences> preferencesProvider) {
		// Checked only when assertions are enabled; otherwise a null provider is kept and fails at
		// the first injectMembers call.
		assert dataStoreProvider != null;
		this.dataStoreProvider = dataStoreProvider;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
	}

	public static MembersInjector<NewsListFragment> create(
			Provider<EventTracker> dataStoreProvider,
			Provider<AdsManager> settingsProvider,
			Provider<Preferences> preferencesProvider) {
		return new NewsFragmentMembersInjector(dataStoreProvider,
				settingsProvider, preferencesProvider);
	}

	@Override
	public void injectMembers(NewsListFragment instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Set in this order; if one get() throws, earlier fields stay assigned and later ones keep
		// their previous values.
		instance.trackingManager = dataStoreProvider.get();
		instance.appConfig = settingsProvider.get();
		instance.sharedPreference = preferencesProvider.get();
	}

}
