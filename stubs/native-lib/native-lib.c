/*
 * STAND-IN for the app's missing native library libnative-lib.so (its person detector and pose
 * model). It is not the real model: it only lets the desktop build (Maven + Robolectric) run the
 * callers of three JNI methods with answers computed from their input:
 *
 *   CVDetector.detectAndDrawBoxFromBitmap(String modelPath, Bitmap, int, int) -> float[5]
 *   ModelProcessor.getTemplateData(Bitmap, String)                          -> TemplateResult
 *   ModelProcessor.modelProcess(byte[], int, int, int, int, int[][], int, int, String) -> PoseResult
 *
 * The model files (modelPath / poseModelPath / the last String argument) are ignored: their
 * contents are never read.
 *
 * The "person" is the box of pixels that differ from the image's border colour (mean of the
 * outermost rows and columns; for bitmaps the ring one pixel in, and the outermost ring is never
 * "person", as a scaled bitmap's last row/column is blended with black). Key points are a fixed
 * 18-point body layout placed in that box (OpenPose COCO order, see LAYOUT), not a real pose.
 *
 * Also YuvUtil.nv21Rotate (a plain NV21 rotation, see the end of this file). Nothing else of the
 * library is here: no draw and no verifySignature, so
 * SecurityUtils.verifySignature keeps failing (UnsatisfiedLinkError) and the integrity check keeps
 * refusing.
 *
 * Bitmap pixels are read through ordinary Java calls (getWidth/getHeight/getPixels), not the NDK
 * AndroidBitmap API, because under Robolectric the Bitmap is a Java object in a desktop JVM.
 */
#include <jni.h>
#include <stdlib.h>

/* Foreground thresholds: summed |ARGB difference| for bitmaps, |luma difference| for NV21. */
#define RGB_THRESHOLD 48
#define LUMA_THRESHOLD 24

/* Pose match tolerances, as fractions of the image size (centre) and of the box height (size). */
#define CENTRE_TOLERANCE 0.05f
#define SIZE_TOLERANCE 0.10f

/* Status values of PoseResult (see modelProcess). */
#define STATUS_MATCH (-1)
#define STATUS_NO_PERSON (-2)
#define STATUS_MOVE_LEFT 0
#define STATUS_MOVE_RIGHT 1
#define STATUS_MOVE_UP 2
#define STATUS_MOVE_DOWN 3
#define STATUS_COME_CLOSER 4
#define STATUS_STEP_BACK 5

/* Key points used for the two guide paths of PoseGuideOverlayview: neck and right ankle. */
#define GUIDE_POINT_A 1
#define GUIDE_POINT_B 10
#define GUIDE_ROWS 4

#define KEYPOINT_COUNT 18

/*
 * Fixed body layout as fractions {x, y} of the person box, OpenPose COCO order:
 * 0 nose, 1 neck, 2 r-shoulder, 3 r-elbow, 4 r-wrist, 5 l-shoulder, 6 l-elbow, 7 l-wrist,
 * 8 r-hip, 9 r-knee, 10 r-ankle, 11 l-hip, 12 l-knee, 13 l-ankle, 14 r-eye, 15 l-eye,
 * 16 r-ear, 17 l-ear ("right" = the person's right = image left).
 * The layout touches all four box edges, so the bounding box of the key points is the person box.
 */
static const float LAYOUT[KEYPOINT_COUNT][2] = {
    {0.50f, 0.08f}, {0.50f, 0.18f}, {0.25f, 0.18f}, {0.12f, 0.36f}, {0.00f, 0.52f},
    {0.75f, 0.18f}, {0.88f, 0.36f}, {1.00f, 0.52f}, {0.36f, 0.52f}, {0.36f, 0.76f},
    {0.36f, 1.00f}, {0.64f, 0.52f}, {0.64f, 0.76f}, {0.64f, 1.00f}, {0.45f, 0.04f},
    {0.55f, 0.04f}, {0.40f, 0.00f}, {0.60f, 0.00f}
};

typedef struct {
    int x, y, w, h;   /* box in image pixels */
    float score;      /* share of foreground pixels inside the box */
} Box;

static int channel_diff(jint a, jint b)
{
    int sum = 0;
    for (int shift = 0; shift < 32; shift += 8) {
        int d = (int) ((a >> shift) & 0xff) - (int) ((b >> shift) & 0xff);
        sum += d < 0 ? -d : d;
    }
    return sum;
}

/* Mean ARGB colour of the border pixels. */
static jint border_colour(const jint *px, int w, int h)
{
    double sum[4] = {0, 0, 0, 0};
    long n = 0;
    int in = w > 2 && h > 2 ? 1 : 0; /* the ring just inside the outermost one (see bitmap_box) */
    for (int y = in; y < h - in; y++) {
        for (int x = in; x < w - in; x++) {
            if (y != in && y != h - 1 - in && x != in && x != w - 1 - in) {
                x = w - 2 - in; /* jump to the right edge */
                continue;
            }
            jint c = px[(long) y * w + x];
            for (int k = 0; k < 4; k++) {
                sum[k] += (c >> (8 * k)) & 0xff;
            }
            n++;
        }
    }
    jint mean = 0;
    for (int k = 0; k < 4; k++) {
        mean |= ((jint) (sum[k] / n + 0.5) & 0xff) << (8 * k);
    }
    return mean;
}

/* Mean luma of the border pixels of an NV21 Y plane. */
static int border_luma(const jbyte *y_plane, int w, int h)
{
    double sum = 0;
    long n = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (y != 0 && y != h - 1 && x != 0 && x != w - 1) {
                x = w - 2;
                continue;
            }
            sum += (unsigned char) y_plane[(long) y * w + x];
            n++;
        }
    }
    return (int) (sum / n + 0.5);
}

/*
 * Box of the pixels marked in mask (w * h bytes). Returns 0 when fewer than 1 in 1000 pixels (at
 * least one) are marked.
 */
static int find_box(const unsigned char *mask, int w, int h, Box *box)
{
    int minx = w, miny = h, maxx = -1, maxy = -1;
    long count = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (mask[(long) y * w + x]) {
                if (x < minx) minx = x;
                if (x > maxx) maxx = x;
                if (y < miny) miny = y;
                if (y > maxy) maxy = y;
                count++;
            }
        }
    }
    long min_count = (long) w * h / 1000;
    if (min_count < 1) {
        min_count = 1;
    }
    if (count < min_count) {
        return 0;
    }
    box->x = minx;
    box->y = miny;
    box->w = maxx - minx + 1;
    box->h = maxy - miny + 1;
    box->score = (float) count / ((float) box->w * (float) box->h);
    return 1;
}

/* Person box of a Bitmap. Returns 0 when there is none or a Java exception is pending. */
static int bitmap_box(JNIEnv *env, jobject bitmap, Box *box, int *width, int *height)
{
    if (bitmap == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID get_width = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID get_height = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID get_pixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (get_width == NULL || get_height == NULL || get_pixels == NULL) {
        return 0;
    }
    int w = (*env)->CallIntMethod(env, bitmap, get_width);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    int h = (*env)->CallIntMethod(env, bitmap, get_height);
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) {
        return 0;
    }
    *width = w;
    *height = h;
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return 0;
    }
    (*env)->CallVoidMethod(env, bitmap, get_pixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    jint *px = (*env)->GetIntArrayElements(env, array, NULL);
    if (px == NULL) {
        return 0;
    }
    jint ref = border_colour(px, w, h);
    int found = 0;
    unsigned char *mask = malloc((size_t) w * h);
    if (mask != NULL) {
        for (long i = 0; i < (long) w * h; i++) {
            long x = i % w, y = i / w;
            /* the outermost ring is background: a scaled bitmap's last row/column is blended */
            int edge = w > 2 && h > 2 && (x == 0 || y == 0 || x == w - 1 || y == h - 1);
            mask[i] = !edge && channel_diff(px[i], ref) > RGB_THRESHOLD;
        }
        found = find_box(mask, w, h, box);
        free(mask);
    }
    (*env)->ReleaseIntArrayElements(env, array, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, array);
    return found;
}

/*
 * Maps image pixels into the overlay: the image is fitted into the overlay keeping its aspect
 * ratio and centred (scale = min(ow / iw, oh / ih)). With no overlay size (<= 0) it is the identity.
 */
typedef struct {
    float scale, dx, dy;
} Fit;

static Fit fit_into(int iw, int ih, int ow, int oh)
{
    Fit f = {1.0f, 0.0f, 0.0f};
    if (ow > 0 && oh > 0 && iw > 0 && ih > 0) {
        float sx = (float) ow / (float) iw;
        float sy = (float) oh / (float) ih;
        f.scale = sx < sy ? sx : sy;
        f.dx = ((float) ow - f.scale * (float) iw) / 2.0f;
        f.dy = ((float) oh - f.scale * (float) ih) / 2.0f;
    }
    return f;
}

/* Layout point k of a box (x, y, w, h in floats), in the same coordinates as the box. */
static void layout_point(int k, float x, float y, float w, float h, float *px, float *py)
{
    *px = x + LAYOUT[k][0] * (w - 1.0f);
    *py = y + LAYOUT[k][1] * (h - 1.0f);
}

/*
 * CVDetector.detectAndDrawBoxFromBitmap: person box of the template photo in overlay coordinates
 * (the photo fitted centred into overlayWidth x overlayHeight) as {x, y, width, height, score};
 * score = share of foreground pixels inside the box (0..1). Null when there is no foreground.
 */
JNIEXPORT jfloatArray JNICALL
Java_site_zallavo_smartcamera_utils_camerautils_CVDetector_detectAndDrawBoxFromBitmap(
        JNIEnv *env, jobject thiz, jstring modelPath, jobject bitmap,
        jint overlayWidth, jint overlayHeight)
{
    (void) thiz;
    (void) modelPath; /* model file ignored */
    Box box;
    int w = 0, h = 0;
    if (!bitmap_box(env, bitmap, &box, &w, &h)) {
        return NULL;
    }
    Fit f = fit_into(w, h, overlayWidth, overlayHeight);
    jfloat out[5] = {
        f.dx + f.scale * (float) box.x,
        f.dy + f.scale * (float) box.y,
        f.scale * (float) box.w,
        f.scale * (float) box.h,
        box.score
    };
    jfloatArray result = (*env)->NewFloatArray(env, 5);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, 5, out);
    }
    return result;
}

/*
 * ModelProcessor.getTemplateData: the template's 18 key points {x, y} (template bitmap pixels,
 * LAYOUT placed in the person box) and the bitmap's width and height. With no foreground the
 * key point array is empty.
 */
JNIEXPORT jobject JNICALL
Java_site_zallavo_smartcamera_model_ModelProcessor_getTemplateData(
        JNIEnv *env, jobject thiz, jobject bitmap, jstring poseModelPath)
{
    (void) thiz;
    (void) poseModelPath; /* model file ignored */
    Box box;
    int w = 0, h = 0;
    int found = bitmap_box(env, bitmap, &box, &w, &h);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass int_array_cls = (*env)->FindClass(env, "[I");
    jclass result_cls = (*env)->FindClass(env, "site/zallavo/smartcamera/javabean/TemplateResult");
    if (int_array_cls == NULL || result_cls == NULL) {
        return NULL;
    }
    int n = found ? KEYPOINT_COUNT : 0;
    jobjectArray keypoints = (*env)->NewObjectArray(env, n, int_array_cls, NULL);
    if (keypoints == NULL) {
        return NULL;
    }
    for (int k = 0; k < n; k++) {
        float px, py;
        layout_point(k, (float) box.x, (float) box.y, (float) box.w, (float) box.h, &px, &py);
        jint xy[2] = {(jint) (px + 0.5f), (jint) (py + 0.5f)};
        jintArray row = (*env)->NewIntArray(env, 2);
        if (row == NULL) {
            return NULL;
        }
        (*env)->SetIntArrayRegion(env, row, 0, 2, xy);
        (*env)->SetObjectArrayElement(env, keypoints, k, row);
        (*env)->DeleteLocalRef(env, row);
    }
    jmethodID init = (*env)->GetMethodID(env, result_cls, "<init>", "()V");
    jfieldID keypoints_f = (*env)->GetFieldID(env, result_cls, "keypoints", "[[I");
    jfieldID width_f = (*env)->GetFieldID(env, result_cls, "width", "I");
    jfieldID height_f = (*env)->GetFieldID(env, result_cls, "height", "I");
    if (init == NULL || keypoints_f == NULL || width_f == NULL || height_f == NULL) {
        return NULL;
    }
    jobject result = (*env)->NewObject(env, result_cls, init);
    if (result == NULL) {
        return NULL;
    }
    (*env)->SetObjectField(env, result, keypoints_f, keypoints);
    (*env)->SetIntField(env, result, width_f, w);
    (*env)->SetIntField(env, result, height_f, h);
    return result;
}

/* Bounding box of the template key points (rows {x, y}); 0 when there are none. */
static int keypoint_box(JNIEnv *env, jobjectArray keypoints, float box[4])
{
    if (keypoints == NULL) {
        return 0;
    }
    float minx = 0, miny = 0, maxx = 0, maxy = 0;
    int n = 0;
    jsize rows = (*env)->GetArrayLength(env, keypoints);
    for (jsize k = 0; k < rows; k++) {
        jintArray row = (jintArray) (*env)->GetObjectArrayElement(env, keypoints, k);
        if (row == NULL) {
            continue;
        }
        if ((*env)->GetArrayLength(env, row) >= 2) {
            jint xy[2];
            (*env)->GetIntArrayRegion(env, row, 0, 2, xy);
            if (n == 0 || xy[0] < minx) minx = (float) xy[0];
            if (n == 0 || xy[0] > maxx) maxx = (float) xy[0];
            if (n == 0 || xy[1] < miny) miny = (float) xy[1];
            if (n == 0 || xy[1] > maxy) maxy = (float) xy[1];
            n++;
        }
        (*env)->DeleteLocalRef(env, row);
    }
    box[0] = minx;
    box[1] = miny;
    box[2] = maxx - minx + 1.0f;
    box[3] = maxy - miny + 1.0f;
    return n > 0;
}

static float absf(float v)
{
    return v < 0 ? -v : v;
}

/*
 * ModelProcessor.modelProcess, called by PoseProcessingRunnable as
 * (nv21, frameWidth, frameHeight, overlayWidth, overlayHeight, template keypoints,
 *  template width, template height, poseModelPath).
 *
 * The person box of the frame (luma of the NV21 Y plane, rows of frameWidth bytes) is compared
 * with the template's box (bounding box of its key points), both as fractions of their image:
 *   -2  no foreground in the frame;
 *   -1  centres within 5 % of the image size and heights within 10 %;
 *   else the largest error, as what the person has to do in the picture:
 *        0 move left, 1 move right, 2 move up, 3 move down, 4 come closer, 5 step back.
 * values = {1, 10, -1, -1} (neck and right ankle guided; -1 = unused row) or all -1 for -2.
 * allKeyPoint = 4 rows {x1, y1, x2, y2} in overlay coordinates: (x1, y1) the template's point
 * (end marker), (x2, y2) the frame's point (start marker); unused rows are zeros.
 * Null when the input cannot be read (no frame data, or no template key points).
 */
JNIEXPORT jobject JNICALL
Java_site_zallavo_smartcamera_model_ModelProcessor_modelProcess(
        JNIEnv *env, jobject thiz, jbyteArray yuv, jint frameWidth, jint frameHeight,
        jint overlayWidth, jint overlayHeight, jobjectArray templateKeypoints,
        jint templateWidth, jint templateHeight, jstring poseModelPath)
{
    (void) thiz;
    (void) poseModelPath; /* model file ignored */
    int w = frameWidth, h = frameHeight;
    if (yuv == NULL || w <= 0 || h <= 0 || templateWidth <= 0 || templateHeight <= 0
            || (*env)->GetArrayLength(env, yuv) < (jsize) ((long) w * h)) {
        return NULL;
    }
    float tbox[4];
    if (!keypoint_box(env, templateKeypoints, tbox)) {
        return NULL;
    }

    jbyte *y_plane = (*env)->GetByteArrayElements(env, yuv, NULL);
    if (y_plane == NULL) {
        return NULL;
    }
    int ref = border_luma(y_plane, w, h);
    Box fbox;
    int found = 0;
    unsigned char *mask = malloc((size_t) w * h);
    int have_mask = mask != NULL;
    if (have_mask) {
        for (long i = 0; i < (long) w * h; i++) {
            mask[i] = abs((unsigned char) y_plane[i] - ref) > LUMA_THRESHOLD;
        }
        found = find_box(mask, w, h, &fbox);
        free(mask);
    }
    (*env)->ReleaseByteArrayElements(env, yuv, y_plane, JNI_ABORT);
    if (!have_mask) {
        return NULL;
    }

    int status;
    jint values[GUIDE_ROWS] = {-1, -1, -1, -1};
    jint rows[GUIDE_ROWS][4] = {{0}};
    if (!found) {
        status = STATUS_NO_PERSON;
    } else {
        float tw = (float) templateWidth, th = (float) templateHeight;
        float dcx = ((float) fbox.x + fbox.w / 2.0f) / (float) w - (tbox[0] + tbox[2] / 2.0f) / tw;
        float dcy = ((float) fbox.y + fbox.h / 2.0f) / (float) h - (tbox[1] + tbox[3] / 2.0f) / th;
        float size = ((float) fbox.h / (float) h) / (tbox[3] / th) - 1.0f;
        float ex = absf(dcx) / CENTRE_TOLERANCE;
        float ey = absf(dcy) / CENTRE_TOLERANCE;
        float es = absf(size) / SIZE_TOLERANCE;
        if (ex <= 1.0f && ey <= 1.0f && es <= 1.0f) {
            status = STATUS_MATCH;
        } else if (ex >= ey && ex >= es) {
            status = dcx > 0 ? STATUS_MOVE_LEFT : STATUS_MOVE_RIGHT;
        } else if (ey >= es) {
            status = dcy > 0 ? STATUS_MOVE_UP : STATUS_MOVE_DOWN;
        } else {
            status = size < 0 ? STATUS_COME_CLOSER : STATUS_STEP_BACK;
        }

        Fit ff = fit_into(w, h, overlayWidth, overlayHeight);
        Fit tf = fit_into(templateWidth, templateHeight, overlayWidth, overlayHeight);
        const int guide[2] = {GUIDE_POINT_A, GUIDE_POINT_B};
        for (int r = 0; r < 2; r++) {
            float tx, ty, fx, fy;
            layout_point(guide[r], tbox[0], tbox[1], tbox[2], tbox[3], &tx, &ty);
            layout_point(guide[r], (float) fbox.x, (float) fbox.y, (float) fbox.w, (float) fbox.h,
                         &fx, &fy);
            rows[r][0] = (jint) (tf.dx + tf.scale * tx + 0.5f);
            rows[r][1] = (jint) (tf.dy + tf.scale * ty + 0.5f);
            rows[r][2] = (jint) (ff.dx + ff.scale * fx + 0.5f);
            rows[r][3] = (jint) (ff.dy + ff.scale * fy + 0.5f);
            values[r] = guide[r];
        }
    }

    jclass int_array_cls = (*env)->FindClass(env, "[I");
    jclass result_cls = (*env)->FindClass(env, "site/zallavo/smartcamera/javabean/PoseResult");
    if (int_array_cls == NULL || result_cls == NULL) {
        return NULL;
    }
    jobjectArray all = (*env)->NewObjectArray(env, GUIDE_ROWS, int_array_cls, NULL);
    jintArray value_array = (*env)->NewIntArray(env, GUIDE_ROWS);
    if (all == NULL || value_array == NULL) {
        return NULL;
    }
    (*env)->SetIntArrayRegion(env, value_array, 0, GUIDE_ROWS, values);
    for (int r = 0; r < GUIDE_ROWS; r++) {
        jintArray row = (*env)->NewIntArray(env, 4);
        if (row == NULL) {
            return NULL;
        }
        (*env)->SetIntArrayRegion(env, row, 0, 4, rows[r]);
        (*env)->SetObjectArrayElement(env, all, r, row);
        (*env)->DeleteLocalRef(env, row);
    }
    jmethodID init = (*env)->GetMethodID(env, result_cls, "<init>", "()V");
    jfieldID status_f = (*env)->GetFieldID(env, result_cls, "status", "I");
    jfieldID values_f = (*env)->GetFieldID(env, result_cls, "values", "[I");
    jfieldID all_f = (*env)->GetFieldID(env, result_cls, "allKeyPoint", "[[I");
    if (init == NULL || status_f == NULL || values_f == NULL || all_f == NULL) {
        return NULL;
    }
    jobject result = (*env)->NewObject(env, result_cls, init);
    if (result == NULL) {
        return NULL;
    }
    (*env)->SetIntField(env, result, status_f, status);
    (*env)->SetObjectField(env, result, values_f, value_array);
    (*env)->SetObjectField(env, result, all_f, all);
    return result;
}

/*
 * YuvUtil.nv21Rotate: plain NV21 rotation (no model involved), used by CameraPage.imageToNv21.
 * angle 90 turns the w x h frame clockwise into h x w (a back camera's landscape sensor frame to
 * portrait): dst(x, y) = src(y, h - 1 - x); other angles copy the frame unchanged.
 */
JNIEXPORT void JNICALL
Java_site_zallavo_smartcamera_utils_camerautils_YuvUtil_nv21Rotate(
        JNIEnv *env, jclass cls, jbyteArray srcArray, jbyteArray dstArray, jint w, jint h, jint angle)
{
    (void) cls;
    jsize n = (*env)->GetArrayLength(env, srcArray);
    if (w <= 0 || h <= 0 || n < (jsize) ((long) w * h * 3 / 2) || (*env)->GetArrayLength(env, dstArray) < n) {
        return;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, srcArray, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, dstArray, NULL);
    if (src == NULL || dst == NULL) {
        if (src != NULL) (*env)->ReleaseByteArrayElements(env, srcArray, src, JNI_ABORT);
        if (dst != NULL) (*env)->ReleaseByteArrayElements(env, dstArray, dst, JNI_ABORT);
        return;
    }
    long frame = (long) w * h;
    if (angle != 90) {
        for (long i = 0; i < frame * 3 / 2; i++) dst[i] = src[i];
    } else {
        /* luma: dst is h wide and w high */
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < h; x++) {
                dst[(long) y * h + x] = src[(long) (h - 1 - x) * w + y];
            }
        }
        /* interleaved VU pairs: (w/2) x (h/2) pairs become (h/2) x (w/2) */
        int cw = w / 2, ch = h / 2;
        for (int y = 0; y < cw; y++) {
            for (int x = 0; x < ch; x++) {
                long d = frame + ((long) y * ch + x) * 2;
                long s = frame + ((long) (ch - 1 - x) * cw + y) * 2;
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dstArray, dst, 0);
}
