/*
 * Lists the user's stored feedback opinions. onCreate builds the list view with an adapter over
 * the list field, then starts a QueryGetFeedBackTask with service type 13. When the task reports
 * back through updateViews, its results replace the list contents and the adapter is refreshed.
 * Item clicks and selections are wired but do nothing.
 */
package com.welravia.SmsHelper.widget.feedback.soruce;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.feedback.adapter.LocalOpinionItem;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;
import com.welravia.SmsHelper.widget.feedback.task.AsyncUpdate;
import com.welravia.SmsHelper.widget.feedback.task.QueryGetFeedBackTask;
import com.welravia.SmsHelper.widget.feedback.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 反馈界面
 */
public class LocalOpinion extends AppActivity   implements  AsyncUpdate {
    
	
	private ListView feedback_lv;
	/**
	 * Shared with myAdapter by reference, so updateViews changes it in place rather than replacing
	 * it.
	 */
	private List <OpinionEntity> list =new ArrayList<OpinionEntity>();
	private LocalOpinionItem myAdapter ;
	private QueryGetFeedBackTask myTask;
	private Button back_btn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_opinion);
		
		findViews();
		setListeners();
		setViews();
		
		// The 13 passed here is matched in updateViews to tell this task's results apart.
		myTask =new QueryGetFeedBackTask(this,this,13);
		myTask.setShowProgressDialog(true);
		myTask.setProgressMessage(R.string.fk_get_content);
		myTask.execute();
	}
	public void findViews() {
		AndroidUtil.setTextView2(this, "我的反馈意见");
		
		back_btn = (Button) findViewById(R.id.btn_top_index);
		
		feedback_lv=(ListView)findViewById(R.id.feedback_lv);
		feedback_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			

			}
		});
		feedback_lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	
	
	
	
	
	public void setListeners() {

		back_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void setViews() {
	    // Built over the still empty list; rows appear only after updateViews fills it.
	    myAdapter=new LocalOpinionItem(LocalOpinion.this, R.layout.fk_item,list);
	    feedback_lv.setAdapter(myAdapter);
	}
	
	public void reData() {
	}
	/**
	 * Only service type 13 is handled; any other type is ignored.
	 */
	public void updateViews(int serivceType, int resultCode) {
		if(serivceType == 13){
			// A null result leaves the previous contents in place, but the adapter is still
			// notified.
			if(myTask.getList()!=null){
				list.clear();
				list.addAll(myTask.getList());
			}
		    myAdapter.notifyDataSetChanged();
		}
	}
}
