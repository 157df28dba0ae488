package com.zenrotec.libzxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotec.Property.R;

/**
 * The scan screen. There is no camera here: the code is typed into a text field. 确定 returns it
 * as a scan returns its decoded text: RESULT_OK with the text under the extra "result". The
 * starter's "TaskID", "SignID" and "position" extras come back as "mTaskID", "mSignID" and
 * "position". 取消 (or back) returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    /**
     * Set when a code is returned; the patrol screens clear it.
     */
    public static boolean flag;

    private EditText mEtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libzxing_capture);
        mEtCode = (EditText) findViewById(R.id.libzxing_capture_code);
        findViewById(R.id.libzxing_capture_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(mEtCode.getText().toString().trim());
            }
        });
        findViewById(R.id.libzxing_capture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void returnResult(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
            return;
        }
        flag = true;
        Bundle bundle = new Bundle();
        bundle.putString("result", code);
        Intent starter = getIntent();
        if (starter.getStringExtra("TaskID") != null) {
            bundle.putString("mTaskID", starter.getStringExtra("TaskID"));
        }
        if (starter.getStringExtra("SignID") != null) {
            bundle.putString("mSignID", starter.getStringExtra("SignID"));
        }
        if (starter.getStringExtra("position") != null) {
            bundle.putString("position", starter.getStringExtra("position"));
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
