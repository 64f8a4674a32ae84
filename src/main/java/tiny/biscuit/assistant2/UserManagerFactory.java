/*
 * Supplies the UserManager by delegating each get() to the module's no-argument method; this class
 * holds only the module and caches nothing.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import tiny.biscuit.assistant2.model.user.UserManager;

/** Provides AppModule.provideUserManager() to the component. */
public final class UserManagerFactory implements Factory<UserManager> {
  private final AppModule module;

  public UserManagerFactory(AppModule module) {
    this.module = module;
  }

  public static UserManagerFactory create(AppModule module) {
    return new UserManagerFactory(module);
  }

  @Override
  public UserManager get() {
    return module.provideUserManager();
  }
}
