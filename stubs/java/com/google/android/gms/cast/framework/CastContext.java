// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework, not
// served here). Like the real one it is the process-wide entry to the Cast framework, and it can be
// had only where Play services provide Cast: until a test or the start harness calls
// setAvailable(true), as installing Play services would, getSharedInstance throws an
// IllegalStateException, as the real one does when the framework cannot be loaded. As the real one,
// it takes the app's options from the OptionsProvider class that the manifest's
// OPTIONS_PROVIDER_CLASS_NAME meta-data names, and fails when the meta-data or the class is missing.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static boolean available;
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();
    private final CastOptions castOptions;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /**
     * Stand-in only: whether this device's Play services provide the Cast framework.
     */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (!available) {
            throw new IllegalStateException("Failed to load the Cast framework: Google Play services with Cast is not available on this device");
        }
        if (instance == null) {
            instance = new CastContext(optionsProvider(context).getCastOptions(context));
        }
        return instance;
    }

    private static OptionsProvider optionsProvider(Context context) {
        String name = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (name == null) {
                throw new IllegalStateException("The manifest names no OptionsProvider under the meta-data " + OPTIONS_PROVIDER_KEY);
            }
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Failed to create the OptionsProvider " + name, e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
