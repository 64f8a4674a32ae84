/*
 * Supplies the FirebaseRemoteConfig by delegating each get() to the module; the ads manager and
 * both TtsController factories here take one through a provider.
 */
package tiny.biscuit.assistant2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.internal.Factory;

/** Provides AppModule.provideRemoteConfig() to the component. */
public final class RemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final AppModule module;

  public RemoteConfigFactory(AppModule module) {
    this.module = module;
  }

  public static RemoteConfigFactory create(AppModule module) {
    return new RemoteConfigFactory(module);
  }

  @Override
  public FirebaseRemoteConfig get() {
    return module.provideRemoteConfig();
  }
}
