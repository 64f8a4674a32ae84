/*
 * Fills the trackingManager field of an EditWordActivity with an EventTracker taken from the
 * provider passed to create or the constructor.
 */
package tiny.biscuit.assistant2.ui.word.edit;

import dagger.MembersInjector;
import javax.inject.Provider;
import tiny.biscuit.assistant2.model.analytics.EventTracker;

public final class EditWordActivity_MembersInjector implements MembersInjector<EditWordActivity> {
  private final Provider<EventTracker> wordStoreProvider;

  public EditWordActivity_MembersInjector(Provider<EventTracker> wordStoreProvider) {
    assert wordStoreProvider != null;
    this.wordStoreProvider = wordStoreProvider;
  }

  public static MembersInjector<EditWordActivity> create(
      Provider<EventTracker> wordStoreProvider) {
    return new EditWordActivity_MembersInjector(wordStoreProvider);
  }

  @Override
  public void injectMembers(EditWordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so whether activities share one tracker depends on
    // the provider.
    instance.trackingManager = wordStoreProvider.get();
  }
}
