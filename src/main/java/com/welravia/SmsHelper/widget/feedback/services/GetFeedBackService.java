/*
 * Checks with the feedback server for replies to opinions stored locally, and saves any replies it
 * finds. onStart runs a worker thread that reloads every stored OpinionEntity into the list field
 * and calls queryTask. queryTask sends a GET request for each opinion still marked "0" and writes
 * the first reply that names a product manager back through OpinionDb. When at least one reply
 * arrived, it stores the count in the shared preferences file that AppActivity.getConfigValue
 * reads, and broadcasts HAVE_NEW_FEEDBACK_FILTER with the count.
 */
package com.welravia.SmsHelper.widget.feedback.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.welravia.SmsHelper.widget.feedback.database.OpinionDb;
import com.welravia.SmsHelper.widget.feedback.entity.JsonEntity;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;
import com.welravia.SmsHelper.widget.feedback.request.FeedBackRequest;
import com.welravia.SmsHelper.widget.feedback.response.FeedBackResponse;
import com.welravia.android.api.FFCSClient;
import com.welravia.android.api.PhpClient;

import java.util.ArrayList;
import java.util.List;

public class GetFeedBackService extends Service {

	/**
	 * Rows loaded from OpinionDb on each start; queryTask updates these objects in place before
	 * persisting them.
	 */
	private List <OpinionEntity> list =new ArrayList<OpinionEntity>();
	/**
	 * Opened anew on each start and closed at the end of queryTask, so it is only valid during one
	 * worker run.
	 */
	private OpinionDb myDb;
	
	/**
	 * Action of the broadcast sent when new replies were stored; the extra "feedback_count_key"
	 * carries the count.
	 */
	public static final String HAVE_NEW_FEEDBACK_FILTER = "android.intent.action.havefeedbackfilter";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 网络请求不能在主线程进行
		new Thread(new Runnable() {
			public void run() {
				// Locks on the service so that two quick starts cannot clear and refill the shared
				// list or swap myDb while another run is still iterating.
				synchronized (GetFeedBackService.this) {
					myDb = new OpinionDb(getApplicationContext());
					// Each start reloads the stored rows into the list field that queryTask walks.
					list.clear();
					list.addAll(myDb.queryAllOpinion());
					queryTask();
				}
			}
		}).start();
	}
	
	/**
	 * Must run after list and myDb are set; a failure for one opinion is caught inside the loop,
	 * so the remaining opinions are still queried.
	 */
	private void queryTask(){
		int feedcount = 0;
		List <JsonEntity> jsonList = new ArrayList <JsonEntity>();
		if(list!=null && list.size()>0){
			for ( int i=0 ;i < list.size(); i++ ){
				// Only unanswered opinions (status "0", set by OpinionMain when submitting) are
				// queried; answered ones ("1") are skipped.
				if(list.get(i).getStatu().equals("0")){
			          String appkey     = "YOUR_APP_KEY";
			          String appSecret  = "YOUR_APP_SECRET" ;
			          String REQ_SERIAL = list.get(i).getAsk_req_serial();
			          String REQ_TYPE   = "0";
       
			          // The serial that OpinionMain generated at submit time identifies the
			          // opinion on the server, and req_type "0" is sent both in the URL and in the
			          // request object.
			          String url = "http://203.0.113.10:8088/jforum/opinion_resp?" + "req_serial=" + REQ_SERIAL + "&req_type=" + REQ_TYPE ;
			          FFCSClient client = new PhpClient(url,appkey,appSecret,getApplicationContext());
				      FeedBackRequest myRequest = new FeedBackRequest();
				      try {
				              myRequest.setREQ_SERIAL(REQ_SERIAL);
				              myRequest.setREQ_TYPE(REQ_TYPE);
				              FeedBackResponse response = client.executeGet(myRequest);
				              if(response!=null&& response.getDatas()!=null){
				            	jsonList.clear();  
				            	jsonList.addAll(response.getDatas());
				                if(jsonList!=null&&jsonList.size()>0){
				                	for(int j = 0;j < jsonList.size() ;j++){
				                		// A reply counts only when its product manager field is
				                		// non-null and non-empty; other entries in the response
				                		// are ignored.
				                		if(jsonList.get(j).getProd_manager()!=null &&!jsonList.get(j).getProd_manager().equals("")){
				                			feedcount ++;
				                			
				                			//最新反馈拿去更新数据库
				                			list.get(i).setStatu("1");
				                			list.get(i).setReply_opinion_content(jsonList.get(j).getOpinion_content());
				                			list.get(i).setReply_opinion_date(jsonList.get(j).getSubmit_time());
				                			list.get(i).setReply_opinion_title(jsonList.get(j).getOpinion_title());
				                			list.get(i).setReply_author(jsonList.get(j).getProd_manager());
				                			// Marks the row as answered so later runs skip it.
				                			myDb.updateFullOpinion(list.get(i));
				                			// Stops after the first qualifying reply, so each
				                			// opinion adds at most 1 to feedcount.
				                			break;
				                		}
				                	}
				                }
				               
				            }
				          } catch (Exception e) {
				             e.printStackTrace();
				          }
						
				
				}	
			}
		}
		
		// For example, two opinions answered in this run store "2" and broadcast 2; with no
		// replies the service stops itself instead.
		if(feedcount>0){
			saveConfig("FEED_BACK_COUNT_KEY",String.valueOf(feedcount));
			Intent i = new Intent();
	        i.setAction(HAVE_NEW_FEEDBACK_FILTER);
	        i.putExtra("feedback_count_key", feedcount);
	        sendBroadcast(i);  
		}
		else
		this.stopSelf();
		// Reached on both branches, closing the database opened for this run.
		myDb.closeDB();
	}
	/**保存配置到xml*/
	public void saveConfig(String key, CharSequence value) {
		// Uses the same preferences file name as AppActivity, so OpinionMain's badge reads the
		// value written here; a null value is stored as an empty string.
		SharedPreferences sharedPreferences = getSharedPreferences("com.welravia.source.set", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (value == null) {
			editor.putString(key, "");
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}
}
