package unnamed;

/**
 * Shows a hint text in the floating window.
 */
public interface FloatWindowListener {

    public void showHint(String hint);
}
