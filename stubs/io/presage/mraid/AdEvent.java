// Stand-in for the Presage ad SDK: an event about an ad.
package io.presage.mraid;

public class AdEvent {
    private final String id;
    private final String adUnitId;

    public AdEvent(String id, String adUnitId) {
        this.id = id;
        this.adUnitId = adUnitId;
    }
}
