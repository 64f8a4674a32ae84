/*
 * Equips a VocabularyPracticeActivity with its tracker, dictionary repository, preferences and ads
 * manager. Each of the four providers is stored at construction, and injectMembers takes one value
 * from each per call and assigns it straight into the activity's fields.
 */
package tiny.biscuit.assistant2.ui.practice;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.ads.AdsManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;

public final class VocabularyPracticeActivityMembersInjector implements
		MembersInjector<VocabularyPracticeActivity> {
	private final Provider<EventTracker> dataStoreProvider;
	private final Provider<DictionaryRepository> vocabularyRepositoryProvider;
	private final Provider<Preferences> preferencesProvider;
	private final Provider<AdsManager> settingsProvider;

	/**
	 * Each assert checks its provider only when assertions are enabled; otherwise a null slips
	 * through and throws at the matching get() during injection, after the earlier fields have
	 * already been set.
	 */
	public VocabularyPracticeActivityMembersInjector(
			Provider<EventTracker> dataStoreProvider,
			Provider<DictionaryRepository> vocabularyRepositoryProvider,
			Provider<Preferences> preferencesProvider,
			Provider<AdsManager> settingsProvider) {
		assert dataStoreProvider != null;
		this.dataStoreProvider = dataStoreProvider;
		assert vocabularyRepositoryProvider != null;
		this.vocabularyRepositoryProvider = vocabularyRepositoryProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
	}

	public static MembersInjector<VocabularyPracticeActivity> create(
			Provider<EventTracker> dataStoreProvider,
			Provider<DictionaryRepository> vocabularyRepositoryProvider,
			Provider<Preferences> preferencesProvider,
			Provider<AdsManager> settingsProvider) {
		return new VocabularyPracticeActivityMembersInjector(dataStoreProvider,
				vocabularyRepositoryProvider, preferencesProvider,
				settingsProvider);
	}

	@Override
	public void injectMembers(VocabularyPracticeActivity instance) {
		// A null target is rejected before any provider is read.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Repeated calls overwrite all four fields with whatever the providers return at that
		// time, filling them in the order written here.
		instance.trackingManager = dataStoreProvider.get();
		instance.wordManager = vocabularyRepositoryProvider.get();
		instance.prefs = preferencesProvider.get();
		instance.adsManager = settingsProvider.get();
	}

}
