package site.zallavo.smartcamera.javabean;

/**
 * Pose data of a template photo from ModelProcessor.getTemplateData, filled in by native-lib.
 */
public class TemplateResult {
    // One row per key point: {x, y} in template bitmap pixels
    public int[][] keypoints;
    public int width;
    public int height;
}
