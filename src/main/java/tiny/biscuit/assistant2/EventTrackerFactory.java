/*
 * Supplies the EventTracker by delegating each get() to the module method named in the class
 * comment; the module alone decides which tracker comes back.
 */
package tiny.biscuit.assistant2;

import dagger.internal.Factory;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

/** Provides AppModule.provideDatabase() to the component. */
public final class EventTrackerFactory implements Factory<EventTracker> {
  private final AppModule module;

  public EventTrackerFactory(AppModule module) {
    this.module = module;
  }

  public static EventTrackerFactory create(AppModule module) {
    return new EventTrackerFactory(module);
  }

  @Override
  public EventTracker get() {
    return module.provideDatabase();
  }
}
