package site.zallavo.smartcamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.lzf.easyfloat.EasyFloat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import site.zallavo.smartcamera.pages.CameraPage;

/** The assistant bubble that FloatWindowLifecycle (registered by XiaoHuiUtil) puts over CameraPage. */
@RunWith(RobolectricTestRunner.class)
public class FloatBubbleTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void bubbleAddedOnResumeAndDismissedOnStop() {
        Backend.start(); // CameraPage builds RemoteApi's shared client, which must trust the stand-in's https
        ActivityController<CameraPage> controller = Robolectric.buildActivity(CameraPage.class).setup();
        CameraPage page = controller.get();
        View bubble = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
        assertNotNull(bubble.findViewById(R.id.xiaohui_logo));
        assertSame(page.findViewById(android.R.id.content), bubble.getParent());
        // added in super.onResume(), so CameraPage's own onResume already holds it
        assertSame(bubble, page.xiaohuiVoiceView);

        controller.pause().stop();
        assertNull(EasyFloat.getFloatView("TAG_FLOAT_VIEW"));
        assertNull(bubble.getParent());
    }
}
