/*
 * Prompt shown after an inspection that asks the user whether an exception was found. Choosing
 * none posts a sticky MessageEventChecking, which makes FragmentInspectorChecking2 fetch its task
 * list again, and closes this screen. The other choice opens InspectorCommitException, passing
 * this screen's TaskID extra on as TaskID1, and also closes this screen.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrotec.Property.Activity.eventbus.MessageEventChecking;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 巡视完成后的提示页面
 */
public class InspectSucceed extends DefaultBaseActivity {
    private TextView mTvNoException, mTvAddException;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspect_succeed);
        mTvNoException = (TextView) findViewById(R.id.tv_no_exception);
        mTvAddException = (TextView) findViewById(R.id.tv_add_exception);
    }

    @Override
    public void initEvent() {
        mTvNoException.setOnClickListener(this);
        mTvAddException.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are consumed and replaced with a tip, so the screen closes only through one
        // of the two choices.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showTip("请选择异常与否");
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_no_exception) {
            // Posted as sticky, so a subscriber that registers later still receives it.
            EventBus.getDefault().postSticky(new MessageEventChecking("no_exception"));
            finish();
        } else {
            startActivity(new Intent(InspectSucceed.this, InspectorCommitException.class)
                    .putExtra("TaskID1", getIntent().getStringExtra("TaskID"))
            );
        }
        finish();
    }
}
