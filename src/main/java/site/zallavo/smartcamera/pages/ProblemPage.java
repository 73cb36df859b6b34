/*
 * Feedback form: submit trims the text, ignores it when empty, and passes it with the current
 * user's token to RemoteApi.submitFeedback, which reports back to this activity as the
 * ObjectCallback.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ObjectCallback;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;

public class ProblemPage extends AppCompatActivity implements View.OnClickListener, ObjectCallback {

    public ImageButton backButton;
    public EditText problemInput;
    public Button submitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_page);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 初始化视图
        backButton = findViewById(R.id.btn_back);
        problemInput = findViewById(R.id.et_problem);
        submitButton = findViewById(R.id.btn_submit);
        AppUtils.verifyAppIntegrity(this);
        // 设置点击监听器
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            finish();
        } else if (viewId == R.id.btn_submit) {
            // 获取问题反馈内容
            String problemText = problemInput.getText().toString().trim();
            // Whitespace-only input trims to empty, so nothing is sent and no message appears.
            if (problemText.isEmpty()) {
                return;
            }
            SharedPreferences prefs = new PrefsHelper(this).loadPrefs();
            // Without stored preferences the token is null and the feedback is still submitted.
            RemoteApi.submitFeedback(prefs == null ? null : prefs.getString("token", null), problemText, this);
        }
    }

    // 提交结果：成功时提示并关闭，失败时提示并保留已输入的内容
    @Override
    public void onSuccess(JSONObject obj) {
        // Switches to the main thread, where toasts and finish() must run, whichever thread
        // delivers the result.
        runOnUiThread(() -> {
            // Shows "提交失败" when the reply has no msg; success comes from the boolean "success",
            // where a missing key counts as false.
            AppUtils.showToast(this, obj.optString("msg", "提交失败"));
            if (obj.optBoolean("success")) {
                finish();
            }
        });
    }

    @Override
    public void onFailure2() {
        // Also hops to the main thread before the toast.
        runOnUiThread(() -> AppUtils.showToast(this, "提交失败,请检测网络设置"));
    }
}
