package unnamed;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

/**
 * One favorite_photos row: name is the image column, dateTaken the templateId and fileSize the
 * imageId (see EntityInsertAdapter kind 1). PhotoMapper converts to and from MyPagePhoto.
 */
public final class PhotoRecord {
    public String name;
    public long dateTaken;
    public long fileSize;

    public PhotoRecord() {
    }

    // path goes to name, createTime to dateTaken and updateTime to fileSize
    public PhotoRecord(MyPagePhoto photo) {
        this.name = photo.path;
        this.dateTaken = photo.createTime;
        this.fileSize = photo.updateTime;
    }
}
