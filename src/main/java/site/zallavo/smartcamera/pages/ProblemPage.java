package site.zallavo.smartcamera.pages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.AppUtils;

public class ProblemPage extends AppCompatActivity implements View.OnClickListener{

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
            if (problemText.isEmpty()) {
                return;
            }
        }
    }
}
