package unnamed;

/**
 * Outcome of a request whose body is not read: success for any 2xx response with a body, failure
 * otherwise.
 */
public interface ActionResponseHandler {

    public void onSuccess();

    public void onFailure();
}
