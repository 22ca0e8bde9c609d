// Stand-in for com.google.android.gms.cast.CastDevice (play-services-cast, not served here): a Cast
// receiver on the network, known by an id and the name its owner gave it. Tests and the start
// harness create devices; setReachable(false) makes sessions with it fail to start, as a device
// that has gone off the network does.
package com.google.android.gms.cast;

public class CastDevice {
    private final String deviceId;
    private final String friendlyName;
    private boolean reachable = true;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\" (" + deviceId + ")";
    }
}
