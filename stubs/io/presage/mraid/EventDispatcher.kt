// Stand-in for the Presage ad SDK: the ad event dispatcher; no ad SDK listens here, so an event goes nowhere.
package io.presage.mraid

class EventDispatcher {
    companion object {
        fun dispatch(event: AdEvent) {}
    }
}
