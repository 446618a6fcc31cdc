/*
 * Submits one feedback opinion. The fields of a request entity are copied into an OpinionRequest,
 * which is sent through the client inherited from AbsCommonTask. The reply is then mapped to an
 * AsyncUpdate result code.
 */
package com.welravia.SmsHelper.widget.feedback.task;

import android.content.Context;

import com.welravia.SmsHelper.widget.feedback.entity.RequestFkEntity;
import com.welravia.SmsHelper.widget.feedback.request.OpinionRequest;
import com.welravia.SmsHelper.widget.feedback.response.OpinionResponse;

public class OpinionTask extends AbsCommonTask {

    public OpinionTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
        super(asyncUpdate, mContext, asyncUpdateType);

    }

    @Override
    protected Integer doInBackground(Object... params) {
        // The first parameter must be a RequestFkEntity; when it is null, an empty request is
        // still sent.
        RequestFkEntity entity = (RequestFkEntity) params[0];
        OpinionRequest req = new OpinionRequest();
        try {
            if (entity != null) {
                req.setCLIENT_TYPE(entity.getCLIENT_TYPE());
                req.setEXT_FIELD(entity.getEXT_FIELD());
                req.setOPINION_CONTENT(entity.getOPINION_CONTENT());
                req.setOPINION_TITLE(entity.getOPINION_TITLE());
                req.setOPINION_TYPE(entity.getOPINION_TYPE());
                req.setREQ_SERIAL(entity.getREQ_SERIAL());
                req.setREQ_TYPE(entity.getREQ_TYPE());
                req.setSUBMIT_TIME(entity.getSUBMIT_TIME());
            }
            OpinionResponse response = client.execute(req);
            // Only a response code of exactly "0" counts as success. A null response, a null code
            // or any other code falls through to FAIL.
            if (response != null && response.getResp_code() != null && response.getResp_code().equals("0")) {
                return AsyncUpdate.SUCCESS;
            }
        } catch (Exception e) {
            // An exception while sending is logged and also reported as FAIL.
            e.printStackTrace();
            return AsyncUpdate.FAIL;
        }
        return AsyncUpdate.FAIL;
    }
}
