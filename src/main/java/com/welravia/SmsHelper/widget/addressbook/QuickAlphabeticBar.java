/*
 * Draws a vertical letter index that scrolls a ListView as the user drags over it. The touch
 * height is split into 27 slots ("#", then A to Z); if the letter under the finger is a key of the
 * indexer map, the list jumps to the mapped position and the letter is written into a tip view.
 * The tip is shown on touch down and hidden on touch up. init must be called before the first
 * touch, because onTouchEvent uses the list and the indexer without null checks.
 */
package com.welravia.SmsHelper.widget.addressbook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

import java.util.Map;

public class QuickAlphabeticBar extends ImageButton {

	private ListView mList;
	private Handler mHandler;
	
	private TextView mAlphaTipTv;
	
	private String[] letters = new String[]{ "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * 字母的索引
	 */
	private Map<String, Integer> alphaIndexer;

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	/**
	 * 注册ListView和Indexer数据信息
	 * @param context
	 * @param mList
	 * @param alphaIndexer
	 */
	public void init(Activity context, ListView mList, Map<String, Integer> alphaIndexer) {
		// The tip view is looked up in the host activity's layout, not inside this button.
		mAlphaTipTv = (TextView)context.findViewById(R.id.alpha_tip);
		mAlphaTipTv.setVisibility(View.INVISIBLE);
		
		mHandler = new Handler();
		this.mList = mList;
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		float Y = event.getY();	// 触屏的Y坐标
		
		boolean addIndex = false;
		// A touch above the top clamps to slot 0 and sets addIndex, which scrolls to the very top
		// so header views show.
		if (Y < 0) {
			addIndex = true;
			Y = 0;
		}
		
		// 根据触摸位置计算对应的字母索引
		int selectIndex = (int) (Y / (getHeight() / 27));
		// The slot height is getHeight()/27 in integer division, e.g. height 540 gives 20, so Y 45
		// maps to slot 2, "B"; Y from 540 down past the bottom maps to slot 27 or more and is
		// ignored.
		if (selectIndex < 27) {
			String key = letters[selectIndex];
			System.out.println("selectIndex="+selectIndex);
			if (alphaIndexer.containsKey(key)) {
				int pos = alphaIndexer.get(key);
				// The indexer holds data positions, so header rows are added to get the ListView
				// position.
				if (mList.getHeaderViewsCount() > 0) {
					if(addIndex) {
						mList.setSelectionFromTop(0, 0);
					}else {
						mList.setSelectionFromTop(mList.getHeaderViewsCount() + pos, 0);
					}
					
				} else {
					mList.setSelectionFromTop(pos, 0);
				}
				mAlphaTipTv.setText(letters[selectIndex]);
			}
		}
		
		// 字母选择显示显示的UI信息
		if (act == MotionEvent.ACTION_DOWN) {
			if(mHandler != null) {
				// Visibility changes are posted to the handler and only toggle when the tip is in
				// the opposite state.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mAlphaTipTv != null) {
							if(mAlphaTipTv.getVisibility() == View.INVISIBLE) {
								mAlphaTipTv.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			
			}
		} else if (act == MotionEvent.ACTION_UP) {
			if(mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mAlphaTipTv != null) {
							if(mAlphaTipTv.getVisibility() == View.VISIBLE) {
								mAlphaTipTv.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
			}
		}
		// Passing the event on keeps the ImageButton's pressed-state handling.
		return super.onTouchEvent(event);
	}
}
