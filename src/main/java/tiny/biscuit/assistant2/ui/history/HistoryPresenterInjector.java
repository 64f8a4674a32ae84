/*
 * Fills a HistoryPresenter with five collaborators: dictionary repository, tag DAO, event tracker,
 * preferences and ads manager. The providers are passed in once, through the constructor or the
 * static create factory, and are then held unchanged. injectMembers calls get() on each in
 * declaration order and assigns each result directly to the presenter, so the presenter's fields
 * must be reachable from this class.
 */
package tiny.biscuit.assistant2.ui.history;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;
import tiny.biscuit.assistant2.model.dao.TagDao;
import tiny.biscuit.assistant2.model.analytics.EventTracker;
import tiny.biscuit.assistant2.model.settings.Preferences;
import tiny.biscuit.assistant2.model.ads.AdsManager;

public final class HistoryPresenterInjector implements MembersInjector<HistoryPresenter> {
  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<AdsManager> adsManagerProvider;

  public HistoryPresenterInjector(Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<TagDao> tagDaoProvider, Provider<EventTracker> eventTrackerProvider, Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider) {  
    // Each assert is checked only when assertions are enabled; with them off, a null provider is
    // kept and fails only when injectMembers reaches it.
    assert dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    assert tagDaoProvider != null;
    this.tagDaoProvider = tagDaoProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert adsManagerProvider != null;
    this.adsManagerProvider = adsManagerProvider;
  }

  public static MembersInjector<HistoryPresenter> create(Provider<DictionaryRepository> dictionaryRepositoryProvider, Provider<TagDao> tagDaoProvider, Provider<EventTracker> eventTrackerProvider, Provider<Preferences> preferencesProvider, Provider<AdsManager> adsManagerProvider) {  
      return new HistoryPresenterInjector(dictionaryRepositoryProvider, tagDaoProvider, eventTrackerProvider, preferencesProvider, adsManagerProvider);
  }

  @Override
  public void injectMembers(HistoryPresenter instance) {  
    if (instance == null) {
      // Checking up front matters: without it, Java would still evaluate
      // dictionaryRepositoryProvider.get() before the write to a null target threw.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.wordManager = dictionaryRepositoryProvider.get();
    // The TagDao is stored under tagManager, and the Preferences two lines down under pref
    // (singular), unlike prefs in the fragment and activity injectors.
    instance.tagManager = tagDaoProvider.get();
    instance.trackingManager = eventTrackerProvider.get();
    instance.pref = preferencesProvider.get();
    instance.adsManager = adsManagerProvider.get();
  }
}
