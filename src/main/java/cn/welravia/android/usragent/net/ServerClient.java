/*
 * Sends JSON payloads to remote HTTP endpoints as a single url-encoded form field and returns the
 * raw response body. Most public senders wrap postForm in an HttpTask, an AsyncTask that posts off
 * the main thread and passes the body, or null on failure, to a ResultCallback. sendBehaviorPulse
 * instead posts on the caller's thread and reports only whether a reply parsed. Online-pulse
 * requests are bracketed by StatusTracker.onPulseSent when queued and onPulseFinished when
 * postForm ends.
 */
package cn.welravia.android.usragent.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import cn.welravia.android.usragent.status.StatusTracker;
import com.welravia.SmsHelper.util.net.ServerAddress;

/**
 * 服务通迅
 */
public final class ServerClient {
    private final Context context;

    public ServerClient(Context context) {
        this.context = context;
    }

    /**
     * Returning true only means the task was queued; the server's reply, or null, reaches callback
     * later on the main thread.
     */
    public final boolean sendOnlinePulse(String jsonRequest, ResultCallback callback) {
        try {
            HttpTask onlineTask = new HttpTask(context, "",
                    "http://stats.example:9010/tss/api/terminfo/onlinepulse.do", callback);
            // Must be set before execute, because onPreExecute reads it to decide whether to show
            // a progress dialog.
            onlineTask.silent = true;
            onlineTask.execute(new String[]{"onlinePulseRequest", jsonRequest});
            // Called once the task is queued; postForm makes the matching onPulseFinished call
            // when the request ends.
            StatusTracker.onPulseSent();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean sendMotionPulse(String jsonRequest, ResultCallback callback) {
        try {
            HttpTask motionTask = new HttpTask(context, "",
                    "http://stats.example:9010/tss/api/terminfo/motionpulse.do", callback);
            motionTask.silent = true;
            motionTask.execute(new String[]{"motionPulseRequest", jsonRequest});
            Logger.info("motionReport execute start over!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Blocks the calling thread for up to postForm's connect and read timeouts.
     */
    public final boolean sendBehaviorPulse(String jsonRequest) {
        boolean success = false;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("behaviorPulseRequest", jsonRequest));
            String result = postForm("http://stats.example:9010/tss/api/terminfo/behaviorpulse.do",
                    params);
            if (result != null) {
                // Only the presence of a "replycode" key counts: {"replycode":"1"} gives true,
                // while a body that is not JSON or lacks the key throws and leaves false.
                new JSONObject(result).getString("replycode");
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same queue-and-callback contract as sendOnlinePulse, but without pulse tracking.
     */
    public final boolean checkUpdate(String jsonRequest, ResultCallback callback) {
        try {
            HttpTask onlineTask = new HttpTask(context, "",
                    "http://stats.example:9010/tss/api/termupdate/chkupdate4android.do",
                    callback);
            onlineTask.silent = true;
            onlineTask.execute(new String[]{"checkUpdate2Request", jsonRequest});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the body of a 200 response and null for any other status or for an exception. Each
     * call builds its own client with a 10 s connect timeout and a 20 s read timeout, and it
     * follows redirects.
     */
    private String postForm(String url, List<NameValuePair> params) {
        HttpClient httpclient = null;
        try {
            HttpPost httpPost = new HttpPost(ServerAddress.resolve(url));
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            HttpClientParams.setRedirecting(httpParams, true);
            HttpProtocolParams.setUserAgent(httpParams, "CDMA+WLAN");
            httpclient = new DefaultHttpClient(httpParams);

            // The whole parameter list goes into the request body, url-encoded as UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpclient.execute(httpPost);

            Logger.info("Communication",
                    "httpResponse: " + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                Logger.info("Communication", "httpResponse[OK]: " + strResult);
                // Pulse completion is signalled on the success, non-200 and exception paths alike,
                // so it is recorded however the request ends.
                if (url.contains("onlinepulse")) {
                    StatusTracker.onPulseFinished();
                }
                return strResult;
            }
            String errorMessage = "httpResponse[NG]:"
                    + httpResponse.getStatusLine().getStatusCode();
            if (url.contains("onlinepulse")) {
                StatusTracker.onPulseFinished();
            }
            Logger.warn("Communication", "httpResponse[NG]:" + errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (url.contains("onlinepulse")) {
                StatusTracker.onPulseFinished();
            }
            Logger.error("Communication", "runHttpPost Exception: " + e.toString());
        } finally {
            if (httpclient != null) {
                // The client is created per call, so its connection manager is shut down here to
                // release the connection.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    public interface ResultCallback {
        /**
         * Receives the response body, or null when the request failed or got a non-200 status.
         */
        void excute(String str);
    }

    /**
     * Expects exactly two string parameters, a form field name and its value, and posts them as
     * one field through the enclosing ServerClient.
     */
    final class HttpTask extends AsyncTask {
        private Context context;
        private String message;
        private String url;
        private boolean silent = false;
        private ResultCallback callback;
        private ProgressDialog progressDialog;
        private String result = "";
        private ServerClient client;

        public HttpTask(Context context, String msg, String url, ResultCallback callback) {
            super();
            this.client = ServerClient.this;
            this.context = context;
            this.message = msg;
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!this.silent) {
                // Only for non-silent tasks; cancelling the dialog cancels the task with
                // interruption.
                this.progressDialog = new ProgressDialog(this.context, 0);
                this.progressDialog.setTitle("通讯中");
                this.progressDialog.setCanceledOnTouchOutside(false);
                final HttpTask task = this;
                this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                    }
                });
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.message);
                this.progressDialog.show();
            }
        }

        @Override
        protected final Object doInBackground(Object... params) {
            Logger.debug("Communication", "doInBackground. " + Thread.currentThread().getId() + ":"
                    + Thread.currentThread().getName());
            String paramsKey = (String) params[0];
            String paramsValue = (String) params[1];
            Logger.info("Communication", "paramsKey:" + paramsKey);
            Logger.info("Communication", "paramsValue:" + paramsValue);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair(paramsKey, paramsValue));
            // Runs on the background thread; the body is also kept in the result field.
            this.result = client.postForm(this.url, nvps);
            return this.result;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            String response = (String) obj;
            super.onPostExecute(response);
            // Runs on the main thread after doInBackground; the callback runs before any dialog is
            // dismissed.
            this.callback.excute(response);
            if (!this.silent) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Same contract as the other async senders, but it targets a separate configuration server.
     */
    public final boolean fetchOnlineParams(String jsonRequest, ResultCallback callback) {
        try {
            HttpTask onlineTask = new HttpTask(context, "",
                    "http://config.example:10000/component/api/component/onlineparam/getonlineparam.do",
                    callback);
            onlineTask.silent = true;
            onlineTask.execute(new String[]{"onlineParamRequest", jsonRequest});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
