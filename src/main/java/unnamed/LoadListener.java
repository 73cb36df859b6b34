package unnamed;

/**
 * Outcome of a request whose body is not read, or an error without details.
 */
public interface LoadListener {

    public void onSuccess();

    public void onError();
}
