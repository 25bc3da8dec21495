/*
 * Requests a new session on a background thread, then parses the JSON reply on the main thread and
 * publishes the outcome through static fields of SessionPlugin. doInBackground appends the
 * foundation or the standard session path to the base URL in params[0] and POSTs a body built from
 * the context. onPostExecute maps the reply into SESSION_ID, ENCRY_SESSION_ID, DATA_CENTER, EV_URL
 * and SESSION_FLAG. In every case it then sets SESSION_CALLED and either reports to the Cordova
 * callback or calls SessionPlugin.sessionCompletion.
 */
package com.torbetia.moneytransferr3app.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.config.Constant;
import com.torbetia.moneytransferr3app.plugins.SessionPlugin;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSessionAsyncTask extends AsyncTask<String, Integer, String> {
    private String TAG = "CreateSessionAsyncTask";
    private Context context;
    private CallbackContext callbackContext;
    /**
     * Set only when the reply carries security.session.id; it is also stored in the application
     * and in SessionPlugin.SESSION_ID.
     */
    private String sessionId;
    private WUApplication wuApp;

    public CreateSessionAsyncTask(Context context, CallbackContext callbackContext) {
        this.context = context;
        this.callbackContext = callbackContext;
        wuApp = WUApplication.getInstance(context);
    }

    // SESSION_FLAG: 1 = session created, 2 = session failed
    private void mapCreateSessionResponse(JSONObject sessionResponse) throws JSONException {
        // The flag is set to 2 first and raised to 1 only if security.session.id exists. For
        // example, {"security":{"session":{"id":"x"}}} gives flag 1, SESSION_ID "x" and EV_URL "",
        // while ENCRY_SESSION_ID and DATA_CENTER keep their earlier values.
        if (sessionResponse.has("security")) {
            JSONObject security = sessionResponse.getJSONObject("security");
            SessionPlugin.SESSION_FLAG = 2;
            if (security.has("session")) {
                JSONObject session = security.getJSONObject("session");
                if (session.has("id")) {
                    sessionId = session.getString("id");
                    wuApp.setSession(sessionId);
                    SessionPlugin.SESSION_ID = sessionId;
                    SessionPlugin.SESSION_FLAG = 1;

                    // When both spellings are present, the camelCase key wins over the snake_case
                    // one.
                    if (session.has("encryptedSessionId")) {
                        SessionPlugin.ENCRY_SESSION_ID = (session.has("encryptedSessionId"))
                                ? session.optString("encryptedSessionId") : "";
                    } else if (session.has("encrypted_session_id")) {
                        SessionPlugin.ENCRY_SESSION_ID = (session.has("encrypted_session_id"))
                                ? session.optString("encrypted_session_id") : "";
                    }
                }
            }
            if (security.has("dataCenter")) {
                SessionPlugin.DATA_CENTER = security.getString("dataCenter");
            } else if (security.has("data_center")) {
                SessionPlugin.DATA_CENTER = security.getString("data_center");
            }
            // Read from the top level of the reply, not from security, and reset to "" when
            // absent.
            SessionPlugin.EV_URL = (sessionResponse.has("ev_url")) ? sessionResponse.optString("ev_url") : "";

        } else {
            SessionPlugin.SESSION_FLAG = 2;
        }
    }


    @Override
    protected String doInBackground(String... params) {
        String result;
        // Both branches differ only in the path appended to params[0], so callers must pass the
        // base URL as the first argument.
        if (AndroidUtil.isFoundationEnabled(context)) {
            Log.i("doInBackground create URL ------------------------------ CREATE_SESSION_URL_FOUNDATION" + params[0] + Constant.CREATE_SESSION_URL_FOUNDATION);
            result = AndroidUtil.doRequest(params[0] + Constant.CREATE_SESSION_URL_FOUNDATION, AndroidUtil.getCreateSessionPostBody(context), AndroidUtil.METHOD_POST, context);
        } else {
            Log.i("doInBackground create URL ------------------------------ CREATE_SESSION_URL PS" + params[0] + Constant.CREATE_SESSION_URL);
            result = AndroidUtil.doRequest(params[0] + Constant.CREATE_SESSION_URL, AndroidUtil.getCreateSessionPostBody(context), AndroidUtil.METHOD_POST, context);
        }
        // May be null; onPostExecute treats a null result as a failed session.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("onPostExecute result : " + result + " ----request");
        Log.i("doInBackground create URL ------------------------------ result " + result);
        try {
            // A null result or malformed JSON both end with SESSION_FLAG 2.
            if (result != null) {
                mapCreateSessionResponse(new JSONObject(result));
            } else {
                SessionPlugin.SESSION_FLAG = 2;
            }
        } catch (JSONException e) {
            SessionPlugin.SESSION_FLAG = 2;
            e.printStackTrace();
        } finally {
            // Runs in finally so completion is signalled even when parsing throws.
            SessionPlugin.SESSION_CALLED = true;
            if (callbackContext == null) {
                SessionPlugin.sessionCompletion();
            } else {
                // success is called even when SESSION_FLAG is 2; the flag travels inside the
                // returned parameters.
                callbackContext.success(SessionPlugin.getSessionParameters());
            }
        }
    }
}
