/*
 * Polls the server for replies to locally stored opinions. The constructor opens OpinionDb and
 * loads every stored opinion. The background method then sends one GET request for each opinion
 * whose status is "0". The first returned record with a non-empty product manager is copied into
 * that opinion as its reply, its status is set to "1", and its database row is updated. The
 * database is closed after the loop. getList returns the same entity objects, so callers see the
 * updated replies.
 */
package com.welravia.SmsHelper.widget.feedback.task;

import android.content.Context;

import com.welravia.SmsHelper.widget.feedback.database.OpinionDb;
import com.welravia.SmsHelper.widget.feedback.entity.JsonEntity;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;
import com.welravia.SmsHelper.widget.feedback.request.FeedBackRequest;
import com.welravia.SmsHelper.widget.feedback.response.FeedBackResponse;
import com.welravia.android.api.FFCSClient;
import com.welravia.android.api.PhpClient;

import java.util.ArrayList;
import java.util.List;

public class QueryGetFeedBackTask extends AbsCommonTask {

    /**
     * Replaced in the constructor by the database query result. It may be null, which the loop
     * guards against.
     */
    private List<OpinionEntity> list = new ArrayList<OpinionEntity>();
    private OpinionDb myDb;


    public QueryGetFeedBackTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
        super(asyncUpdate, mContext, asyncUpdateType);
        myDb = new OpinionDb(mContext);
        // Read once at construction, so opinions stored after this point are not polled by this
        // instance.
        list = myDb.queryAllOpinion();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        List<JsonEntity> jsonList = new ArrayList<JsonEntity>();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Only status "0" entries are queried; entries already marked "1" are skipped.
                if (list.get(i).getStatu().equals("0")) {
                    String appkey = "YOUR_APP_KEY";
                    String appSecret = "YOUR_APP_SECRET";
                    String REQ_SERIAL = list.get(i).getAsk_req_serial();
                    String REQ_TYPE = "0";
                    // The serial and type go into the query string without encoding, and a new
                    // client is built for each opinion.
                    String url = "http://203.0.113.10:8088/jforum/opinion_resp?req_serial=" + REQ_SERIAL + "&req_type=" + REQ_TYPE;
                    FFCSClient client = new PhpClient(url, appkey, appSecret, mContext);
                    FeedBackRequest req = new FeedBackRequest();
                    try {
                        req.setREQ_SERIAL(REQ_SERIAL);
                        req.setREQ_TYPE(REQ_TYPE);
                        FeedBackResponse response = client.executeGet(req);
                        if (response != null && response.getDatas() != null) {
                            // Cleared for each opinion so replies from an earlier opinion never
                            // carry over into this one.
                            jsonList.clear();
                            jsonList.addAll(response.getDatas());
                            if (jsonList != null && jsonList.size() > 0) {
                                //存在即为回复了
                                for (int j = 0; j < jsonList.size(); j++) {
                                    if (jsonList.get(j).getProd_manager() != null && !jsonList.get(j).getProd_manager().equals("")) {
                                        list.get(i).setStatu("1");
                                        list.get(i).setReply_opinion_content(jsonList.get(j).getOpinion_content());
                                        list.get(i).setReply_opinion_date(jsonList.get(j).getSubmit_time());
                                        list.get(i).setReply_opinion_title(jsonList.get(j).getOpinion_title());
                                        list.get(i).setReply_author(jsonList.get(j).getProd_manager());
                                        myDb.updateFullOpinion(list.get(i));
                                        // Only the first qualifying record is kept; later records
                                        // for the same opinion are ignored.
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure for one opinion is logged and the loop moves on. The task
                        // still returns SUCCESS at the end.
                        e.printStackTrace();
                    }
                }

            }
        }
        myDb.closeDB();
        return AsyncUpdate.SUCCESS;
    }

    public List<OpinionEntity> getList() {
        return list;
    }

    public void setList(List<OpinionEntity> list) {
        this.list = list;
    }
}
