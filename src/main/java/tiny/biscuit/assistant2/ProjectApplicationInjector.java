/*
 * Writes a WordSearchApi and a Preferences straight into two fields of a ProjectApplication.
 * Because both fields are assigned directly, they must stay non-private and non-final. A fresh
 * value is fetched from each provider on every call.
 */
package tiny.biscuit.assistant2;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi;
import tiny.biscuit.assistant2.model.settings.Preferences;

/** Fills the injectable fields of the ProjectApplication from two providers. */
public final class ProjectApplicationInjector implements MembersInjector<ProjectApplication> {
  private final Provider<WordSearchApi> repositoryProvider;

  private final Provider<Preferences> prefsProvider;

  public ProjectApplicationInjector(Provider<WordSearchApi> repositoryProvider, Provider<Preferences> prefsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<ProjectApplication> create(Provider<WordSearchApi> repositoryProvider, Provider<Preferences> prefsProvider) {
    return new ProjectApplicationInjector(repositoryProvider, prefsProvider);
  }

  @Override
  public void injectMembers(ProjectApplication instance) {
    // The null check comes before either provider is asked, so a null target throws without
    // producing any value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The repository is set first, then prefs; a second injection asks the providers again and
    // overwrites both fields.
    instance.repository = repositoryProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
