/*
 * Cursor-backed list adapter whose subclasses supply newView and bindView. When removable mode is
 * on, each row is wrapped in a container with a checkbox, and checked rows are recorded by their
 * "_id" value in mKeys. A horizontal swipe of more than 100 pixels on a row calls setRemovable
 * with the opposite mode; setRemovable clears the selection and refreshes the list so getView
 * rebuilds every row. getView ignores convertView and builds a fresh row on every call.
 */
package com.welravia.SmsHelper.activity.base;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welravia.SmsHelper.R;

import java.util.HashSet;
import java.util.Set;

public abstract class RemovableCursorAdapter extends CursorAdapter {

    /**
     * Column whose string value identifies a row in mKeys; every bound cursor must contain it.
     */
    private static final String KEY_FLAG = "_id";
    /**
     * Ids of the rows checked in removable mode; emptied whenever the mode changes.
     */
    private Set<String> mKeys = new HashSet<String>();
    private boolean mRemovable = false;
    /**
     * The checkbox is made focusable only when items are not, so the two never compete for focus.
     */
    private boolean mItemFocusable = true;
    private LayoutInflater mLayoutInflater;
    public RemovableCursorAdapter(Context context, Cursor c,  ListView mListView,boolean itemFocusable) {
        super(context, c);
        mLayoutInflater = LayoutInflater.from(context);
        mItemFocusable = itemFocusable;
        init();
    }
    public RemovableCursorAdapter(Context context, Cursor c, boolean autoRequery,  ListView mListView,
                                  boolean itemFocusable) {
        super(context, c, autoRequery);
        mLayoutInflater = LayoutInflater.from(context);
        mItemFocusable = itemFocusable;
        init();
    }
    private void init() {

    }
    public boolean isRemovable() {
        return mRemovable;
    }

    /**
     * Acts only on a real change. It drops any selection and calls notifyDataSetChanged so each
     * visible row is rebuilt with or without the checkbox wrapper.
     */
    public void setRemovable(boolean mRemovable) {
        if (this.mRemovable != mRemovable) {
            this.mRemovable = mRemovable;
            mKeys.clear();
            notifyDataSetChanged();
        }
    }
    
    class ListItemSlideListener implements View.OnTouchListener {
    	/**
    	 * Returns false, so it consumes no touch events.
    	 */
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid and mCursor are CursorAdapter's own fields; these checks repeat the base
        // class's guards before the cursor is read.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // A new row view every time; convertView is never reused.
        View v = newView(mContext, mCursor, parent);
        
        bindView(v, mContext, mCursor);
        
        // The tag the subclass leaves on its new view must be null or a Boolean, or this cast
        // throws.
        Boolean wraped = (Boolean) v.getTag(); //判断view是否已经包装的标志;
        if (mRemovable) {
            if (wraped == null || !wraped) {
                View containerView = mLayoutInflater.inflate(R.layout.item_removable_list_view, parent, false);
                final CheckBox checker = (CheckBox) containerView.findViewById(R.id.checker);
                // The checkbox is not clickable; the container's click listener toggles it, so a
                // tap anywhere on the row changes the selection.
                checker.setFocusable(!mItemFocusable);
                checker.setFocusableInTouchMode(!mItemFocusable);
                checker.setClickable(false);
                
                // Read while the cursor sits at this position, so each row's click handler keeps
                // its own id.
                final String id = getCursor().getString(getCursor().getColumnIndex(KEY_FLAG));
                if (mKeys.contains(id)) {
                    checker.setChecked(true);
                } else {
                    checker.setChecked(false);
                }

                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the id in mKeys and the box together, keeping both in step.
                        if (mKeys.contains(id)) {
                            checker.setChecked(false);
                            mKeys.remove(id);
                        } else {
                            checker.setChecked(true);
                            mKeys.add(id);
                        }
                    }
                });

                LinearLayout removableItemView = (LinearLayout) containerView.findViewById(R.id.removable_item);
                removableItemView.addView(v);
                v = containerView;
                // true marks the returned view as a wrapper, for the unwrap branch below.
                v.setTag(true);
                
                
                // a horizontal swipe of more than 100px toggles the remove mode
                v.setOnTouchListener(new View.OnTouchListener() {
                    private float x;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            x = event.getX();
                            // ACTION_DOWN is left to the clickable container, which still passes
                            // the matching ACTION_UP to this listener.
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Example: down at x=40 and up at x=160 gives 120 > 100, so the mode
                            // toggles and the event is consumed. Up at x=120 gives 80, so false is
                            // returned and the normal click proceeds.
                            if (Math.abs(event.getX() - x) > 100) {
                                System.out.println("Hello,world!");
                                setRemovable(!isRemovable());
                                return true;
                            }
                        }
                        return false;
                    }
                });
                
            }
        } else {
            // Leaving removable mode with a wrapped view: the row the subclass built is taken back
            // as child 0 of removable_item and gets its own swipe listener.
            if (wraped != null && wraped) {
                LinearLayout removableItemView = (LinearLayout) v.findViewById(R.id.removable_item);
                v = removableItemView.getChildAt(0);
                v.setOnTouchListener(new View.OnTouchListener() {
                    private float x;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                    	System.out.println("yyyyyyyyyyyy");
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            x = event.getX();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (Math.abs(event.getX() - x) > 100) {
                                System.out.println("Hello,world!");
                                setRemovable(!isRemovable());
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            else
            {
            	System.out.println("AAAAAAAA.");
            	v.setOnTouchListener(new View.OnTouchListener() {
                    private float x;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                    	System.out.println("xxxxxxxxxxxxxxx"+event.getAction());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            x = event.getX();
                            System.out.println("xxxxxxxxxxxxxxx1");
                            // Returning true on ACTION_DOWN claims the gesture, so this listener
                            // also receives the matching ACTION_UP; the row's own onTouchEvent
                            // does not see the press.
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        	System.out.println("xxxxxxxxxxxxxxx2");
                            if (Math.abs(event.getX() - x) > 100) {
                                System.out.println("Hello,world!");
                                setRemovable(!isRemovable());
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }
        return v;
    }
}
