package co.com.fentator.player;

/**
 * Reports one download's outcome, payload bytes and result code.
 */
public interface DownloadListener {
    public void onDownloaded(String artist, String album, final boolean success, final byte[] data, final int resultCode);
}
