// Stand-in for the system's media session service (system_server's MediaSessionService), the
// device's part that joins a MediaSession to the MediaControllers of its token: Robolectric serves
// "media_session" with a proxy that drops every call. Each session created here keeps what the app
// sets on it (metadata, playback state, queue, extras...), answers controllers from that, tells the
// controllers' registered callbacks of each change, and hands their commands (play, pause, skip, seek,
// custom actions, media buttons...) to the session's callback, as the system does. It decides
// nothing itself. DeviceSetup installs it; robolectric.properties names the two shadows below,
// under which MediaSessionManager and MediaController run their own code and so reach it, in place
// of Robolectric's shadows, which answer from values a test sets and drop commands.
package co.com.fentator.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Process;
import android.os.ServiceManager;
import android.view.KeyEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Each session exists only as a Record reached through the proxy binders it hands out, and no
 * registry holds it. So getSessions always answers an empty list, unlike the system service, which
 * lists the active sessions a permitted caller may see. Every call runs on the caller's thread,
 * not on a binder thread.
 */
public class MediaSessionService {

    private MediaSessionService() {
    }

    /**
     * MediaSessionManager as on a device: its sessions are made by the "media_session" service.
     */
    @Implements(MediaSessionManager.class)
    public static class ManagerShadow extends ShadowMediaSessionManager {
        @RealObject
        private MediaSessionManager manager;

        @Override
        @Implementation
        protected void __constructor__(Context context) {
            super.__constructor__(context);
            ReflectionHelpers.setField(manager, "mService", ISessionManager.Stub.asInterface(ServiceManager.getService("media_session")));
        }
    }

    /**
     * MediaController as on a device: it asks its token's session controller and registers its
     * callbacks there. Robolectric's setters for a test no longer show through.
     */
    @Implements(MediaController.class)
    public static class ControllerShadow extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected PlaybackState getPlaybackState() {
            return real().getPlaybackState();
        }

        @Override
        @Implementation
        protected MediaController.PlaybackInfo getPlaybackInfo() {
            return real().getPlaybackInfo();
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            return real().getMetadata();
        }

        @Override
        @Implementation
        protected int getRatingType() {
            return real().getRatingType();
        }

        @Override
        @Implementation
        protected PendingIntent getSessionActivity() {
            return real().getSessionActivity();
        }

        @Override
        @Implementation
        protected Bundle getExtras() {
            return real().getExtras();
        }

        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            real().registerCallback(callback, handler);
        }

        @Override
        @Implementation
        protected void unregisterCallback(MediaController.Callback callback) {
            real().unregisterCallback(callback);
        }

        private Real real() {
            return Reflector.reflector(Real.class, controller);
        }

        @ForType(value = MediaController.class, direct = true)
        interface Real {
            PlaybackState getPlaybackState();

            MediaController.PlaybackInfo getPlaybackInfo();

            MediaMetadata getMetadata();

            int getRatingType();

            PendingIntent getSessionActivity();

            Bundle getExtras();

            void registerCallback(MediaController.Callback callback, Handler handler);

            void unregisterCallback(MediaController.Callback callback);
        }
    }

    /**
     * Serves "media_session" with this stand-in; sessions created before keep the old service.
     */
    public static void install() {
        ShadowServiceManager.addBinderService("media_session", ISessionManager.class,
                binder(ISessionManager.class, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("createSession")) {
                            // Only the package, callback and tag are read. Any further
                            // createSession arguments, such as the session info bundle and the
                            // user, are ignored here, whereas the system keeps the info for the
                            // session.
                            return new Record((String) args[0], (ISessionCallback) args[1], (String) args[2]).session;
                        }
                        if (method.getName().equals("getSessions")) {
                            return new ArrayList<MediaSession.Token>();
                        }
                        return answer(proxy, method);
                    }
                }));
    }

    /**
     * One session: what the app set on it, and its controllers' callbacks.
     */
    private static class Record {
        final String packageName;
        final String tag;
        final ISessionCallback callback;
        final List<ISessionControllerCallback> listeners = new CopyOnWriteArrayList<>();
        final ISession session;
        final ISessionController controller;
        MediaMetadata metadata;
        PlaybackState state;
        List<MediaSession.QueueItem> queue;
        CharSequence queueTitle;
        Bundle extras;
        PendingIntent launchIntent;
        long flags;
        int ratingType;

        Record(String packageName, ISessionCallback callback, String tag) {
            this.packageName = packageName;
            this.callback = callback;
            this.tag = tag;
            this.session = binder(ISession.class, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                    return onSession(proxy, method, args);
                }
            });
            this.controller = binder(ISessionController.class, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                    return onController(proxy, method, args);
                }
            });
        }

        /**
         * The app's calls on its session: each change is kept and told to the controllers.
         */
        Object onSession(Object proxy, Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setMetadata":
                    metadata = (MediaMetadata) args[0];
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onMetadataChanged(metadata);
                    }
                    return null;
                case "setPlaybackState":
                    state = (PlaybackState) args[0];
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onPlaybackStateChanged(state);
                    }
                    return null;
                case "resetQueue":
                    setQueue(null);
                    return null;
                case "getBinderForSetQueue":
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, new Consumer<List<MediaSession.QueueItem>>() {
                        @Override
                        public void accept(List<MediaSession.QueueItem> items) {
                            setQueue(items);
                        }
                    });
                case "setQueueTitle":
                    queueTitle = (CharSequence) args[0];
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onQueueTitleChanged(queueTitle);
                    }
                    return null;
                case "setExtras":
                    // A copy, as the bundle crosses processes on a device.
                    extras = args[0] == null ? null : new Bundle((Bundle) args[0]);
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onExtrasChanged(extras == null ? null : new Bundle(extras));
                    }
                    return null;
                case "sendEvent":
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onEvent((String) args[0], (Bundle) args[1]);
                    }
                    return null;
                case "setLaunchPendingIntent":
                    launchIntent = (PendingIntent) args[0];
                    return null;
                case "setFlags":
                    flags = (Integer) args[0];
                    return null;
                case "setRatingType":
                    ratingType = (Integer) args[0];
                    return null;
                case "destroySession":
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onSessionDestroyed();
                    }
                    listeners.clear();
                    return null;
                default:
                    // setActive, the media button receiver, the volume handling: nothing to keep.
                    return answer(proxy, method);
            }
        }

        void setQueue(List<MediaSession.QueueItem> items) {
            queue = items;
            for (ISessionControllerCallback listener : listeners) {
                try {
                    listener.onQueueChanged(items == null ? null : new ParceledListSlice<>(items));
                } catch (Exception e) {
                    listeners.remove(listener);
                }
            }
        }

        /**
         * A controller's calls: questions are answered from what the app set, commands go to the
         * session's callback with the caller's package, pid and uid, as the system sends them.
         */
        Object onController(Object proxy, Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "registerCallback":
                    listeners.add((ISessionControllerCallback) args[1]);
                    return null;
                case "unregisterCallback":
                    for (ISessionControllerCallback listener : listeners) {
                        if (listener.asBinder() == ((ISessionControllerCallback) args[0]).asBinder()) {
                            listeners.remove(listener);
                        }
                    }
                    return null;
                case "getMetadata":
                    return metadata;
                case "getPlaybackState":
                    return state;
                case "getQueue":
                    return queue == null ? null : new ParceledListSlice<>(queue);
                case "getQueueTitle":
                    return queueTitle;
                case "getExtras":
                    return extras == null ? null : new Bundle(extras);
                case "getLaunchPendingIntent":
                    return launchIntent;
                case "getFlags":
                    return flags;
                case "getRatingType":
                    return ratingType;
                case "getPackageName":
                    return packageName;
                case "getTag":
                    return tag;
                case "getSessionInfo":
                    // This is always an empty bundle here, whatever session info the app gave at
                    // creation; the system answers with that stored info.
                    return new Bundle();
                // getVolumeAttributes answers null here, where the system returns the session's
                // volume attributes, so MediaController.getPlaybackInfo gets null. adjustVolume
                // and setVolumeTo change nothing.
                case "getVolumeAttributes":
                case "adjustVolume":
                case "setVolumeTo":
                    return answer(proxy, method);
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default:
                    String target = name.equals("skipToQueueItem") ? "onSkipToTrack"
                            : name.startsWith("send") ? "on" + name.substring(4)
                            : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    Object[] forwarded = new Object[args.length + 2];
                    forwarded[0] = args[0];
                    // Every command carries this process's own pid and uid. The system passes
                    // those of the controller that called.
                    forwarded[1] = Process.myPid();
                    forwarded[2] = Process.myUid();
                    System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                    for (Method command : ISessionCallback.class.getMethods()) {
                        if (command.getName().equals(target) && command.getParameterCount() == forwarded.length) {
                            return command.invoke(callback, forwarded);
                        }
                    }
                    throw new UnsupportedOperationException("No session command for " + name);
            }
        }
    }

    /**
     * An implementation of a binder interface by handler, held by a local Binder so that it
     * passes through parcels as the same object.
     */
    private static <T extends IInterface> T binder(Class<T> type, InvocationHandler handler) {
        final Binder binder = new Binder();
        final InvocationHandler outer = handler;
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("asBinder")) {
                    return binder;
                }
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                }
                try {
                    return outer.invoke(proxy, method, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
        try {
            binder.attachInterface(proxy, (String) type.getClassLoader().loadClass(type.getName() + "$Stub")
                    .getField("DESCRIPTOR").get(null));
        } catch (ReflectiveOperationException e) {
            binder.attachInterface(proxy, type.getName());
        }
        return proxy;
    }

    /**
     * The plain answer of a call with nothing to do: nothing, false, zero or an empty list.
     */
    private static Object answer(Object proxy, Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == long.class || type == float.class) {
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        } else if (type == List.class) {
            return Collections.emptyList();
        }
        return null;
    }
}
