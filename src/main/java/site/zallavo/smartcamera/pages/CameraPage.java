/*
 * Brings together the camera, the preview and the page's helpers. onCreate starts the camera and
 * audio handler threads, sets up the GL preview with FilterPreviewRenderer, the gesture detectors,
 * overlays, view models, fragments and bottom tabs, then loads any template passed in the intent.
 * onResume reloads the photo count and gallery thumbnail and opens the camera if none is open;
 * onPause closes it. openCamera creates two ImageReaders: small YUV frames for analysis and
 * full-size JPEGs for stills. CameraStateCallback receives the device on the camera thread. Zoom
 * and other settings are edited on requestBuilder and reissued by restartRepeatingRequest, while
 * preview frames go through imageToNv21 and saveImageToTempFile before uploadImages.
 */
package site.zallavo.smartcamera.pages;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Range;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.custom_components.OverlayView;
import site.zallavo.smartcamera.custom_components.PoseGuideOverlayview;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.TemplateResult;
import site.zallavo.smartcamera.model.ModelProcessor;
import site.zallavo.smartcamera.utils.camerautils.CVDetector;
import site.zallavo.smartcamera.utils.camerautils.YuvUtil;
import unnamed.ActionRunnable;
import unnamed.PageResultHandler;
import unnamed.ZoomCallback;
import unnamed.AnnouncementDialog;
import unnamed.AudioRecorder;
import unnamed.CameraCaptureCallback;
import unnamed.CameraFragment;
import unnamed.CameraPageObserver;
import unnamed.CameraPageTask;
import unnamed.CameraPageUiTask;
import unnamed.MicPermissionClickListener;
import unnamed.CameraSeekListener;
import unnamed.CameraSessionCallback;
import unnamed.CameraStateCallback;
import unnamed.CameraTask;
import unnamed.CameraZoomListener;
import unnamed.CaptureTask;
import unnamed.ChatTaskHandler;
import unnamed.DeviceOrientationListener;
import unnamed.FavoriteFragment;
import unnamed.FilterFragment;
import unnamed.FilterPreviewRenderer;
import unnamed.FloatCallbacks;
import unnamed.FindIdeaBottomSheetFragment;
import unnamed.FocusGestureListener;
import unnamed.HideViewsAnimatorListener;
import unnamed.ImageAvailableListener;
import unnamed.JpegReaderListener;
import unnamed.MyPhotosFragment;
import unnamed.OverlayLayoutListener;
import unnamed.PreviewHandler;
import unnamed.PrefsHelper;
import unnamed.PrivacyDialogFragment;
import unnamed.PrivacyDialogListener;
import unnamed.RecommendHandler;
import unnamed.RemoteApi;
import unnamed.CameraTabSelectionListener;
import unnamed.TemplateBitmapTarget;
import unnamed.TouchDispatchListener;
import unnamed.UpdateTemplateTask;

/**
 * Home screen: Camera2 preview drawn through the filter renderer, the shooting controls
 * (CameraFragment), the template overlay and AI guidance, the Xiaohui voice bubble and the bottom
 * tab bar (inspiration sheet / camera / MyPage). Extras: imageId (long) and imageUri (String) of a
 * template to shoot with.
 */
public class CameraPage extends AppCompatActivity implements View.OnClickListener, ZoomCallback, PrivacyDialogListener {

    /** Live flags shared with the recommendation and voice callbacks. */
    public static class CameraViewModel extends ViewModel {
        /**
         * When set to true, the observer in onCreate appends all of recommendPhotos to
         * FavoriteFragment's list and refreshes its adapter.
         */
        public final MutableLiveData<Boolean> photosUpdated = new MutableLiveData<>();
        /**
         * True makes the observer set rescanRequested, the same flag the rescan button sets.
         */
        public final MutableLiveData<Boolean> recommendRequested = new MutableLiveData<>();
        /**
         * Only false has an effect: both scan animations are stopped and hidden.
         */
        public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    }

    // 预览可选尺寸（TaskRunnable(4) 在相机打开后填充）
    public static Size[] previewSizes;
    /**
     * Sizes the camera offers for SurfaceTexture output, stored by openCamera; getPreviewSize uses
     * them when previewSizes is null.
     */
    public static Size[] PREVIEW_SIZES;

    // ---- camera2 ----
    public CameraDevice cameraDevice;
    /**
     * Null whenever the camera is closed; restartRepeatingRequest and captureStill do nothing
     * until it is set.
     */
    public CameraCaptureSession captureSession;
    public CameraCharacteristics characteristics;
    /**
     * Live preview request. Zoom (applyZoom) and frame rate (setFpsRange) are written into it and
     * take effect when restartRepeatingRequest rebuilds it; captureStill copies its crop region.
     */
    public CaptureRequest.Builder requestBuilder;
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraCaptureSession.StateCallback captureSessionCallback;
    public CameraCaptureSession.CaptureCallback captureCallback;
    /**
     * 640×480 YUV frames, at most two held at once, delivered to ImageAvailableListener on the
     * camera thread.
     */
    public ImageReader photoReader;
    /**
     * Stills at the largest JPEG size the camera lists, handled by JpegReaderListener.
     */
    public ImageReader jpegReader;
    public Surface previewSurface;
    public CaptureTask captureTask;
    /**
     * Toggled between "0" and "1" by the switch button; mapToPreviewRect mirrors face boxes when
     * it is "1". openCamera replaces an id the device does not list with the first listed id.
     */
    public String cameraId = "0";
    public boolean sessionOpen;
    public boolean switchingCamera;
    public boolean previewActive;
    public boolean previewRunning;
    public boolean faceDetectionPaused;
    /**
     * Set in openCamera to the number of face-detect modes minus one, and to 0 when none are
     * reported. OFF is always among the listed modes.
     */
    public int faceCount;
    /**
     * One permit, so at most one holder at a time.
     */
    public final Semaphore cameraLock = new Semaphore(1);

    // ---- threads ----
    public HandlerThread cameraThread;
    public HandlerThread audioThread;
    /**
     * Runs camera2 callbacks, both image listeners and still captures, so that this work stays off
     * the UI thread.
     */
    public Handler cameraHandler;
    /**
     * The same handler as cameraHandler, so face work is queued in order with the camera's own
     * messages.
     */
    public Handler faceHandler;
    public Handler audioHandler;
    /**
     * The three main-looper handlers share one thread but hold separate queues: removing callbacks
     * from one leaves the others' posts in place.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final Handler postHandler = new Handler(Looper.getMainLooper());
    /**
     * Each single-thread executor runs its tasks one at a time, in the order they were submitted.
     */
    public final Executor networkExecutor = Executors.newSingleThreadExecutor();
    public final Executor ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * A lock-free queue, so frames can be added on the camera thread and taken on another without
     * synchronization.
     */
    public final Queue<byte[]> frameQueue = new ConcurrentLinkedQueue<>();
    /**
     * Incremented once for every frame converted by imageToNv21.
     */
    public int frameCounter;
    public int imageCount;

    // ---- preview ----
    public GLSurfaceView glSurfaceView;
    public FilterPreviewRenderer previewRenderer;
    public View previewView;
    public int previewWidth;
    /**
     * The same ratio strings that formatAspectRatio produces and getPreviewSize accepts.
     */
    public String defaultAspectRatio = "4:3";
    public String exposureMode = "default";

    // ---- zoom / focus / exposure ----
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * applyZoom divides the sensor's active area by this value. Values from 1.0 to maxZoom keep
     * the crop inside the sensor: at 0.5 the crop would be twice the sensor's size.
     */
    public float currentZoom = 1.0f;
    /**
     * The camera's maximum digital zoom, or 1.0 when it is not reported.
     */
    public float maxZoom = 1.0f;
    public float exposureDragDelta;
    public float exposureProgress;
    /**
     * Ends of the camera's exposure-compensation range, in steps. openCamera sets the exposure
     * bar's maximum to their difference.
     */
    public int minExposure;
    public int maxExposure;
    public int pendingExposure;
    /**
     * Sent as CONTROL_AE_EXPOSURE_COMPENSATION with every still capture.
     */
    public int exposureCompensation;
    public boolean scaling;
    public boolean scrolling;
    public boolean userScrolling;
    public boolean touchZoomEnabled = true;
    public boolean exposureAdjusting;
    public boolean autoFocusRunning;
    public boolean focusActive;
    public boolean focusBusy;
    public boolean recommendedReady;
    public FocusView focusView;
    public ProgressBar exposureSeekBar;
    public CameraPageTask focusTimeoutTask;
    public Runnable hideFocusTask;
    public Runnable exposureBarTask;
    public Runnable focusResetTask;

    // ---- views ----
    public OverlayView overlayView;
    public PoseGuideOverlayview poseOverlay;
    public View faceOverlay;
    public ImageView templateImage;
    public TextView timeText;
    public View blackScreenView;
    public View filterSeekBarLayout;
    public ProgressBar filterSeekBar;
    public LottieAnimationView scanAnim;
    public LottieAnimationView loadingAnim;
    public LottieAnimationView loadingAnimation;
    public LottieAnimationView secondLoadingAnimation;
    public TextView rescan_btn_message;
    public Drawable rescanLoadingDrawable;
    public TabLayout tabLayout;
    public View custom_camera_button;
    public View aiHelpIcon;
    public View cameraSwitchBtn;
    public TextView zoomText;
    /**
     * True while the template seekbar row is not in use: showHint clears it and showFilterSeekbar
     * sets it.
     */
    public boolean seekbarHidden = true;
    public boolean animating;

    // ---- fragments ----
    public CameraFragment cameraFragment;
    /**
     * Index 0 is the shooting controls; indexes 1 to 3 are the panels in mode_fragment_container.
     * setCameraMode selects a panel by this index.
     */
    public Fragment[] modeFragments;
    public Fragment currentFragment;
    public FavoriteFragment favoriteFragment;
    public FindIdeaBottomSheetFragment findIdeaSheet;
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean tabHidden;
    public int selectedTab;
    public boolean homeFragmentShown;

    // ---- template / AI ----
    public CVDetector detector;
    public ModelProcessor modelProcessor;
    public String modelPath;
    public String poseModelPath;
    /**
     * Cleared, together with templateResult, templateUri and imageId, by showHint's full reset.
     */
    public Bitmap templateBitmap;
    public TemplateResult templateResult;
    public String templateUri;
    /**
     * -1 means no template; showHint's full reset restores -1.
     */
    public long imageId = -1;
    /**
     * One of the four states described at updateTemplateState; starts as 1, no template.
     */
    public int templateState = 1;
    public Bitmap confirmIcon;
    public Bitmap disableIcon;
    public boolean aiEnabled;
    public boolean aiSwitchOn;
    public boolean aiHelpCreated;
    public boolean aiHelpShown;
    public boolean photoPending;
    public boolean rescanPending;
    public boolean rescanRequested;
    public boolean scanning;
    public float zoomFactor;
    public String manufacturerModel = "";
    public int lastFocusMode;
    public boolean resumed;
    public boolean started;

    // ---- recommendations ----
    public ArrayList recommendList = new ArrayList();
    /**
     * Photos that the photosUpdated observer appends to FavoriteFragment.
     */
    public ArrayList<MyPagePhoto> recommendPhotos = new ArrayList<>();
    public boolean recommendPhotosLoaded;
    /**
     * photoViewModel, pageViewModel and recommendModel are assigned the same ViewModel in
     * onCreate.
     */
    public CameraViewModel photoViewModel;
    public CameraViewModel pageViewModel;
    public CameraViewModel recommendModel;
    public String lastFrameBase64;
    public String audioBase64;
    public RemoteApi apiClient = new RemoteApi();
    /**
     * The same object as apiClient.
     */
    public RemoteApi voiceRequest = apiClient;

    // ---- capture ----
    public MediaActionSound shutterSound;
    /**
     * Null when PrefsHelper finds no preferences; photoCount then stays 0.
     */
    public SharedPreferences photoPrefs;
    /**
     * Read from photo_count in onResume, so it is refreshed each time the page returns to the
     * foreground.
     */
    public long photoCount;
    /**
     * While true, further shutter presses are ignored, so only one countdown can run.
     */
    public boolean countingDown;
    /**
     * elapsedRealtime in milliseconds at which the self-timer should fire.
     */
    public long delayDeadline;
    // self-timer delay in seconds, stepped by CameraFragment's timer button: 0 (off), 3, 10
    public int timerSeconds;
    /**
     * Path of the last frame written by saveImageToTempFile.
     */
    public String lastImagePath;
    public String lastCameraAction;
    /**
     * Built in onCreate from the flash anchor view and the overlay view with the generated id.
     */
    public ChatTaskHandler layoutHolder;

    // ---- Xiaohui voice bubble / tips ----
    public AudioRecorder audioRecorder = new AudioRecorder();
    public View xiaohuiVoiceView;
    public View voiceAssistantView;
    public View voiceTipView;
    public View tipRootView;
    /**
     * Gathers voice text: resetTipState empties it, and onVoiceFinished copies it into lastText.
     */
    public StringBuilder voiceText = new StringBuilder();
    public String targetVoiceText;
    public String lastText;
    public final StringBuilder logBuilder = new StringBuilder();
    public ActionRunnable hintRunnable;
    public boolean xiaohuiEnabled;
    public boolean xiaohuiLogoActive;
    public boolean xiaohuiLogoSelected;
    public boolean xiaohuiPlaying;
    public boolean aspectRatioKey = true;
    public boolean floatShown;
    public boolean tipShowing;
    public boolean voiceHandled;
    public boolean voiceMatched;
    public float lastTouchRawX = 1.0f;
    // tilt range accepted by the angle meter (AngleAdjusterDialogFragment)
    public int minAngle = -10;
    public int maxAngle = 10;
    /**
     * Created in onCreate.
     */
    public DeviceOrientationListener orientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_page);

        Intent intent = getIntent();
        // -1 when the extra is missing, which is also the value for no template.
        imageId = intent.getLongExtra("imageId", -1L);
        templateUri = intent.getStringExtra("imageUri");

        // Camera callbacks and frame handling get their own looper so that they do not block the
        // UI. onDestroy quits it.
        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        cameraHandler = new PreviewHandler(cameraThread.getLooper(), this);
        faceHandler = cameraHandler;
        audioThread = new HandlerThread("AudioThread");
        audioThread.start();
        // Audio work has its own thread, separate from the camera queue.
        audioHandler = new Handler(audioThread.getLooper());

        // views of camera_page
        overlayView = findViewById(R.id.overlayView);
        // Pinch gestures on the overlay come back to this page through ZoomCallback.
        overlayView.setZoomCallback(this);
        overlayView.setHintListener(new FloatCallbacks(this));
        poseOverlay = findViewById(R.id.poseOverlay);
        faceOverlay = findViewById(R.id.faceOverlay);
        focusView = findViewById(R.id.focusView);
        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        // The focus view is given the exposure bar, which it uses together with the focus ring.
        focusView.setSeekBar((SeekBar) exposureSeekBar);
        ((SeekBar) exposureSeekBar).setOnSeekBarChangeListener(new CameraSeekListener(this, 0));
        templateImage = findViewById(R.id.template_pic);
        ((SeekBar) findViewById(R.id.templateSeekBar)).setOnSeekBarChangeListener(new CameraSeekListener(this, 1));
        filterSeekBarLayout = findViewById(R.id.filterSeekBarLayout);
        filterSeekBar = findViewById(R.id.filterSeekBar);
        ((SeekBar) filterSeekBar).setOnSeekBarChangeListener(new CameraSeekListener(this, 2));
        timeText = findViewById(R.id.timeText);
        blackScreenView = findViewById(R.id.blackScreenView);
        scanAnim = findViewById(R.id.scanAnim);
        loadingAnim = findViewById(R.id.loadingAnim);
        loadingAnimation = findViewById(R.id.loadingAnimation);
        secondLoadingAnimation = findViewById(R.id.secondLoadingAnimation);
        rescan_btn_message = findViewById(R.id.rescan_btn_message);
        // Bounds are set once here, because setCompoundDrawables draws a drawable at its own
        // bounds (40×40 px); onRecommendLoaded removes the drawable again.
        rescanLoadingDrawable = ContextCompat.getDrawable(this, R.drawable.loading_png);
        if (rescanLoadingDrawable != null) {
            rescanLoadingDrawable.setBounds(0, 0, 40, 40);
        }
        findViewById(R.id.rescan_box).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.close_btn_large).setOnClickListener(this);
        templateImage.setOnClickListener(this);
        cameraSwitchBtn = findViewById(R.id.camera_switch_btn);
        cameraSwitchBtn.setOnClickListener(this);

        // preview: GL view drawing the camera texture through the filter renderer
        glSurfaceView = findViewById(R.id.glSurfaceView);
        previewView = glSurfaceView;
        // Requests an OpenGL ES 2.0 context for the renderer; this must be set before setRenderer.
        glSurfaceView.setEGLContextClientVersion(2);
        // keeps the camera texture valid across onPause/onResume of the view
        glSurfaceView.setPreserveEGLContextOnPause(true);
        // The renderer gets the view it draws into.
        previewRenderer = new FilterPreviewRenderer(glSurfaceView);
        glSurfaceView.setRenderer(previewRenderer);
        // Frames are drawn only when a render is requested, not in a continuous loop.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        gestureDetector = new GestureDetector(this, new FocusGestureListener(this));
        scaleDetector = new ScaleGestureDetector(this, new CameraZoomListener(this));
        glSurfaceView.setOnTouchListener(new TouchDispatchListener(this, 0));
        // black flash view laid over the texture view on each shot
        TextureView flashAnchor = findViewById(R.id.flashTextureView);
        // the overlay joins camerapage_parentbox, whose ConstraintSet.clone needs every child to have an id
        View flashOverlay = new View(this);
        // The overlay needs an id because it will join camerapage_parentbox (see the comment
        // above).
        flashOverlay.setId(View.generateViewId());
        layoutHolder = new ChatTaskHandler(flashAnchor, flashOverlay, 7);
        // A global layout listener fires after every layout pass of the view tree until it is
        // removed, so it sees the anchor's final size.
        flashAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new OverlayLayoutListener(layoutHolder));

        focusTimeoutTask = new CameraPageTask(this, 1);
        hideFocusTask = new CameraTask(this, 2);
        exposureBarTask = new CameraPageTask(this, 0);
        // The same object as focusTimeoutTask, so removing either one from a handler removes both.
        focusResetTask = focusTimeoutTask;
        captureCallback = new CameraCaptureCallback(this, 0);
        captureSessionCallback = new CameraSessionCallback(this);

        shutterSound = new MediaActionSound();
        // The sound is loaded ahead of time, so the first shot plays without a loading delay.
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        orientationListener = new DeviceOrientationListener(this);
        // EventTracker names logged-out users by the device's id, stored here once
        SharedPreferences androidId = getSharedPreferences("androidId", MODE_PRIVATE);
        // Written only once: later launches keep the id stored first.
        if (!androidId.contains("androidId")) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId.edit().putString("androidId", id).apply();
        }

        // AI models
        detector = new CVDetector();
        modelProcessor = new ModelProcessor();
        modelPath = modelProcessor.copyModelToInternalStorage(this, "person_detect.onnx");
        poseModelPath = modelProcessor.copyModelToInternalStorage(this, "pose.onnx");
        confirmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.match_success);
        disableIcon = BitmapFactory.decodeResource(getResources(), R.drawable.face_detector_disable_icon);
        // Manufacturer and model, joined by a single space.
        manufacturerModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

        // view models
        CameraViewModel viewModel = new ViewModelProvider(this).get(CameraViewModel.class);
        // ViewModelProvider scopes the model to this activity, so it survives configuration
        // changes. All three fields point to it, and a value posted through any of them reaches
        // the observers below.
        photoViewModel = viewModel;
        pageViewModel = viewModel;
        recommendModel = viewModel;
        viewModel.photosUpdated.observe(this, updated -> {
            // Boolean.TRUE.equals treats null as false. The photos are appended; the list is not
            // replaced.
            if (favoriteFragment != null && Boolean.TRUE.equals(updated)) {
                favoriteFragment.items.addAll(recommendPhotos);
                if (favoriteFragment.adapter != null) {
                    favoriteFragment.adapter.notifyDataSetChanged();
                }
            }
        });
        viewModel.recommendRequested.observe(this, requested -> {
            if (Boolean.TRUE.equals(requested)) {
                rescanRequested = true;
            }
        });
        viewModel.loading.observe(this, loading -> {
            // True and null leave the animations running.
            if (Boolean.FALSE.equals(loading)) {
                scanAnim.cancelAnimation();
                scanAnim.setVisibility(View.GONE);
                loadingAnim.cancelAnimation();
                loadingAnim.setVisibility(View.GONE);
            }
        });

        // fragments: shooting controls and the mode panels
        cameraFragment = new CameraFragment();
        FilterFragment filterFragment = new FilterFragment();
        MyPhotosFragment myPhotosFragment = new MyPhotosFragment();
        favoriteFragment = new FavoriteFragment();
        // Order matters: setCameraMode uses these indexes, and index 0 is in a different
        // container.
        modeFragments = new Fragment[]{cameraFragment, filterFragment, myPhotosFragment, favoriteFragment};
        currentFragment = cameraFragment;
        // All panels are added once and later shown or hidden rather than replaced. commitNow
        // makes them exist before onCreate goes on.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.camera_fragment_container, cameraFragment, "FRAGMENT_0_TAG")
                .add(R.id.mode_fragment_container, filterFragment, "Camera_FRAGMENT_1_TAG")
                .add(R.id.mode_fragment_container, myPhotosFragment, "Camera_FRAGMENT_3_TAG")
                .add(R.id.mode_fragment_container, favoriteFragment, "Camera_FRAGMENT_4_TAG")
                .hide(filterFragment).hide(myPhotosFragment).hide(favoriteFragment)
                .commitNow();
        findIdeaSheet = new FindIdeaBottomSheetFragment();
        // registerForActivityResult has to be called before the activity is started, which is why
        // it happens in onCreate.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new PageResultHandler(this, 2));

        // bottom bar: 0 inspiration sheet, 1 camera, 2 MyPage
        tabLayout = findViewById(R.id.tabLayout);
        // The bottom bar starts on the camera tab. The listener is added after the tabs, so this
        // initial selection does not reach it.
        tabLayout.addTab(tabLayout.newTab().setText("灵感"), false);
        tabLayout.addTab(tabLayout.newTab().setText("拍照"), true);
        tabLayout.addTab(tabLayout.newTab().setText("我的"), false);
        tabLayout.addOnTabSelectedListener(new CameraTabSelectionListener(this));

        // template passed in by the caller
        if (templateUri != null) {
            // Loaded twice: once as a Bitmap for pose analysis through TemplateBitmapTarget, once
            // into the visible thumbnail.
            Glide.with(this).asBitmap().load(templateUri).into(new TemplateBitmapTarget(this));
            Glide.with(this).load(templateUri).into(templateImage);
            templateImage.setVisibility(View.VISIBLE);
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
        }

        // With notifyForDescendants set to true, a change to any image under the external images
        // URI reaches the observer, which is called on the main looper through mainHandler.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new CameraPageObserver(mainHandler, this));
        // Runs after onCreate returns, once the main looper has finished its current message.
        mainHandler.post(new CameraPageUiTask(this, 2));
        // first launch: consent, then the announcement, whose button clears the flag
        if (getSharedPreferences("AppPrefs", MODE_PRIVATE).getBoolean("is_first_launch", true)) {
            // The default is true, so a fresh install always shows the consent dialog.
            new PrivacyDialogFragment().show(getSupportFragmentManager(), "privacy_dialog");
        }
    }

    @Override
    public void onAgree() {
        // The announcement appears only after the user has agreed in the privacy dialog.
        new AnnouncementDialog().show(getSupportFragmentManager(), "announcement_dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // The float is created at most once per page. If getFloatView returns null, aiHelpCreated
        // stays false and the next onStart tries again.
        if (!aiHelpCreated) {
            // AI-help float; ChatTaskHandler.createdResult wires switch_ai / switch_angle.
            EasyFloat.with(this).setLayout(R.layout.ai_help_window, null)
                    .setTag("TAG_AI_HELP")
                    .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
                    .setGravity(Gravity.END | Gravity.TOP)
                    .registerCallbacks(new ChatTaskHandler(this, this, 7))
                    .show();
            View aiHelp = EasyFloat.getFloatView("TAG_AI_HELP");
            aiHelpCreated = aiHelp != null;
            if (aiHelpCreated) {
                // Created hidden; onFloatButtonClick shows and hides it.
                aiHelp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // the Xiaohui float (TAG_FLOAT_VIEW) is added by FloatWindowLifecycle in super.onResume()
        xiaohuiVoiceView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
        voiceAssistantView = xiaohuiVoiceView;
        voiceTipView = xiaohuiVoiceView;
        tipRootView = xiaohuiVoiceView;
        // shots are counted in the logged-in user's prefs, where ProfileFragment reads photo_count
        photoPrefs = new PrefsHelper(this).loadPrefs();
        // With no preferences the count is 0.
        photoCount = photoPrefs == null ? 0L : photoPrefs.getLong("photo_count", 0L);
        loadLatestThumbnail();
        // Opens the camera only when no device is open yet.
        startBackgroundWork();
    }

    @Override
    public void onPause() {
        // The flag is cleared before the camera is closed and the GL view paused, so work that
        // checks it during teardown already sees the page as paused.
        resumed = false;
        stopBackgroundWork();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (cameraThread != null) {
            // quitSafely lets messages that are already due finish, then stops the looper.
            // Anything posted to cameraHandler afterwards is dropped.
            cameraThread.quitSafely();
        }
        if (audioThread != null) {
            audioThread.quitSafely();
        }
        if (shutterSound != null) {
            // Frees the sound loaded in onCreate.
            shutterSound.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 is the request code openCamera uses.
        if (requestCode != 200) {
            return;
        }
        // The camera opens if its permission is granted, whatever the answer on audio.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
        // The explanation dialog appears only when audio was denied and the system still allows
        // asking; after "don't ask again" the rationale check returns false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            new AlertDialog.Builder(this)
                    .setMessage("语音助手需要录音权限")
                    .setPositiveButton("授权", new MicPermissionClickListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cameraButton1 || id == R.id.cameraButton) {
            if (timerSeconds == 0) {
                // With no timer, the shot is taken at once.
                captureStill();
            } else if (!countingDown) {
                // self-timer: CameraTask 4 shows the seconds left and shoots at the deadline
                countingDown = true;
                // For example, with a 3 s timer pressed at elapsedRealtime 50 000 ms, the deadline
                // is 53 000 ms.
                delayDeadline = SystemClock.elapsedRealtime() + timerSeconds * 1000L;
                mainHandler.post(new CameraPageUiTask(this, 3));
            }
        } else if (id == R.id.rescan_box) {
            // the next preview frame is sent for recommendations
            rescanRequested = true;
            // The scan animation runs until loading is set to false.
            scanAnim.setVisibility(View.VISIBLE);
            scanAnim.playAnimation();
        } else if (id == R.id.ai_help || id == R.id.aiHelp) {
            onFloatButtonClick();
        } else if (id == R.id.close_btn) {
            // The (-1, null, null, false) call takes showHint's full reset branch and drops the
            // template.
            showHint(-1, null, null, false);
        } else if (id == R.id.template_pic) {
            findViewById(R.id.template_pic_large).setVisibility(View.VISIBLE);
            findViewById(R.id.close_btn_large).setVisibility(View.VISIBLE);
        } else if (id == R.id.close_btn_large) {
            findViewById(R.id.template_pic_large).setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        } else if (id == R.id.camera_switch_btn) {
            switchingCamera = true;
            // A disabled button receives no clicks, so a second switch cannot start while the
            // first is running. CameraTask 5 is posted one second later.
            v.setEnabled(false);
            // Toggles between "0" and "1"; any other id becomes "0".
            cameraId = "0".equals(cameraId) ? "1" : "0";
            // The old device is closed on the main thread before CameraTask 3 is queued on the
            // camera thread, behind that thread's pending callbacks.
            closeCamera();
            cameraHandler.post(new CameraTask(this, 3));
            mainHandler.postDelayed(new CameraTask(this, 5), 1000L);
        }
    }

    // ---------------- camera ----------------

    public void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Audio is requested in the same prompt. The answer arrives in
            // onRequestPermissionsResult with code 200, which calls openCamera again.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 200);
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // If the device has no cameras, nothing opens and no error is shown.
            if (ids.length == 0) {
                return;
            }
            // A device listing only "0" turns a requested "1" into "0".
            if (!Arrays.asList(ids).contains(cameraId)) {
                cameraId = ids[0];
            }
            characteristics = manager.getCameraCharacteristics(cameraId);
            Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (range != null) {
                minExposure = range.getLower();
                maxExposure = range.getUpper();
                ((SeekBar) exposureSeekBar).setMax(maxExposure - minExposure);
                // The bar runs from 0 to max − min and starts in the middle. A range of −12..12
                // gives a maximum of 24 and progress 12; −3..2 gives 5 and 2, because of integer
                // division.
                exposureSeekBar.setProgress((maxExposure - minExposure) / 2);
            }
            Float digitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            maxZoom = digitalZoom != null ? digitalZoom : 1.0f;
            int[] faceModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            // faceModes.length − 1 is the number of modes besides OFF.
            faceCount = faceModes == null ? 0 : faceModes.length - 1;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Used when the camera reports no stream map or no JPEG sizes.
            Size jpegSize = new Size(1920, 1440);
            if (map != null) {
                Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (jpegSizes != null && jpegSizes.length > 0) {
                    // The largest size by pixel count wins: 4032×3024 (12 192 768) beats 3840×2160
                    // (8 294 400). The product is taken as long, and signum turns the difference
                    // into the −1/0/1 a comparator needs.
                    jpegSize = Collections.max(Arrays.asList(jpegSizes), (a, b) ->
                            Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight()));
                }
                // Static, so getPreviewSize can read the sizes without a reference to the camera.
                PREVIEW_SIZES = map.getOutputSizes(SurfaceTexture.class);
            }
            // maxImages 2: each acquired image has to be closed, or new frames stop arriving once
            // two are held.
            photoReader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
            photoReader.setOnImageAvailableListener(new ImageAvailableListener(this), cameraHandler);
            jpegReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
            jpegReader.setOnImageAvailableListener(new JpegReaderListener(this), cameraHandler);
            // The state callback and all image listeners run on the camera thread.
            manager.openCamera(cameraId, new CameraStateCallback(this), cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        // Closed in this order: session first, then the device, then the readers once the device
        // has stopped writing into them. The fields are set to null so that startBackgroundWork's
        // null check reopens the camera.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (photoReader != null) {
            photoReader.close();
            photoReader = null;
        }
        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }
        // The preview flags are cleared together with the objects they describe.
        previewActive = false;
        previewRunning = false;
    }

    /** Reissues the preview request with the current settings. */
    public static void restartRepeatingRequest(CameraPage page) {
        // Does nothing until both a session and a request builder exist.
        if (page.captureSession == null || page.requestBuilder == null) {
            return;
        }
        try {
            // Replaces the previous repeating request. Results go to captureCallback on the camera
            // thread.
            page.captureSession.setRepeatingRequest(page.requestBuilder.build(), page.captureCallback, page.cameraHandler);
            // Set only after the request was accepted; if an exception is thrown, the flag keeps
            // its old value.
            page.previewRunning = true;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A full reopen: new readers, new device, new session.
     */
    public void refreshCamera() {
        closeCamera();
        openCamera();
    }

    public void startBackgroundWork() {
        // The GL view resumes before the camera opens.
        glSurfaceView.onResume();
        // Prevents a second open while a device is already held.
        if (cameraDevice == null) {
            openCamera();
        }
    }

    public void stopBackgroundWork() {
        // The reverse of startBackgroundWork: the camera closes before the GL view pauses.
        closeCamera();
        glSurfaceView.onPause();
    }

    /** Picks a preview frame rate range: 30 fps fixed when offered, else the widest one. */
    public void setFpsRange() {
        if (characteristics == null || requestBuilder == null) {
            return;
        }
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges == null || ranges.length == 0) {
            return;
        }
        // For ranges [15,15], [7,30], [30,30]: best starts at [15,15], then [7,30] wins (its upper
        // is 30 and best's is not), then [30,30] wins (same upper, lower 30 > 7). If no range ends
        // at 30, ranges[0] stays.
        Range<Integer> best = ranges[0];
        for (Range<Integer> r : ranges) {
            if (r.getUpper() == 30 && (best.getUpper() != 30 || r.getLower() > best.getLower())) {
                best = r;
            }
        }
        // Written only to the builder; it takes effect when restartRepeatingRequest next reissues
        // the request.
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, best);
    }

    public void applyZoom(float zoom) {
        if (characteristics == null || requestBuilder == null) {
            return;
        }
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null) {
            return;
        }
        // The crop is centered in the sensor's active area. For 4000×3000 at zoom 2, it is
        // 2000×1500 at (1000, 750), giving the rectangle (1000, 750, 3000, 2250).
        int cropW = (int) (active.width() / zoom);
        int cropH = (int) (active.height() / zoom);
        int left = (active.width() - cropW) / 2;
        int top = (active.height() - cropH) / 2;
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropW, top + cropH));
        if (zoomText != null) {
            // Locale.US keeps a dot as the decimal mark, for example "2.0x".
            zoomText.setText(String.format(java.util.Locale.US, "%.1fx", zoom));
        }
        // The new crop is applied to the preview at once.
        restartRepeatingRequest(this);
    }

    /** Preview size for "16:9", "4:3" or "1:1"; the largest one with that ratio. */
    public Size getPreviewSize(String ratio) {
        Size best = null;
        // previewSizes is preferred; PREVIEW_SIZES from openCamera is the fallback, and 1440×1080
        // is used when neither exists.
        Size[] sizes = previewSizes != null ? previewSizes : PREVIEW_SIZES;
        if (sizes == null) {
            return new Size(1440, 1080);
        }
        for (Size s : sizes) {
            // Width is divided by height, so landscape sizes match: 1920×1080 gives "16:9" and
            // 1440×1080 gives "4:3". Among matches, the larger pixel area wins.
            if (formatAspectRatio((float) s.getWidth() / s.getHeight()).equals(ratio)
                    && (best == null || s.getWidth() * s.getHeight() > best.getWidth() * best.getHeight())) {
                best = s;
            }
        }
        // With no size of that ratio, the first listed size is returned.
        return best != null ? best : sizes[0];
    }

    /**
     * Ratios within 0.05 of 16:9 (1.778), 4:3 (1.333) or 1:1 get a label; any other ratio is
     * returned as its number, for example 2.0 gives "2.0".
     */
    public static String formatAspectRatio(float ratio) {
        if (Math.abs(ratio - 16f / 9f) <= 0.05f) {
            return "16:9";
        }
        if (Math.abs(ratio - 4f / 3f) <= 0.05f) {
            return "4:3";
        }
        if (Math.abs(ratio - 1f) <= 0.05f) {
            return "1:1";
        }
        return String.valueOf(ratio);
    }

    /** Maps a face rectangle in sensor coordinates onto the preview view (portrait, rotated 90°). */
    public RectF mapToPreviewRect(Rect rect) {
        Rect active = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null || active.width() == 0 || active.height() == 0) {
            // Without sensor data, the rectangle is returned unmapped.
            return new RectF(rect);
        }
        // The sensor is landscape and the view is portrait, so sensor y maps to view x (inverted)
        // and sensor x maps to view y. For a 4000×3000 sensor and a 1080×1440 view, both scales
        // are 0.36.
        float sx = (float) overlayView.getWidth() / active.height();
        float sy = (float) overlayView.getHeight() / active.width();
        boolean front = "1".equals(cameraId);
        float left = (active.height() - rect.bottom) * sx;
        // For rect (1000, 500, 2000, 1000): left = (3000 − 1000) × 0.36 = 720, right = (3000 −
        // 500) × 0.36 = 900, top = 360, bottom = 720.
        float right = (active.height() - rect.top) * sx;
        if (front) {
            // The front camera is mirrored: with the numbers above, left becomes 1080 − 900 = 180
            // and right becomes 1080 − 720 = 360.
            float l = overlayView.getWidth() - right;
            right = overlayView.getWidth() - left;
            left = l;
        }
        return new RectF(left, rect.left * sy, right, rect.right * sy);
    }

    /** Takes a still picture into jpegReader; JpegReaderListener saves it. */
    public void captureStill() {
        // If the camera is not ready, the press does nothing.
        if (cameraDevice == null || captureSession == null || jpegReader == null) {
            return;
        }
        try {
            // A separate one-off request, so the preview's repeating request keeps running
            // unchanged.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(jpegReader.getSurface());
            // The rotation is fixed at 90 and does not depend on how the device is held.
            builder.set(CaptureRequest.JPEG_ORIENTATION, 90);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Copying the preview crop makes the still match the zoom seen on screen.
            Rect crop = requestBuilder == null ? null : requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (crop != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, crop);
            }
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
            // The JPEG itself arrives through jpegReader's listener on the camera thread.
            captureSession.capture(builder.build(), new CameraCaptureCallback(this, 1), cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Releases the EGL surface bound to the preview surface, so a new camera can use it. */
    public static void clearEglSurface(Surface surface) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major and minor EGL version. If initialization fails, the surface
        // is left untouched.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        int[] attribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // Takes the first config that supports ES 2.0.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            return;
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        // Clears to opaque black and swaps, so the surface presents one black frame.
        android.opengl.GLES20.glClearColor(0f, 0f, 0f, 1f);
        android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
        EGL14.eglSwapBuffers(display, eglSurface);
        // Unbinds before destroying, so the surface and the context are released and the Surface
        // can get another producer.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
    }

    /** YUV_420_888 image to NV21 bytes, rotated to portrait by YuvUtil. */
    public static byte[] imageToNv21(CameraPage page, Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 is a full Y plane followed by interleaved V/U at quarter resolution: for 640×480,
        // 307 200 + 153 600 = 460 800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuf = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // rowStride can be larger than width because of padding, so each row is positioned on
            // its own and only width bytes are copied.
            yBuf.position(row * rowStride);
            yBuf.get(nv21, pos, width);
            pos += width;
        }
        ByteBuffer uBuf = planes[1].getBuffer();
        ByteBuffer vBuf = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // The U plane's strides are used for V as well. NV21 puts V before U in each pair.
                int idx = row * uvRowStride + col * uvPixelStride;
                nv21[pos++] = vBuf.get(idx);
                nv21[pos++] = uBuf.get(idx);
            }
        }
        page.frameCounter++;
        byte[] rotated = new byte[nv21.length];
        // A 90° turn swaps the dimensions: a 640×480 frame comes out 480 wide and 640 high, with
        // the same byte count.
        YuvUtil.nv21Rotate(nv21, rotated, width, height, 90);
        return rotated;
    }

    /**
     * Writes an NV21 frame as JPEG into the cache directory. width and height are the camera
     * image's; imageToNv21 rotated the frame to portrait, so it is height wide and width high.
     */
    public static File saveImageToTempFile(CameraPage page, byte[] nv21, int width, int height, CameraPage context) {
        try {
            // width and height are passed in swapped, to match the rotated frame.
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, height, width, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole frame is compressed at JPEG quality 90.
            yuvImage.compressToJpeg(new Rect(0, 0, height, width), 90, out);
            // Each call creates a new, uniquely named file in the cache directory; nothing here
            // deletes it.
            File file = File.createTempFile("frame_", ".jpg", context.getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(out.toByteArray());
            }
            page.lastImagePath = file.getAbsolutePath();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sends a preview frame to the scene recommendation (AI host :5002); RecommendHandler fills the strip. */
    public void uploadImages(File file, boolean isRefresh) {
        if (file == null) {
            return;
        }
        // A multipart form with model_id "1" and the JPEG under the part name image.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("model_id", "1")
                .addFormDataPart("image", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        Request request = new Request.Builder().url("https://203.0.113.10:5002/recommend_scene").post(body).build();
        // enqueue is asynchronous, so the response is handled on an OkHttp thread.
        // RecommendHandler gets the send time, the refresh flag and recommendList.
        RemoteApi.client.newCall(request).enqueue(new PrefsHelper(
                new RecommendHandler(this, System.currentTimeMillis(), isRefresh, recommendList), 18));
    }

    // ---------------- modes / fragments ----------------

    /** Mode tab in CameraFragment: 0 shooting, otherwise hides the controls and shows that panel. */
    public static void switchTab(CameraPage page, int position) {
        page.selectedTab = position;
        // Position 0, or a CameraFragment whose view does not exist yet, goes straight back to
        // shooting without animation.
        if (position == 0 || page.cameraFragment.getView() == null) {
            page.setCameraMode(false, 0);
            return;
        }
        CameraFragment fragment = page.cameraFragment;
        View buttons = (View) fragment.cameraButton.getParent();
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        // The shutter shrinks to half size and the three buttons move down by fractions of the
        // button row's height. A 300 px row moves the shutter by 111 px.
        set.playTogether(
                android.animation.ObjectAnimator.ofFloat(fragment.cameraButton, "scaleX", 1.0f, 0.5f),
                android.animation.ObjectAnimator.ofFloat(fragment.cameraButton, "scaleY", 1.0f, 0.5f),
                android.animation.ObjectAnimator.ofFloat(fragment.cameraButton, "translationY", 0.0f, buttons.getHeight() * 0.37f),
                android.animation.ObjectAnimator.ofFloat(fragment.aiHelp, "translationY", 0.0f, buttons.getHeight() * 0.383f),
                android.animation.ObjectAnimator.ofFloat(fragment.myTemplate, "translationY", 0.0f, buttons.getHeight() * 0.374f));
        set.setDuration(230L);
        // After 230 ms, HideViewsAnimatorListener receives the tab position.
        set.addListener(new HideViewsAnimatorListener(fragment, position));
        set.start();
    }

    /** hidden: shooting controls are away and mode panel `mode` shows; else back to shooting. */
    public void setCameraMode(boolean hidden, int mode) {
        if (isFinishing() || modeFragments == null) {
            return;
        }
        // Falls back to index 0 when not hidden or when mode is out of range: (true, 2) shows the
        // photos panel, (true, 5) shows none.
        Fragment target = hidden && mode > 0 && mode < modeFragments.length ? modeFragments[mode] : modeFragments[0];
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Starts at 1, so the shooting controls in their own container are never hidden here.
        for (int i = 1; i < modeFragments.length; i++) {
            if (modeFragments[i] != target) {
                transaction.hide(modeFragments[i]);
            }
        }
        if (target != modeFragments[0]) {
            transaction.show(target);
        }
        // Runs synchronously and is allowed even after the state was saved.
        transaction.commitNowAllowingStateLoss();
        // The panel container is visible only while the controls are hidden.
        findViewById(R.id.mode_fragment_container).setVisibility(hidden ? View.VISIBLE : View.GONE);
        currentFragment = target;
        tabHidden = hidden;
    }

    public void showFilterSeekbar() {
        filterSeekBarLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
        // Same flag value as when no template is shown.
        seekbarHidden = true;
    }

    /** Newest picture of the gallery into the album button of CameraFragment. */
    public void loadLatestThumbnail() {
        // Nothing happens before CameraFragment's album view exists.
        if (cameraFragment == null || cameraFragment.albumImage == null) {
            return;
        }
        String[] projection = {MediaStore.Images.Media._ID};
        // Sorted by DATE_ADDED descending, so the first row is the newest image.
        try (android.database.Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // With an empty gallery, the album button keeps its current image.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Glide.with(this).load(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))
                        .into(cameraFragment.albumImage);
            }
        } catch (SecurityException e) {
            // Thrown without storage permission; it is only logged.
            e.printStackTrace();
        }
    }

    // ---------------- template ----------------

    /** Applies (show) or clears the template with this id, uri and bitmap. */
    public void showHint(int id, String uri, Bitmap bitmap, boolean show) {
        // show with a null bitmap matches neither branch and changes nothing.
        if (show && bitmap != null) {
            // run() executes the task on the calling thread, not on a handler.
            new UpdateTemplateTask(this, id, uri, bitmap).run();
            poseOverlay.setVisibility(View.VISIBLE);
            templateImage.setVisibility(View.VISIBLE);
            templateImage.setAlpha(1.0f);
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
            filterSeekBarLayout.setVisibility(View.GONE);
            seekbarHidden = false;
            return;
        }
        if (!show) {
            aiSwitchOn = false;
            overlayView.setBoxes(new ArrayList<>());
            poseOverlay.setVisibility(View.GONE);
            // Only the exact call (-1, null, null, false) clears the template itself. Other hide
            // calls just remove the boxes and the pose overlay.
            if (uri == null && bitmap == null && id == -1) {
                templateBitmap = null;
                templateResult = null;
                templateUri = null;
                imageId = -1;
                templateImage.setImageDrawable(null);
                templateImage.setVisibility(View.GONE);
                findViewById(R.id.close_btn).setVisibility(View.GONE);
                findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
            }
        }
    }

    /** 1 none, 2 picture only, 3 text only, 4 picture and text. */
    public void updateTemplateState(int state) {
        templateState = state;
        // State 4 turns on both, 2 only the picture, 3 only the text, and 1 neither. The picture
        // also needs a loaded templateBitmap.
        boolean picture = state == 2 || state == 4;
        boolean text = state == 3 || state == 4;
        templateImage.setVisibility(picture && templateBitmap != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.model_result).setVisibility(text ? View.VISIBLE : View.GONE);
    }

    // ---------------- Xiaohui / AI help ----------------

    /** Shows or hides the AI-help float (switch_ai / switch_angle). */
    public void onFloatButtonClick() {
        View aiHelp = EasyFloat.getFloatView("TAG_AI_HELP");
        // Without the float, the shown flag is left unchanged.
        if (aiHelp == null) {
            return;
        }
        // Each click flips the state, and the icon's selected look follows it.
        aiHelpShown = !aiHelpShown;
        aiHelp.setVisibility(aiHelpShown ? View.VISIBLE : View.GONE);
        if (aiHelpIcon != null) {
            aiHelpIcon.setSelected(aiHelpShown);
        }
    }

    public void showXiaohuiBubble() {
        if (xiaohuiVoiceView == null) {
            // Falls back to the layout's bubble when the voice float is missing.
            xiaohuiVoiceView = findViewById(R.id.xiaohui_voice_view);
        }
        if (xiaohuiVoiceView != null) {
            xiaohuiVoiceView.setVisibility(View.VISIBLE);
            positionXiaohuiBubble();
        }
    }

    /** Puts the voice bubble left of the Xiaohui float. */
    public void positionXiaohuiBubble() {
        View floatView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
        // Does nothing unless both the float and the bubble exist.
        if (floatView == null || xiaohuiVoiceView == null) {
            return;
        }
        View bubble = xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip);
        if (bubble != null) {
            // Resets any vertical offset of the tip.
            bubble.setTranslationY(0f);
        }
    }

    /**
     * The same as positionXiaohuiBubble.
     */
    public void positionVoiceBubble() {
        positionXiaohuiBubble();
    }

    /** Moves the Xiaohui float to the right edge at 20 % of the height. */
    public void updateXiaohuiFloat(View floatView, int displayWidth, int displayHeight) {
        // On a 1080×2400 display with a 200 px float: x = 880, y = 480.
        floatView.setX(displayWidth - floatView.getWidth());
        floatView.setY(displayHeight * 0.2f);
    }

    public void onXiaohuiFloatDragEnd(View view) {
        int width = getWindow().getDecorView().getWidth();
        // Snaps to the nearer side by the float's center. With width 1080 and a 200 px float, x
        // 300 (center 400 < 540) goes to 0 and x 700 (center 800) goes to 880.
        float x = view.getX() + view.getWidth() / 2f < width / 2f ? 0f : width - view.getWidth();
        view.animate().x(x).setDuration(150L).start();
        positionXiaohuiBubble();
    }

    /**
     * Each call flips the flag and the bubble's visibility with it.
     */
    public void toggleXiaohui() {
        xiaohuiLogoActive = !xiaohuiLogoActive;
        if (xiaohuiVoiceView != null) {
            xiaohuiVoiceView.setVisibility(xiaohuiLogoActive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the selection and shows the logo as inactive.
     */
    public void restoreXiaohuiLogo() {
        xiaohuiLogoSelected = false;
        updateXiaohuiLogo(this, false);
    }

    /**
     * The flag is updated even when the float or the logo is missing.
     */
    public static void updateXiaohuiLogo(CameraPage page, boolean active) {
        page.xiaohuiLogoActive = active;
        View floatView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
        if (floatView != null) {
            View logo = floatView.findViewById(R.id.xiaohui_logo);
            if (logo != null) {
                logo.setSelected(active);
            }
        }
    }

    /**
     * The flag is kept even when no tip view exists yet.
     */
    public static void setTipMode(CameraPage page, boolean tip) {
        page.tipShowing = tip;
        if (page.tipRootView != null) {
            page.tipRootView.findViewById(R.id.ll_xiaohui_tip).setVisibility(tip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears everything gathered for one voice round, so the next round starts empty.
     */
    public void resetTipState() {
        voiceText.setLength(0);
        targetVoiceText = null;
        voiceHandled = false;
        voiceMatched = false;
    }

    public void onRecommendLoaded() {
        rescan_btn_message.setText("重新识别");
        // Removes the loading drawable set while the request was running.
        rescan_btn_message.setCompoundDrawables(null, null, null, null);
        // the recommendations fill the FavoriteFragment strip, mode tab 3
        TabLayout.Tab tab = ((TabLayout) cameraFragment.rootView.findViewById(R.id.tabLayout)).getTabAt(3);
        // Tab 3 belongs to CameraFragment's own TabLayout, not to the page's bottom bar.
        if (tab != null) {
            tab.select();
        }
    }

    public void onVoiceFinished() {
        xiaohuiPlaying = false;
        floatShown = false;
        // Takes a copy of the text; voiceText itself is emptied only by resetTipState.
        lastText = voiceText.toString();
    }
}
