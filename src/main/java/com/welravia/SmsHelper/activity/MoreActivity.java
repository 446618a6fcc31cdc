/*
 * Shows a grid of feature entries read from the more-config content provider and opens the
 * matching screen when an entry's image is tapped. onCreate queries the enabled rows (open = 1)
 * ordered by sort, wraps the cursor in MoreListAdapter and sets it on the grid. The adapter keeps
 * that cursor until onDestroy swaps it out. bindView fills each cell's title and icon selector and
 * attaches a click listener. The listener routes the row's action string through itemOnclick,
 * which starts an activity and then reports the tap to UserAnalyzer.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.activity.volunteer.DonationSingleActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.BackgroundDrawable;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.UserAnalyzer;

public class MoreActivity extends BaseActivity {
    /**
     * Shared by all instances; itemOnclick logs each recognised action through it.
     */
    private static Log logger = LogFactory.getLog(MoreActivity.class);
    /**
     * Kept so that onDestroy can release the cursor the adapter holds.
     */
    private MoreListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        populateMoreList();
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            // changeCursor closes the previous cursor, so the query result opened in getMoreList
            // is released when the screen goes away.
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.nav_more);
    }

    /**
     * Runs the query synchronously during onCreate, so the grid has its rows before the first
     * layout.
     */
    private void populateMoreList() {
        Cursor c = getMoreList();
        MoreListAdapter adapter = new MoreListAdapter(this, c);
        mAdapter = adapter;
        GridView gridView = (GridView) findViewById(R.id.moregrid);
        gridView.setAdapter(adapter);
    }

    /**
     * Selects only rows whose open column equals "1", sorted ascending by the sort column.
     * loadInBackground runs the query on the calling thread and returns the cursor directly,
     * without a LoaderManager. The order of this projection fixes the column indices used by
     * MoreListAdapter.
     */
    private Cursor getMoreList() {
        String where = "open=?";
        CursorLoader loader = new CursorLoader(this, AppDatas.CONTENT_MORE_CONFIG_URI
                , new String[]{
                "_id",
                "title",
                "action",
                "icon_normal",
                "icon_normal_url",
                "icon_pressed",
                "icon_pressed_url",
                "open",
        }, where, new String[]{"1"}, " sort ASC");
        return loader.loadInBackground();
    }

    class MoreListAdapter extends CursorAdapter {

        /**
         * Column positions in the getMoreList projection: index 0 is _id, 1 is title, and so on up
         * to 7 for open. Adding or reordering projection columns requires updating these.
         */
        private static final int TITLE = 1;
        private static final int ACTION = 2;
        private static final int ICON_NORMAL = 3;
        private static final int ICON_NORMAL_URL = 4;
        private static final int ICON_PRESSED = 5;
        private static final int ICON_PRESSED_URL = 6;
        private static final int OPEN = 7;
        private LayoutInflater mInflater;

        public MoreListAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            final String title = cursor.getString(TITLE);
            final String action = cursor.getString(ACTION);
            final byte[] iconNormal = cursor.getBlob(ICON_NORMAL);
            int iconNormalUrl = cursor.getInt(ICON_NORMAL_URL);
            final byte[] iconPressed = cursor.getBlob(ICON_PRESSED);
            int iconPressedUrl = cursor.getInt(ICON_PRESSED_URL);
            int open = cursor.getInt(OPEN);

            final GridHolder holder = new GridHolder();
            holder.appImage = (ImageButton) convertView.findViewById(R.id.item_image);
            holder.appName = (TextView) convertView.findViewById(R.id.item_text);
            if (open == 1) {
                holder.appName.setText(title);
                //图片显示
                if (iconNormal != null && iconPressed != null) {
                    // Reached only when both blobs are non-null. Each blob is decoded in full and
                    // wrapped as a drawable, and the two drawables form the normal and pressed
                    // states of the selector.
                    final Bitmap iconNormalBitmap = BitmapFactory.decodeByteArray(iconNormal, 0, iconNormal.length);
                    final Bitmap iconPressedBitmap = BitmapFactory.decodeByteArray(iconPressed, 0, iconPressed.length);
                    final Drawable normalDra = new BitmapDrawable(getResources(), iconNormalBitmap);
                    final Drawable pressedDra = new BitmapDrawable(getResources(), iconPressedBitmap);
                    holder.appImage.setBackgroundDrawable(BackgroundDrawable.newSelector(context, normalDra, pressedDra));
                } else {
                    // When either blob is null, the two integer columns go to the other
                    // newSelector overload, with -1 for its last two arguments.
                    holder.appImage.setBackgroundDrawable(BackgroundDrawable.newSelector(context,
                            iconNormalUrl, iconPressedUrl, -1, -1));
                }

                // The listener captures this row's action and title, so a recycled cell gets a new
                // listener carrying the new row's values on each bind.
                holder.appImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemOnclick(action, title);
                    }
                });
                // The tag holds the holder only for shown items; hidden items get null.
                convertView.setTag(holder);
            } else { //当配置后台配置在未在启用，则该项不可见，隐藏之
                // Rows whose open value is not 1 collapse both views, although the query already
                // limits rows to open = 1.
                holder.appName.setVisibility(View.GONE);
                holder.appImage.setVisibility(View.GONE);
                convertView.setTag(null);
            }
        }

        /**
         * Maps the row's action string to a target activity by exact, case-sensitive match. An
         * action that matches none starts nothing, yet the navigation event at the end is still
         * sent.
         */
        private void itemOnclick(String action, String title) {
            if (action.equals("VIP")) {
                logger.debug("onclick VIP");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, VipActivity.class));
            } else if (action.equals("Noharass")) {
                logger.debug("onclick Noharass");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, AntiHarassmentActivity.class));
            } else if (action.equals("SmsBackUp")) {
                logger.debug("onclick SmsBackUp");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, SmsBackupMainActivity.class));
            } else if (action.equals("AutoReplay")) {
                logger.debug("onclick AutoReplay");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, AutoReplyActivity.class));
            } else if (action.equals("Faverite")) {
                logger.debug("onclick Faverite");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, SmsFavoritesActivity.class));
            } else if (action.equals("Company")) {
                logger.debug("onclick Company");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, CompanyActivity.class));
            } else if (action.equals("Share")) {
                logger.debug("onclick Share");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, ShareListActivity.class));
            } else if (action.equals("PersonalCenter")) {
                logger.debug("onclick PersonalCenter");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, PersonalCenterActivity.class));
            } else if (action.equals("SignSet")) {
                logger.debug("onclick SignSet");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, SignSetActivity.class));
            } else if (action.equals("Set")) {
                logger.debug("onclick SettingActivity");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, SettingActivity.class));
            } else if (action.equals("Voluntary")) {
                logger.debug("onclick VoluntaryActivity");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, DonationSingleActivity.class));
            } else if (action.equals("ClassicSms")) {
                logger.debug("onclick ClassicSmsTabActivity");
                MoreActivity.this.startActivity(new Intent(MoreActivity.this, ClassicSmsTabActivity.class));
            } else if (action.equals("ClassicMms")) {
                logger.debug("onclick ClassicMmsTabActivity");
                final Intent intent = new Intent(MoreActivity.this, ClassicMmsTabActivity.class);
                // Opens the tab activity on its first page by passing tag_page 0.
                intent.putExtra("tag_page", 0);
                MoreActivity.this.startActivity(intent);
            } else if (action.equals("TimerSms")) { //定时短信配置
                final Intent intent = new Intent(MoreActivity.this, SmsTimerActivity.class);
                MoreActivity.this.startActivity(intent);
            }
            // The label is the title prefixed with 更多->; for example, a row titled Backup gives
            // 更多->Backup.
            UserAnalyzer.navegate(MoreActivity.this, "更多->" + title);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflates the cell without attaching it, so the GridView adds it; bindView then fills
            // it.
            return mInflater.inflate(R.layout.item_more_list, viewGroup, false);
        }

        /**
         * Holds the two views of a cell; it is stored as the cell's tag after binding.
         */
        private class GridHolder {
            ImageButton appImage;
            TextView appName;
        }
    }
}
