/*
 * A Function whose kind picks one of three conversions: 0 wraps a MyPagePhoto in a PhotoRecord, 1
 * rebuilds a MyPagePhoto from a record's ids and path, and any other value streams the rows of a
 * float[][]. The argument must match the kind, or the cast throws ClassCastException.
 */
package unnamed;

import java.util.Arrays;
import java.util.function.Function;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class PhotoMapper implements Function {
    public final int kind;

    public PhotoMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object param) {
        switch (kind) {
            case 0:
                MyPagePhoto photo = (MyPagePhoto) param;
                return new PhotoRecord(photo);
            case 1:
                PhotoRecord record = (PhotoRecord) param;
                String imagePath = record.imagePath;
                long templateId = record.templateId;
                long imageId = record.imageId;
                // MyPagePhoto takes templateId, imageId, then imagePath, unlike the record's order.
                return new MyPagePhoto(templateId, imageId, imagePath);
            default:
                return Arrays.stream((float[][]) param);
        }
    }
}
