// Stand-in for the Presage ad SDK: the ad screen; no ad is shown, so its close button and next ad are no-ops.
package io.presage.mraid;

import android.app.Activity;

public class MraidAdActivity extends Activity {
    public void showCloseButton() {
    }

    public void hideCloseButton() {
    }

    public void showNextAd() {
    }
}
