// Stand-in for com.google.android.gms.cast.framework.CastSession (play-services-cast-framework, not
// served here): one connection to a Cast device, with the media client that controls the device's
// player while the session is connected.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private static int lastSessionNumber;

    private final CastDevice castDevice;
    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
        this.sessionId = "session-" + (++lastSessionNumber);
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The device's media client, or null while the session is not connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    void connect() {
        connected = true;
    }

    void disconnect(boolean stopCasting) {
        connected = false;
        remoteMediaClient.detach(stopCasting);
    }
}
