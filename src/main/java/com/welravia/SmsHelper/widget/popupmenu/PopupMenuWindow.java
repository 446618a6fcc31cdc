/*
 * Drop-down menu built on a PopupWindow whose content is a ListView. Callers fill it with
 * changeMenus, may set its width and animation, then call showAsDropDown. Tapping a row passes
 * that Menu's token and title to the registered listener and closes the popup. The inner
 * MenuAdapter draws each Menu's title and reuses recycled row views. Touches outside the window
 * also dismiss it.
 */
package com.welravia.SmsHelper.widget.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

import java.util.List;

public class PopupMenuWindow {

    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private ListView mListView;
    /**
     * Lists longer than this get a fixed height so they scroll; shorter lists wrap their content.
     */
    private int MAX_ITEM_SCROLL_COUNT = 4;

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public PopupMenuWindow(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPopupWindow = new PopupWindow(mContext);
        View view = mLayoutInflater.inflate(R.layout.pop_menu, null, false);
        mListView = (ListView) view.findViewById(R.id.menus);
        mPopupWindow.setContentView(view);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and key input while it is shown.
        mPopupWindow.setFocusable(true);
        // A colour value of zero gives a fully transparent background behind the menu layout.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false in both cases lets the PopupWindow carry on with its own
                // handling of the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the adapter most recently set by changeMenus, so it reflects
                // the latest menu list.
                MenuAdapter menuAdapter = (MenuAdapter) mListView.getAdapter();
                Menu menu = (Menu) menuAdapter.getItem(position);
                if (mOnMenuItemClickListener != null) {
                    // The listener is optional; the popup closes after a tap whether or not one is
                    // set.
                    mOnMenuItemClickListener.onClick(menu.mToken, menu.mTitle);
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }

        });
    }

    public ListView getMenuList() {
        return mListView;
    }

    public void setWidth(int width) {
        mPopupWindow.setWidth(width);
    }

    public void showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void changeMenus(List<Menu> menus) {
        MenuAdapter adapter = new MenuAdapter(menus);
        mListView.setAdapter(adapter);
        ViewGroup.LayoutParams lp = mListView.getLayoutParams();
        // For example, five menus exceed the limit of four, so the list is fixed at 270 pixels.
        // Four or fewer menus wrap to their natural height.
        if (menus.size() > MAX_ITEM_SCROLL_COUNT) {
            lp.height = 270;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setAnimationStyle(int animationStyle) {
        mPopupWindow.setAnimationStyle(animationStyle);
    }

    public class MenuAdapter extends BaseAdapter {

        private List<Menu> mMenus;

        public MenuAdapter(List<Menu> menus) {
            mMenus = menus;
        }

        @Override
        public int getCount() {
            // Backed directly by the list given to changeMenus, so later changes to that list show
            // up here.
            return mMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Clicks are told apart by position and by the Menu's token
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is offered; otherwise
            // item_popup_menu_listview is inflated.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_popup_menu_listview, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            titleView.setText(mMenus.get(position).mTitle);
            return convertView;
        }
    }

    /**
     * Menu entry: the title shown in its row and an int token handed back to the click listener.
     */
    public static class Menu {
        private String mTitle;
        private int mToken;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public int getToken() {
            return mToken;
        }

        public void setToken(int token) {
            this.mToken = token;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Receives the tapped Menu's token as itemId and its title as menuStr.
         */
        public void onClick(int itemId, String menuStr);
    }

}
