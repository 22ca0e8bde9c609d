// Stand-in for com.google.android.gms.cast.framework.OptionsProvider (play-services-cast-framework,
// not served here): the app's class, named by the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data,
// that gives CastContext the app's Cast options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
