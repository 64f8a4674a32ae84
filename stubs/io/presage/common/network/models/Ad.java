// Stand-in for the Presage ad SDK: an ad, as far as the MRAID command handler reads it.
package io.presage.common.network.models;

public class Ad {
    private final String id;
    private final String adUnitId;

    public Ad(String id, String adUnitId) {
        this.id = id;
        this.adUnitId = adUnitId;
    }

    public String getId() {
        return id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
