/*
 * Gives a WritingPracticeView its TtsController and Preferences: the two providers are held from
 * construction, and each injectMembers call assigns one get() result from each to ttsManager and
 * prefs.
 */
package tiny.biscuit.assistant2.ui.practice;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.tts.TtsController;

public final class WritingPracticeViewMembersInjector implements
		MembersInjector<WritingPracticeView> {
	private final Provider<TtsController> speechSynthesizerProvider;
	private final Provider<Preferences> preferencesProvider;

	public WritingPracticeViewMembersInjector(
			Provider<TtsController> speechSynthesizerProvider,
			Provider<Preferences> preferencesProvider) {
		assert speechSynthesizerProvider != null;
		this.speechSynthesizerProvider = speechSynthesizerProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
	}

	public static MembersInjector<WritingPracticeView> create(
			Provider<TtsController> speechSynthesizerProvider,
			Provider<Preferences> preferencesProvider) {
		return new WritingPracticeViewMembersInjector(
				speechSynthesizerProvider, preferencesProvider);
	}

	@Override
	public void injectMembers(WritingPracticeView instance) {
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// ttsManager is set before prefs, so a failing TtsController provider leaves prefs
		// unassigned; both fields are written directly and so must be visible inside this package.
		instance.ttsManager = speechSynthesizerProvider.get();
		instance.prefs = preferencesProvider.get();
	}

}
