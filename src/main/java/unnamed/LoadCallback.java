package unnamed;

/**
 * Outcome of a request decided by status code alone, or an error without details.
 */
public interface LoadCallback {

    public void onSuccess();

    public void onError();
}
