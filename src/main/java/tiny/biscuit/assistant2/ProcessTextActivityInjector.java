package tiny.biscuit.assistant2;

import tiny.biscuit.assistant2.model.repository.DictionaryRepository;

public final class ProcessTextActivityInjector implements a.a_2<ProcessTextActivity> {
  private static final boolean $assertionsOff = true;

  private final javax.a.a_2<DictionaryRepository> dictionaryRepositoryProvider;

  public ProcessTextActivityInjector(
      javax.a.a_2<DictionaryRepository> dictionaryRepositoryProvider) {
    assert $assertionsOff || dictionaryRepositoryProvider != null;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
  }

  public static a.a_2<ProcessTextActivity> create(
      javax.a.a_2<DictionaryRepository> dictionaryRepositoryProvider) {
    return new ProcessTextActivityInjector(dictionaryRepositoryProvider);
  }

  @Override
  public void a(ProcessTextActivity instance) {
    // Rejects a null target with NullPointerException before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Reads the provider on every call. A null provider passes the constructor's assert and fails
    // here instead.
    instance.wordManager = dictionaryRepositoryProvider.d();
  }
}
