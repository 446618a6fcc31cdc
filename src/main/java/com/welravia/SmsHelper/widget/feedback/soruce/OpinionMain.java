/*
 * Screen where the user writes and submits feedback. On create it reads an optional client type
 * from the intent extras and shows the count of new replies saved by GetFeedBackService. It also
 * starts that service to poll for replies. Submitting builds a RequestFkEntity and a matching
 * local OpinionEntity with the same serial, then runs OpinionTask with service type 12. When
 * updateViews reports success, the local row is inserted, polling is restarted and the
 * confirmation screen opens. On failure the user sees a toast, or a dialog when no network is
 * available.
 */
package com.welravia.SmsHelper.widget.feedback.soruce;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.feedback.database.OpinionDb;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;
import com.welravia.SmsHelper.widget.feedback.entity.RequestFkEntity;
import com.welravia.SmsHelper.widget.feedback.services.GetFeedBackService;
import com.welravia.SmsHelper.widget.feedback.task.AsyncUpdate;
import com.welravia.SmsHelper.widget.feedback.task.OpinionTask;
import com.welravia.android.api.net.NetworkHttpManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述： 反馈界面
 */
public class OpinionMain extends AppActivity  implements View.OnClickListener,AsyncUpdate {
    
	private Button btn_sure;
	private Button btn_top_index;
	private Button btn_wdfk;
	private OpinionTask opinionTask;
	private EditText content_edt;

	/**
	 * Parallel arrays from resources; the entry at OPINION_TYPE gives the key sent to the server
	 * and the value stored locally.
	 */
	private String []opinion_key;
	private String []opinion_value;
	/**
	 * Index into opinion_key and opinion_value; no shown code changes it, so entry 0 is always
	 * used.
	 */
	private int OPINION_TYPE=0;
	private OpinionDb opinionDb;
	/**
	 * Filled by setRequestContent and saved by updateViews only after a successful submit, so it
	 * holds the last submitted opinion.
	 */
	private OpinionEntity myEntity = new OpinionEntity(); 
	private TextView feedback_count_tv;
	private LinearLayout feedback_count_layout;
	
	public static final String CLIENT_TYPE_KEY       = "CLIENT_TYPE_KEY";
    /**
     * Used when the starting intent carries no CLIENT_TYPE_KEY extra; it also forms the start of
     * each request serial.
     */
    private String client_type = "020";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_main);
		Intent newintent = this.getIntent();
		if(newintent!=null){
			Bundle b = newintent.getExtras() ;
			if(b!=null){
				 if(b.containsKey(CLIENT_TYPE_KEY)){
					 client_type =  b.getString(CLIENT_TYPE_KEY);
				 }
			}
		}
		opinion_key = this.getResources().getStringArray(R.array.opinion_type_key);
	    opinion_value =this.getResources().getStringArray(R.array.opinion_type_value);
	    opinionDb = new OpinionDb(OpinionMain.this);
	    findViews();
	    setViews();
		setListeners();
		// Each visit starts a poll for replies to earlier opinions.
		startService(new Intent(this, GetFeedBackService.class));
	}
	
	public void findViews() {
		btn_sure =(Button)findViewById(R.id.btn_fk_submit);
		content_edt= (EditText)findViewById(R.id.content_edt);
		btn_top_index= (Button)findViewById(R.id.btn_top_index);
		btn_wdfk =(Button)findViewById(R.id.btn_wdfk);
		
		feedback_count_layout =(LinearLayout)findViewById(R.id.feedback_count_layout);
		feedback_count_tv =(TextView)findViewById(R.id.feedback_count_tv);
	}
	
	public void setListeners() {
		btn_sure.setOnClickListener(this);
		btn_top_index.setOnClickListener(this);
		btn_wdfk.setOnClickListener(this);
	}
	public void setViews() {
		String feedBack_count = getConfigValue("FEED_BACK_COUNT_KEY");
		// The badge stays hidden when the count is missing, empty or "0" (the value stored when
		// the user opens their opinion list).
		if(feedBack_count!=null && !feedBack_count.equals("") && !feedBack_count.equals("0")){
			feedback_count_layout.setVisibility(View.VISIBLE);
			feedback_count_tv.setVisibility(View.VISIBLE);
			feedback_count_tv.setText(feedBack_count);
		}
	}
	
	public void onClick(View v) {
		if(v.equals(btn_sure)){
			// Text made only of whitespace counts as empty, so nothing is sent.
			if(content_edt.getText().toString().trim().equals("")){
				new AlertDialog.Builder(this).setTitle("提醒").setMessage("请输入您的反馈信息！").
				setPositiveButton("确定",null).show();
			}
			else {
				// Service type 12 is the value updateViews checks for this task's result.
				opinionTask  = new OpinionTask(this,this,12);
				opinionTask.setShowProgressDialog(true);
				opinionTask.execute(setRequestContent());
			}
			
		}
		else if(v.equals(btn_top_index)){
		    this.finish();
		}
		else if(v.equals(btn_wdfk)){
			if(feedback_count_layout!=null){
				feedback_count_layout.setVisibility(View.INVISIBLE);
				// Clears the stored count so the badge stays hidden until the service finds new
				// replies.
				saveConfig("FEED_BACK_COUNT_KEY","0");
			}
			
			startActivity(new Intent(OpinionMain.this,LocalOpinion.class));
		}
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	private RequestFkEntity setRequestContent (){
		String nowDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String timespin = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The serial is the client type, a 14-digit timestamp and a 4-character random code; with
		// the default "020" that gives 3 + 14 + 4 = 21 characters.
		String req_serial =client_type +timespin + this.getRadomCode();
		
		String content = content_edt.getText().toString();
		// The local row stores the display value, while the request gets the key at the same
		// index.
		String opinionStr = opinion_value[OPINION_TYPE];
		RequestFkEntity entity = new RequestFkEntity();
		entity.setREQ_TYPE("0");
		entity.setCLIENT_TYPE(client_type);
		entity.setEXT_FIELD("");
		entity.setOPINION_CONTENT(content);
		entity.setOPINION_TITLE("");
		entity.setOPINION_TYPE(opinion_key[OPINION_TYPE]);
		entity.setSUBMIT_TIME(nowDt);
		entity.setREQ_SERIAL(req_serial);
		
		myEntity.setAsk_opinion_content(content);
		myEntity.setAsk_req_serial(req_serial);
		myEntity.setAsk_opinion_title("");
		myEntity.setAsk_opinion_date(nowDt);
		myEntity.setAsk_req_type(opinionStr);
		myEntity.setStatu("0");//代表未反馈
		return entity ;
	}
	public void reData() {
		
	}
	public void updateViews(int serivceType, int resultCode) {
		if(serivceType == 12){
		    // A result code of 1 means success; the local row is written only then, so a failed
		    // submit leaves no unanswered entry to poll.
		    if(resultCode==1){
				opinionDb.insertFullOpinion(myEntity);
				// Restarted so that the new opinion, now in the database with status "0", is
				// included in the next poll.
				startService(new Intent(this, GetFeedBackService.class));
				content_edt.setText("");
				startActivity(new Intent(OpinionMain.this,FeedBackActivity.class));
			}
			else {
				// Distinguishes a server failure, shown as a toast, from having no connection,
				// shown as NotNetDialog.
				if(NetworkHttpManager.isNetworkAvailable(this)){
					Toast.makeText(this, "提交失败,请重新提交!", Toast.LENGTH_LONG).show();
				}
				else {
					NotNetDialog dialog = new NotNetDialog(this);
					dialog.show();
				}
			}
		}
	}
	/**
	 * Joins the digits of four Math.random values with the dot removed and keeps the first four
	 * characters; for example 0.4821... becomes "04821...", giving "0482". Since each value is
	 * below 1, the code usually starts with "0".
	 */
	public String getRadomCode(){
		String reString = "";
		for(int j = 0 ; j < 4 ; j++){
			double d =  Math.random();
			String ss = String.valueOf(d).replace(".", "");
			reString = reString + ss ;
		}
		if(reString.length()>4){
			reString = reString.substring(0, 4);
		}
		return reString;
	}
	
	protected void onDestroy() {
		// Closes the database opened in onCreate, which updateViews uses to insert submitted
		// opinions.
		opinionDb.closeDB();
		super.onDestroy();
	}

}
