package unnamed;

/**
 * Told when the user agrees in the privacy dialog.
 */
public interface PrivacyDialogListener {

    public void onAgree();
}
