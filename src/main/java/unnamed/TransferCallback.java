package unnamed;

import java.io.File;

/**
 * Reports transfer status codes and hands over each finished file with its path.
 */
public interface TransferCallback
{
    void onStatus(int statusCode, String message);

    void onFileReady(String path, File file);
}
