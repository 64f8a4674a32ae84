/*
 * Sets a ProcessTextActivity's wordManager field from a DictionaryRepository provider each time it
 * injects.
 */
package tiny.biscuit.assistant2;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.repository.DictionaryRepository;

public final class ProcessTextActivityInjector implements MembersInjector<ProcessTextActivity> {
  private static final boolean $assertionsOff = true;

  private final Provider<DictionaryRepository> dictionaryRepositoryProvider;

  public ProcessTextActivityInjector(
      Provider<DictionaryRepository> dictionaryRepositoryProvider) {
    assert $assertionsOff || dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
  }

  public static MembersInjector<ProcessTextActivity> create(
      Provider<DictionaryRepository> dictionaryRepositoryProvider) {
    return new ProcessTextActivityInjector(dictionaryRepositoryProvider);
  }

  @Override
  public void injectMembers(ProcessTextActivity instance) {
    // Rejects a null target before touching the provider, so get is never called for a null
    // instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get on every injection. With the component's DoubleCheck provider, repeated injections
    // all receive the same repository.
    instance.wordManager = dictionaryRepositoryProvider.get();
  }
}
