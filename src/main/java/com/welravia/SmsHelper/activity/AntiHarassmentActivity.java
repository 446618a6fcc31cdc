/*
 * Entry menu for anti-harassment settings: after the layout is set, findView grabs four rows and
 * setEvent attaches their click handlers. Three rows open AntiHarassInfoListActivity with a "type"
 * extra of 1, 3 or 2, which selects the list it shows; the fourth opens AntiHarassHistoryActivity
 * with no extras.
 */
package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;

public class AntiHarassmentActivity extends BaseActivity {

    private LinearLayout sms_black_list;
    private LinearLayout sms_key_list;
    private LinearLayout sms_whrite_list;
    private LinearLayout sms_intercept_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_anti_harassment);

        findView();
        initData();
        setEvent();

    }

    @Override
    protected String getHeaderTitle() {

        // The title is fixed, unlike the list screen, where it depends on the type.
        return getString(R.string.title_pre_harassment);
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    private void findView() {
        sms_black_list = (LinearLayout) findViewById(R.id.sms_black_list);
        sms_key_list = (LinearLayout) findViewById(R.id.sms_key_list);
        sms_whrite_list = (LinearLayout) findViewById(R.id.sms_whrite_list);
        sms_intercept_list = (LinearLayout) findViewById(R.id.sms_intercept_list);
    }

    /**
     * Nothing to load; the rows only launch other screens.
     */
    private void initData() {

    }

    private void setEvent() {
        sms_black_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(AntiHarassmentActivity.this,
                        AntiHarassInfoListActivity.class);
                Bundle bundle = new Bundle();
                // Type 1 selects the black-list case in AntiHarassInfoListActivity.
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        sms_key_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(AntiHarassmentActivity.this,
                        AntiHarassInfoListActivity.class);
                Bundle bundle = new Bundle();
                // Type 3 selects the keyword-filter case, which adds entries through a text dialog
                // instead of the number choices.
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        sms_whrite_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(AntiHarassmentActivity.this,
                        AntiHarassInfoListActivity.class);
                Bundle bundle = new Bundle();
                // Type 2 selects the white-list case; the listener order does not follow the type
                // values.
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        sms_intercept_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No "type" extra is passed, unlike the other three rows.
                startActivity(new Intent(AntiHarassmentActivity.this,
                		AntiHarassHistoryActivity.class));
            }
        });
    }

}
