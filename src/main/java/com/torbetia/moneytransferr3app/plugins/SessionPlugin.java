package com.torbetia.moneytransferr3app.plugins;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.asynctasks.CreateSessionAsyncTask;
import com.torbetia.moneytransferr3app.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the PS session to the page. "createSession" starts a new session and answers when it
 * arrives; "getSession" answers at once when a session call has finished, otherwise it keeps the
 * callback, starts a session (unless one it started is running) and is answered through
 * sessionCompletion().
 */
public class SessionPlugin extends CordovaPlugin {
    private static final String CREATE_SESSION = "createSession";
    private static final String GET_SESSION = "getSession";

    public static String VISITOR_ID = "";
    public static String SESSION_ID = "";
    public static String ENCRY_SESSION_ID = "";
    public static String DATA_CENTER = "";
    public static String EV_URL = "";
    // SESSION_FLAG: 0 = not yet, 1 = session created, 2 = session failed
    public static int SESSION_FLAG = 0;
    public static boolean SESSION_CALLED = false;

    private static final List<CallbackContext> waitingCallbacks = new ArrayList<CallbackContext>();

    public static JSONObject getSessionParameters() {
        JSONObject params = new JSONObject();
        try {
            params.put("visitorId", VISITOR_ID);
            params.put("sessionId", SESSION_ID);
            params.put("encryptedSessionId", ENCRY_SESSION_ID);
            params.put("dataCenter", DATA_CENTER);
            params.put("evUrl", EV_URL);
            params.put("sessionFlag", SESSION_FLAG);
            params.put("sessionCalled", SESSION_CALLED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void sessionCompletion() {
        Log.i("sessionCompletion flag : " + SESSION_FLAG);
        for (CallbackContext callbackContext : waitingCallbacks) {
            callbackContext.success(getSessionParameters());
        }
        waitingCallbacks.clear();
    }

    private void startSession(CallbackContext callbackContext) {
        SESSION_CALLED = false;
        SESSION_FLAG = 0;
        new CreateSessionAsyncTask(cordova.getActivity(), callbackContext)
                .execute(WUApplication.getInstance(cordova.getActivity()).getPsUrl());
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i("SessionPlugin action : " + action);
        if (CREATE_SESSION.equals(action)) {
            startSession(callbackContext);
            return true;
        }

        if (GET_SESSION.equals(action)) {
            if (SESSION_CALLED) {
                callbackContext.success(getSessionParameters());
            } else {
                boolean sessionRunning = !waitingCallbacks.isEmpty();
                waitingCallbacks.add(callbackContext);
                if (!sessionRunning) {
                    startSession(null);
                }
            }
            return true;
        }

        callbackContext.error("Invalid action");

        return false;
    }
}
