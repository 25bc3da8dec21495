/*
 * Handles one incoming deep-link URI. It marks the app as opened from a link, sends the URI's
 * query parameters to Kochava as a "_Deeplink" event, and then routes the link by substring. An
 * appboyurl link passes its parameters, enriched with stored widget data under WUSMO when present,
 * to the page's appBoyCallBack. A kochavaurl link goes to kochavaCallBack, and other links without
 * an a.deeplink.id parameter go to BranchIOAdapter when Branch is enabled. Results are shared
 * through static MainActivity fields, and every web step is skipped while MainActivity has no web
 * view.
 */
package com.torbetia.moneytransferr3app.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.kochava.base.Tracker;
import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.config.Constant;
import com.torbetia.moneytransferr3app.deeplink.adapter.BranchIOAdapter;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 DeepLinkInitializer Class is responsible for reading deep link parameters and sending them to the web side.
 
 It checks whether the deep link is an "appboyurl" or "kochavaurl" link, otherwise hands it to Branch.io.
 For "appboyurl" and "kochavaurl" links it passes the query parameters to the matching js callback.
 */

public class DeepLinkInitializer implements IDeepLinkingInterface {


    /**
     * Must be non-null, because processResponse calls toString on it before any check.
     */
    private Uri deepLinkingUri;
    private WUApplication wuApp;
    private Activity activityContext;
    /**
     * Created only on the Branch path, once per processResponse call.
     */
    private BranchIOAdapter branchIOAdapter;

    public DeepLinkInitializer(Uri deepLinkingUri, WUApplication wuApp, Activity activityContext) {
        this.deepLinkingUri = deepLinkingUri;
        this.wuApp = wuApp;
        this.activityContext = activityContext;
    }

    @Override
    public void processResponse() {
        Log.d("DeepLinkingUri in processResponse: " + deepLinkingUri.toString());
        // Set before any routing, so even a link that matches no branch marks the app as opened
        // from a link.
        wuApp.setOpenedFromLink(true);
        
        //log details to kochava server
        try {
        	// The tracking event is also skipped when no web view exists. The query parameters are
        	// parsed twice, and only the second copy gets the "uri" entry.
        	if(MainActivity.getWebView()!=null){
        		if(AndroidUtil.getQueryParamsFromUri(deepLinkingUri)!=null){
        			JSONObject jsonData = AndroidUtil.getQueryParamsFromUri(deepLinkingUri);
        			jsonData.put("uri", deepLinkingUri);
        			Tracker.sendEvent("_Deeplink", jsonData.toString());
        		}
        	}
        } catch (JSONException e) {
          e.printStackTrace();
        }
        
        if (deepLinkingUri.toString().toLowerCase(Locale.ENGLISH).contains(Constant.DEEP_LINK_APPBOY_ABANDON_CART)) {
            Log.i("DEEP_LINK_APPBOY_ABANDON_CART");
            if(MainActivity.getWebView()!=null){
            	MainActivity.appboyParams = AndroidUtil.getQueryParamsFromUri(deepLinkingUri);
            	if(MainActivity.appboyParams!=null){//add widget data to appboypara JSON, if user has used WUSMO
                    try {
                        // The stored widget string is parsed as JSON, and its keys are renamed:
                        // selectedCountry becomes receiverCountry, selectedCurrency becomes
                        // receiverCurrency, deliveryType becomes payOut and paymentType becomes
                        // payIn. The two amount keys keep their names.
                        if (!TextUtils.isEmpty(wuApp.getWidgetData())) {

                            JSONObject widgetData = new JSONObject(wuApp.getWidgetData());
                            JSONObject widgetJSON = new JSONObject();

                            if(widgetData.has("selectedCountry"))
                                widgetJSON.put("receiverCountry", widgetData.getString("selectedCountry"));
                            if(widgetData.has("sendAmount"))
                                widgetJSON.put("sendAmount", widgetData.getString("sendAmount"));
                            if(widgetData.has("receiveAmount"))
                                widgetJSON.put("receiveAmount", widgetData.getString("receiveAmount"));
                            if(widgetData.has("selectedCurrency"))
                                widgetJSON.put("receiverCurrency", widgetData.getString("selectedCurrency"));
                            if(widgetData.has("deliveryType"))
                                widgetJSON.put("payOut", widgetData.getString("deliveryType"));
                            if(widgetData.has("paymentType"))
                                widgetJSON.put("payIn", widgetData.getString("paymentType"));

                            // Added only after every key is copied, so a malformed widget string
                            // just leaves WUSMO out, and the callback below still runs.
                            MainActivity.appboyParams.put("WUSMO", widgetJSON);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The web view percent-decodes a javascript: URL, so the data keeps its % signs as %25.
                    MainActivity.getWebView().loadUrl("javascript:angular.element(document.body).scope().appBoyCallBack("+MainActivity.appboyParams.toString().replace("%", "%25")+" );");
                    // Set only after the callback has been issued, so it records that the Appboy
                    // flow actually reached the page.
                    MainActivity.appboyFlowCalled=true;
            	}
            }
        }
        else if(deepLinkingUri.toString().toLowerCase(Locale.ENGLISH).contains(Constant.DEEP_LINK_KOCHAVA)){
            Log.i("DEEP_LINK_KOCHAVA");
            if(MainActivity.getWebView()!=null){
            	// Overwrites any earlier Kochava parameters, even with null.
            	MainActivity.kochavaParams = AndroidUtil.getQueryParamsFromUri(deepLinkingUri);
            	if(MainActivity.kochavaParams!=null){
            		MainActivity.getWebView().loadUrl("javascript:angular.element(document.body).scope().kochavaCallBack("+MainActivity.kochavaParams.toString().replace("%", "%25")+" );");
            		MainActivity.kochavaFlowCalled=true;
            	}
            }
        }
        else if(deepLinkingUri.getQueryParameter(Constant.DEEP_LINK_BRANCH_IO) == null){

            if(wuApp.isBranchIoEnabled()){
            	if(MainActivity.getWebView()!=null){
            		Log.d("isBranchIoEnabled");
            		branchIOAdapter = new BranchIOAdapter(deepLinkingUri, wuApp, activityContext);
            		branchIOAdapter.processResponse();
            	}
            }
        }
       
    }
}
