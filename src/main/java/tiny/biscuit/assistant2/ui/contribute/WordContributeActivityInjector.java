/*
 * Supplies a WordContributeActivity with a DictionaryRepository and an EventTracker through the
 * MembersInjector contract. The two providers are stored when the injector is built, and
 * injectMembers reads each once per call and writes the results into the activity.
 */
package tiny.biscuit.assistant2.ui.contribute;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;

public final class WordContributeActivityInjector implements MembersInjector<WordContributeActivity> {
  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public WordContributeActivityInjector(Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<EventTracker> eventTrackerProvider) {  
    // These asserts are active only with assertions enabled; otherwise a null provider is accepted
    // here and fails later at get().
    assert dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<WordContributeActivity> create(Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<EventTracker> eventTrackerProvider) {  
      return new WordContributeActivityInjector(dictionaryRepositoryProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(WordContributeActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // wordManager holds the DictionaryRepository. It is set before trackingManager, so if the
    // repository provider throws, neither field is set.
    instance.wordManager = dictionaryRepositoryProvider.get();
    instance.trackingManager = eventTrackerProvider.get();
  }
}
