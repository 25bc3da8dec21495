/*
 * Renders a home-screen widget on each update. One RemoteViews carries text built from the JSON
 * string held by WUApplication plus a tap target, and it is pushed to every widget id. The tap
 * opens MainActivity with isTriggeredFromWidget true and widgetFlow "sendmoney".
 */
package com.wu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 Home-screen widget: shows the send-money data the page saved (setDataForWidget); a tap opens
 MainActivity on the send-money flow.
 */
public class FxWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fx_widget);
        views.setTextViewText(R.id.widget_text, getWidgetText(context));
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isTriggeredFromWidget", true);
        intent.putExtra("widgetFlow", "sendmoney");
        // With request code 0 and FLAG_UPDATE_CURRENT, each update reuses one PendingIntent and
        // refreshes its extras. Newer Android versions require an explicit mutability flag such as
        // FLAG_IMMUTABLE.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private String getWidgetText(Context context) {
        String data = WUApplication.getInstance(context).getWidgetData();
        // With no saved data, null or empty, the widget shows just the app name.
        if (TextUtils.isEmpty(data)) {
            return context.getString(R.string.app_name);
        }
        try {
            JSONObject widgetData = new JSONObject(data);
            // optString yields "" for missing keys, so absent fields leave gaps instead of
            // throwing. For example, sendAmount 100, receiveAmount 92, selectedCurrency EUR and
            // selectedCountry FR with no delivery or payment type give "100 → 92 EUR (FR)" and
            // then " / " on the second line.
            return widgetData.optString("sendAmount") + " \u2192 " + widgetData.optString("receiveAmount") + " "
                    + widgetData.optString("selectedCurrency") + " (" + widgetData.optString("selectedCountry") + ")\n"
                    + widgetData.optString("deliveryType") + " / " + widgetData.optString("paymentType");
        } catch (JSONException e) {
            // A string that is not a JSON object falls back to the app name.
            return context.getString(R.string.app_name);
        }
    }
}
