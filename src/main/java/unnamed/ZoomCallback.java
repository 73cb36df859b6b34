package unnamed;

/**
 * Marks the page that OverlayView reports the smart-zoom factor to (OverlayView.setZoomCallback).
 * The receiver is cast to CameraPage, so only CameraPage implements it.
 */
public interface ZoomCallback {
}
