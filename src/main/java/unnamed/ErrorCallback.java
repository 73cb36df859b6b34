package unnamed;

/**
 * Receives a message to show when a request fails.
 */
public interface ErrorCallback {

    public void onError(String message);
}
