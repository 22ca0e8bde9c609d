// Stand-in for com.google.android.gms.cast.framework.SessionManager (play-services-cast-framework,
// not served here). It keeps the current Cast session and tells the listeners each step of its life.
// Where the real framework starts a session when the user picks a device in the Cast dialog, and ends
// it when the receiver goes away, tests and the start harness call startSession(CastDevice) and
// endSessionByDevice(); the app itself ends it with endCurrentSession, as with the real class.
// Listeners are called at once, on the caller's thread.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (listener == null) {
            throw new IllegalArgumentException("SessionManagerListener can't be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * The connected session, or null.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Ends the current session, if any. With stopCasting the device stops playing.
     */
    public void endCurrentSession(boolean stopCasting) {
        endSession(stopCasting, 0);
    }

    /**
     * Stand-in only: the user picked this device. A session already running ends first. An
     * unreachable device fails to start.
     */
    public void startSession(CastDevice device) {
        endSession(true, 0);
        CastSession session = new CastSession(device);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        if (!device.isReachable()) {
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionStartFailed(session, CommonStatusCodes.NETWORK_ERROR);
            }
            return;
        }
        session.connect();
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /**
     * Stand-in only: the device ended the session (its receiver was stopped there).
     */
    public void endSessionByDevice() {
        endSession(true, 0);
    }

    private void endSession(boolean stopCasting, int error) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnding(session);
        }
        session.disconnect(stopCasting);
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, error);
        }
    }
}
