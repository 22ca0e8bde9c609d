package co.com.fentator.player;

/**
 * Reports one download's outcome, payload bytes and its index in the downloaded lyrics.
 */
public interface DownloadListener {
    public void onDownloaded(String artist, String title, boolean success, byte[] data, int downloadIndex);
}
