/*
 * A closable panel shows a notice's text in a scrollable TextView. Closing it hides the panel and
 * deletes every type 3 notice from the app's notice provider. Child views are looked up in
 * onFinishInflate, so setData works only once the layout holding the detail and closer views has
 * been inflated.
 */
package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;

public class AwardActivityView extends RelativeLayout {

    private TextView mActivityInfoTv;
    private ImageButton mCloserBtn;

    public AwardActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AwardActivityView(Context context) {
        super(context);
    }

    private void initResourceRefs() {
        mActivityInfoTv = (TextView) findViewById(R.id.detail);
        // Scrolling movement lets long notice text scroll inside the view.
        mActivityInfoTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCloserBtn = (ImageButton) findViewById(R.id.closer);
        mCloserBtn.setOnClickListener(new CloseListener());
    }

    public void setData(NoticeData data) {
        mActivityInfoTv.setText(data.getContent());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initResourceRefs();
    }

    /**
     * Takes the view's context when the listener is created and uses it to reach the content
     * resolver for the delete.
     */
    private class CloseListener implements View.OnClickListener {

        private Context mContext = AwardActivityView.this.getContext();

        public CloseListener() {

        }

        @Override
        public void onClick(View v) {
            AwardActivityView.this.setVisibility(View.GONE);
            mContext.getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI, "type=3", null);
        }

    }
}
