/*
 * Acts as a pass-through screen at the end of a patrol check-in: it sets its layout, then at once
 * opens PatrolPoint and finishes itself, handing on the incoming position.
 */
package com.zenrotec.Property.Activity.Patrols;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

import java.util.HashMap;

/**
 * 巡更打卡完成Activity
 *
 */
public class PatrolsFinish extends DefaultBaseActivity{
    @Override
    public void initView() {
        // 加载布局
        setContentView(R.layout.module_activity_patrol_finish);
        String position = getIntent().getStringExtra("position");
        try {
            HashMap<String,String>extras =new HashMap<>();
            extras.put("mImageIds","");
            // A missing position extra falls back to "1"; an empty mImageIds value and this
            // class's name as FROMCLASSNAME go along with it.
            extras.put("position",position==null?"1":position);
            extras.put("FROMCLASSNAME",PatrolsFinish.class.getName());
            gotoActivityAndFinish(PatrolPoint.class.getName(),extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
