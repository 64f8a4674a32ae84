// Stand-in for the Presage ad SDK: how the MRAID command handler answers the ad.
package io.presage.mraid;

public interface MraidCallbacks {
    void onCommandFailed(String command, String message);

    void onClose();

    void sendCallback(String callbackId, String result);
}
