// Stand-in for com.google.android.gms.cast.framework.SessionProvider (play-services-cast-framework,
// not served here): a provider of sessions other than Cast ones. The app adds none, so it has no
// members here.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
