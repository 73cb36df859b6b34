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
        // Kind 0 wraps a MyPagePhoto in a PhotoRecord, and kind 1 maps a record back.
        switch (kind) {
            case 0:
                MyPagePhoto photo = (MyPagePhoto) param;
                return new PhotoRecord(photo);
            case 1:
                PhotoRecord record = (PhotoRecord) param;
                String name = record.name;
                long dateTaken = record.dateTaken;
                long fileSize = record.fileSize;
                // MyPagePhoto takes date, size, then name, unlike the order of the record fields.
                return new MyPagePhoto(dateTaken, fileSize, name);
            default:
                // Any other kind expects a float[][] and returns a stream of its rows.
                return Arrays.stream((float[][]) param);
        }
    }
}
