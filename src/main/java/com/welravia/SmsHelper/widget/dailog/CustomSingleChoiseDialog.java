/*
 * Shows a list of strings in a fixed-size dialog, keeps one position as the current choice, and
 * reports that position when the commit button is pressed. The constructor sets the layout and
 * window size, then finds the views and wires the click handlers, so the chained setters can be
 * called right after construction. Tapping a row only changes index and redraws the list; the
 * listener sees the choice only on commit, after which the dialog dismisses itself. Close and
 * cancel dismiss without calling the listener.
 */
package com.welravia.SmsHelper.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

/**
 * 自定义单选Dialog
 */
public class CustomSingleChoiseDialog extends Dialog {
    private ImageView btn_dialog_close;
    private TextView btn_dialog_commit;
    private TextView btn_dialog_cancle;

    private TextView dialog_title;
    private ListView SlectorList;

    private ListAdapter adapter;

    private LinearLayout ll_dialog_bottom;
    private String[] datas;
    /**
     * Position of the checked row. It starts from the constructor argument and is the value commit
     * reports. A value outside 0..datas.length-1 leaves no row checked and is passed to the
     * listener unchanged.
     */
    private int index;
    private int screenWidth;
    private int screenHeight;

    private onCommitClickListener commitListener;

    public CustomSingleChoiseDialog(Context context, String[] data, int index) {
        super(context, R.style.customDialogStyle);
        setContentView(R.layout.dialog_single_selector);

        datas = data;
        this.index = index;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        screenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        // Multiplying before dividing keeps the integer math from truncating early: a 1080x1920
        // display gives 9720/11 = 883 wide and 5760/4 = 1440 high.
        params.width = screenWidth * 9 / 11;
        params.height = screenHeight * 3 / 4;
        window.setAttributes(params);

        // init must run before handleOnClick, because the listeners are attached to the views it
        // looks up.
        init();
        handleOnClick();
    }

    private void init() {
        btn_dialog_close = (ImageView) findViewById(R.id.btn_dialog_close);
        SlectorList = (ListView) findViewById(R.id.SlectorList);
        btn_dialog_commit = (TextView) findViewById(R.id.btn_dialog_commit);
        btn_dialog_cancle = (TextView) findViewById(R.id.btn_dialog_cancle);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        ll_dialog_bottom = (LinearLayout) findViewById(R.id.ll_dialog_bottom);

        adapter = new ListAdapter();
        SlectorList.setAdapter(adapter);
    }

    public CustomSingleChoiseDialog setDialogTitle(String txt) {
        dialog_title.setText(txt);
        return this;
    }

    public CustomSingleChoiseDialog showCloseBtn(boolean isShow) {
        btn_dialog_close.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public CustomSingleChoiseDialog showBtn(boolean isShow) {
        // INVISIBLE keeps the button bar's space in the layout rather than collapsing it.
        ll_dialog_bottom.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it can't end a chain. The listener is read
     * at commit time, so it may be set any time before the click.
     */
    public void setonCommit(onCommitClickListener listener) {
        commitListener = listener;
    }

    private void handleOnClick() {
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_dialog_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commitListener != null) {
                    commitListener.onCommitClick(index);
                }
                dismiss();
            }
        });
        btn_dialog_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        SlectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                // Redrawing makes getView run again, so the row at the new index gets the checked
                // box and the old row is cleared.
                adapter.notifyDataSetChanged();

            }
        });
    }

    public interface onCommitClickListener {
        public void onCommitClick(int index);
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView, so each row's
            // check state is set fresh from index.
            View view = getLayoutInflater().inflate(R.layout.item_fontsetlist, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item);
            tv.setText(datas[position]);
            // The checkbox mirrors index only; no listener on it writes back into index.
            if (position == index) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            return view;
        }
    }
}
