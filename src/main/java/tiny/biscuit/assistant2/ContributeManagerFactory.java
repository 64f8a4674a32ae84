/*
 * Supplies a ContributeManager by delegating each get() to the module's no-argument method; it
 * holds only the module and keeps no instance of its own.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import tiny.biscuit.assistant2.model.contribute.ContributeManager;

/** Provides AppModule.provideContributeManager() to the component. */
public final class ContributeManagerFactory implements Factory<ContributeManager> {
  private final AppModule module;

  public ContributeManagerFactory(AppModule module) {
    this.module = module;
  }

  public static ContributeManagerFactory create(AppModule module) {
    return new ContributeManagerFactory(module);
  }

  @Override
  public ContributeManager get() {
    return module.provideContributeManager();
  }
}
