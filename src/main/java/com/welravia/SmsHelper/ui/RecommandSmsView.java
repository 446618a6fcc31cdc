package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.List;

/**
 * 推荐短信(公告类型1)：每条一行，关闭后删除所有推荐短信
 */
public class RecommandSmsView extends LinearLayout {

    public RecommandSmsView(Context context) {
        super(context);
    }

    public RecommandSmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.closer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommandSmsView.this.setVisibility(View.GONE);
                getContext().getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI, "type=1", null);
            }
        });
    }

    public void addDatas(List<NoticeData> datas) {
        for (NoticeData data : datas) {
            TextView contentTv = new TextView(getContext());
            contentTv.setTextSize(16);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setAutoLinkMask(Linkify.ALL);
            contentTv.setText(data.getContent());
            addView(contentTv);
        }
    }
}
