package unnamed;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

/**
 * One favorite_photos row: imagePath is the image column, templateId the templateId and imageId the
 * imageId (see EntityInsertAdapter kind 1). PhotoMapper converts to and from MyPagePhoto.
 */
public final class PhotoRecord {
    public String imagePath;
    public long templateId;
    public long imageId;

    public PhotoRecord() {
    }

    // path goes to imagePath, createTime to templateId and updateTime to imageId
    public PhotoRecord(MyPagePhoto photo) {
        this.imagePath = photo.path;
        this.templateId = photo.createTime;
        this.imageId = photo.updateTime;
    }
}
