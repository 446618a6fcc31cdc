/*
 * Pages through a list of notices one at a time, with a previous button, a next button that turns
 * into close on the last notice, and a closer view. index tracks the notice shown and drives both
 * button states. Closing by either route deletes the provider rows matching type=0 before
 * cancelling. show does nothing for an empty list, so the dialog only appears when there is
 * something to read.
 */
package com.welravia.SmsHelper.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.List;

public class NoticeDialog extends Dialog {
    private List<NoticeData> mMsgs = null;

    private TextView mTitleTv;
    private Button mNextBtn;
    private Button mPrevBtn;

    /**
     * -1 means no notice is shown; any other value is a position in mMsgs.
     */
    private int index = -1;
    private View mCloserBtn;
    private TextView mContentTv;

    public NoticeDialog(Context context, List<NoticeData> msgs) {
        super(context);
        mMsgs = msgs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.xdialog);
        initViews();
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText(R.string.message);

        // The layout's ok button serves as previous, and its cancel button serves as next.
        mPrevBtn = (Button) findViewById(R.id.btn_ok);
        mNextBtn = (Button) findViewById(R.id.btn_cancel);
        mCloserBtn = findViewById(R.id.closer);

        FrameLayout mContainerView = (FrameLayout) findViewById(R.id.content);
        View mContentView = getLayoutInflater().inflate(R.layout.xdialog_content, null);
        mContainerView.addView(mContentView);
        mContentTv = (TextView) mContentView.findViewById(R.id.content_tv);

        if (mMsgs.size() > 0) {
            mContentTv.setText(mMsgs.get(0).getContent());
        }

        if (mMsgs != null && mMsgs.size() > 0) {
            mContentTv.setText(mMsgs.get(0).getContent());
            index = 0;
        } else {
            mContentTv.setText("");
            index = -1;
        }
        mPrevBtn.setText(R.string.pref_message);
        mPrevBtn.setEnabled(false);
        // With a single notice, index is already the last position, so the next button reads close
        // from the start.
        if (index != -1 && index != mMsgs.size() - 1) {
            mNextBtn.setText(R.string.next_message);
        } else {
            mNextBtn.setText(R.string.close);
        }


        mNextBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three notices: from index 0, one click moves to 1 and keeps the
                // next label. A second click moves to 2 and switches to close, and a third takes
                // the else branch below.
                if (index != -1 && index != mMsgs.size() - 1) {
                    index++;
                    if (index == mMsgs.size() - 1) {
                        mNextBtn.setText(R.string.close);
                    } else {
                        mNextBtn.setText(R.string.next_message);
                    }
                    mPrevBtn.setEnabled(true);
                    mContentTv.setText(mMsgs.get(index).getContent());
                } else {
                    // The deletion selects rows by type=0 alone, not by the notices held in mMsgs.
                    getContext().getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI,
                            "type=0", null);
                    NoticeDialog.this.cancel();
                }
            }
        });

        mPrevBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back always restores the next label, because a notice after the new
                // index exists.
                if (index > 0) {
                    index--;
                    if (index == 0) {
                        mPrevBtn.setEnabled(false);
                    }
                    mNextBtn.setText(R.string.next_message);
                    mContentTv.setText(mMsgs.get(index).getContent());
                }
            }
        });

        mCloserBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI,
                        "type=0", null);
                NoticeDialog.this.cancel();
            }
        });
    }

    @Override
    public void show() {
        // Skipping super.show for an empty list keeps the dialog closed, and onCreate then never
        // runs.
        if (mMsgs.size() > 0) {
            super.show();
        }
    }
}
