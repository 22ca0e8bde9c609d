package co.com.fentator.best;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * The Cast options that the Cast framework reads through the manifest's
 * OPTIONS_PROVIDER_CLASS_NAME meta-data: the default media receiver, since CastPlaybackAdapter
 * sends plain media, and no other session providers.
 */
public class CastOptionsProvider implements OptionsProvider {
    /**
     * The default media receiver's application id (CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID).
     */
    private static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
