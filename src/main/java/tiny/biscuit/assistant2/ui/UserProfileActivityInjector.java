/*
 * Gives UserProfileActivity its UserManager: create wraps the provider, and injectMembers rejects
 * null before storing the provider's get() result in userManager.
 */
package tiny.biscuit.assistant2.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.user.UserManager;

public final class UserProfileActivityInjector implements MembersInjector<UserProfileActivity> {
  private final Provider<UserManager> userManagerProvider;

  public UserProfileActivityInjector(Provider<UserManager> userManagerProvider) {
    // With assertions disabled, a null provider is accepted and only fails when injectMembers
    // calls get().
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<UserProfileActivity> create(Provider<UserManager> userManagerProvider) {
    return new UserProfileActivityInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(UserProfileActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userManager = userManagerProvider.get();
  }
}
