/*
 * Builds a general dialog with a title, a content area, an optional closer and up to two buttons,
 * all in the xdialog layout. Callers configure it through setters before the first show. onCreate
 * then calls initViews, which reads the button titles and enabled state, and renderDialog, which
 * applies the title, fills the content area and hides any button without a listener. The content
 * area gets the caller's view if one was passed to setContentView(View), otherwise a plain text
 * view for the message, otherwise it stays empty. Neither button dismisses the dialog on its own;
 * the listeners decide that.
 */
package com.welravia.SmsHelper.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

public class XDialog extends Dialog {
    private View mCloseView;
    private Button mPositiveBtn;
    private Button mNegatieBtn;
    private String mTitle;
    private String mPositiveTitle;
    private String mNegativeTitle;
    private TextView mTitleView;
    private FrameLayout mContainerView;
    private View mContentView;
    private String mMessage;
    /**
     * Kept as a field so a call to setNegativeEnable before creation still applies once initViews
     * builds the button.
     */
    private boolean mNegativeBtnEnable = true;

    private OnPositiveClickListener mOnPositiveClickListener;
    private OnNegativeClickListener mOnNegativeClickListener;
    private Context mContext;
    private boolean mClosable;

    public XDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.xdialog);
        initViews();
        renderDialog();
    }

    /**
     * Has an effect only after onCreate has created the button. When enable is false, the button
     * shows btnText. When it is true, btnText is ignored and the button shows the positive title,
     * or the confirm string if that title is empty.
     */
    public void setPositiveBtnText(String btnText, boolean enable) {
        if (null != mPositiveBtn) {
            if (!enable) {
                mPositiveBtn.setText(btnText);
            } else {
                mPositiveBtn.setText(TextUtils.isEmpty(mPositiveTitle) ? mContext.getResources()
                        .getString(R.string.confirm) : mPositiveTitle);
            }
        }
    }

    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title);
        mCloseView = findViewById(R.id.closer);
        mContainerView = (FrameLayout) findViewById(R.id.content);
        mCloseView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPositiveBtn = (Button) findViewById(R.id.btn_ok);
        mPositiveBtn
                .setText(TextUtils.isEmpty(mPositiveTitle) ? mContext.getResources().getString(
                        R.string.confirm) : mPositiveTitle);
        mPositiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onClick(XDialog.this);
                }
            }
        });
        mNegatieBtn = (Button) findViewById(R.id.btn_cancel);
        mNegatieBtn
                .setText(TextUtils.isEmpty(mNegativeTitle) ? mContext.getResources().getString(
                        R.string.cancel) : mNegativeTitle);
        mNegatieBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onClick(XDialog.this);
                }
            }
        });
        // Applies any value set through setNegativeEnable before the views existed.
        mNegatieBtn.setEnabled(mNegativeBtnEnable);
    }

    public void setNegativeEnable(boolean enable) {
        mNegativeBtnEnable = enable;
        if (null != mNegatieBtn) {
            mNegatieBtn.setEnabled(enable);
        }
    }

    /**
     * Only renderDialog reads the message, so it must be set before the first show.
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setClosable(boolean closable) {
        this.mClosable = closable;
    }

    public boolean isClosable() {
        return mClosable;
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setContentView(View contentView) {
        this.mContentView = contentView;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void renderDialog() {
        if (!isClosable()) {
            mCloseView.setVisibility(View.INVISIBLE);
        }
        mTitleView.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);
        // The child-count check stops the view from being added twice if renderDialog runs again.
        if (mContainerView.getChildCount() == 0 && null != mContentView) {
            mContainerView.addView(mContentView);
        }
        // A message is shown only when no custom view was placed, so a content view takes priority
        // over the message.
        if (mContainerView.getChildCount() == 0 && !TextUtils.isEmpty(mMessage)) {
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setTextColor(Color.BLACK);
            message.setTextSize(16.0f);
            // setPadding takes pixels, while the size 16 is in TextView's default unit of scaled
            // pixels.
            message.setPadding(20, 20, 20, 20);
            mContainerView.addView(message);
        }

        // If both listeners are null, the whole bar is hidden; if one is null, only that button is
        // hidden. Nothing here makes them visible again, so listeners must be set before the first
        // show.
        if (mOnNegativeClickListener == null && mOnPositiveClickListener == null) {
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            if (mOnNegativeClickListener == null) {
                mNegatieBtn.setVisibility(View.GONE);
            } else if (mOnPositiveClickListener == null) {
                mPositiveBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setOnPositiveClickListener(OnPositiveClickListener l) {
        this.mOnPositiveClickListener = l;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener l) {
        this.mOnNegativeClickListener = l;
    }

    public void setPositiveTitle(String str) {
        this.mPositiveTitle = str;
    }

    public void setNegativeTitle(String str) {
        this.mNegativeTitle = str;
    }

    public static interface OnPositiveClickListener {
        public void onClick(XDialog d);
    }

    public static interface OnNegativeClickListener {
        void onClick(XDialog d);
    }
}
