package com.torbetia.moneytransferr3app.deeplink.adapter;

import android.app.Activity;
import android.net.Uri;

import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.deeplink.IDeepLinkingInterface;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/*
 Starts a Branch session for the link and hands its parameters to the page. When Branch answers
 with an error or with no link parameters (no server reachable), the link's own query is used.
 */
public class BranchIOAdapter implements IDeepLinkingInterface {
    private Uri deepLinkingUri;
    private WUApplication wuApp;
    private Activity activityContext;

    public BranchIOAdapter(Uri deepLinkingUri, WUApplication wuApp, Activity activityContext) {
        this.deepLinkingUri = deepLinkingUri;
        this.wuApp = wuApp;
        this.activityContext = activityContext;
    }

    @Override
    public void processResponse() {
        Branch.sessionBuilder(activityContext).withCallback(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                JSONObject params = referringParams;
                if (error != null || params == null || !params.optBoolean("+clicked_branch_link")) {
                    Log.i("Branch: " + (error != null ? error.getMessage() : "no link parameters") + ", using the link's query");
                    params = AndroidUtil.getQueryParamsFromUri(deepLinkingUri);
                }
                if (params == null) {
                    return;
                }
                MainActivity.branchioParams = params;
                MainActivity.branchFlowCalled = true;
                wuApp.setLinkFlow(params.optString("src", params.optString("flow")));
                wuApp.setLinkToken(params.optString("token"));
                MainActivity.afterBranchioCallback();
            }
        }).withData(deepLinkingUri).init();
    }
}
