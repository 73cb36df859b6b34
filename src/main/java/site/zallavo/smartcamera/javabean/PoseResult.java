package site.zallavo.smartcamera.javabean;

/**
 * Result of ModelProcessor.modelProcess for one preview frame, filled in by native-lib.
 */
public class PoseResult {
    // -1 = pose matches, -2 = no person, otherwise the hint index for PostureIndexParser
    public int status;
    // Active indices read by PoseGuideOverlayview; -1 skips that row
    public int[] values;
    // One row per guide path: {x1, y1, x2, y2} in overlay coordinates
    public int[][] allKeyPoint;
}
