/*
 * Supplies a ContributionDashboardActivity with a ContributeManager and an EventTracker. Both
 * providers are held from construction or from the create factory. injectMembers pulls one value
 * from each and assigns it to the activity's fields, so a single injector can be reused across
 * activities.
 */
package tiny.biscuit.assistant2.ui.contribute;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.contribute.ContributeManager;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class ContributionDashboardActivityInjector implements MembersInjector<ContributionDashboardActivity> {
  private final Provider<ContributeManager> contributeManagerProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public ContributionDashboardActivityInjector(Provider<ContributeManager> contributeManagerProvider, Provider<EventTracker> eventTrackerProvider) {  
    assert contributeManagerProvider != null;
    this.contributeManagerProvider = contributeManagerProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ContributionDashboardActivity> create(Provider<ContributeManager> contributeManagerProvider, Provider<EventTracker> eventTrackerProvider) {  
      return new ContributionDashboardActivityInjector(contributeManagerProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(ContributionDashboardActivity instance) {  
    // Rejects a null target with a NullPointerException before either provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contributeManager = contributeManagerProvider.get();
    // The EventTracker lands in the field named trackingManager; it is fetched after
    // contributeManager, so a failure here leaves contributeManager already set.
    instance.trackingManager = eventTrackerProvider.get();
  }
}
