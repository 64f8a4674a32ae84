/*
 * Supplies a PracticePresenter with a TtsController, a DictionaryRepository, Preferences and a
 * TagDao. The four providers are captured once through create or the constructor, and
 * injectMembers pulls one value from each and assigns it directly to ttsManager, wordManager,
 * prefs and storage, so those fields must be reachable from this package.
 */
package tiny.biscuit.assistant2.ui.practice;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.tts.TtsController;

public final class PracticePresenterInjector implements
		MembersInjector<PracticePresenter> {
	private final Provider<TtsController> speechSynthesizerProvider;
	private final Provider<DictionaryRepository> vocabularyRepositoryProvider;
	private final Provider<Preferences> preferencesProvider;
	private final Provider<TagDao> progressTrackerProvider;

	/**
	 * The four provider types are all distinct, so passing them in the wrong order would not
	 * compile; the types, not the parameter names, decide which field each one fills.
	 */
	public PracticePresenterInjector(
			Provider<TtsController> speechSynthesizerProvider,
			Provider<DictionaryRepository> vocabularyRepositoryProvider,
			Provider<Preferences> preferencesProvider,
			Provider<TagDao> progressTrackerProvider) {
		assert speechSynthesizerProvider != null;
		this.speechSynthesizerProvider = speechSynthesizerProvider;
		assert vocabularyRepositoryProvider != null;
		this.vocabularyRepositoryProvider = vocabularyRepositoryProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
		assert progressTrackerProvider != null;
		this.progressTrackerProvider = progressTrackerProvider;
	}

	public static MembersInjector<PracticePresenter> create(
			Provider<TtsController> speechSynthesizerProvider,
			Provider<DictionaryRepository> vocabularyRepositoryProvider,
			Provider<Preferences> preferencesProvider,
			Provider<TagDao> progressTrackerProvider) {
		return new PracticePresenterInjector(speechSynthesizerProvider,
				vocabularyRepositoryProvider, preferencesProvider,
				progressTrackerProvider);
	}

	@Override
	public void injectMembers(PracticePresenter instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Assignments run top to bottom; if any get() throws, the fields after it keep their
		// previous values.
		instance.ttsManager = speechSynthesizerProvider.get();
		instance.wordManager = vocabularyRepositoryProvider.get();
		instance.prefs = preferencesProvider.get();
		instance.storage = progressTrackerProvider.get();
	}

}
