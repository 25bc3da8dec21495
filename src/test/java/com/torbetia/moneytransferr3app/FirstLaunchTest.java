/*
 * Drives the first-run locale dialog of a fresh launch under Robolectric. It checks the country
 * list, picks the second country and then its second language, and confirms the choice. It then
 * checks that the country and language were stored and that the web view loaded the language's
 * index page from the app's private "root" directory, with the first-launch flag set. It also
 * checks that the page file exists on disk and that the ps server recorded an InitializeApp
 * request.
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.model.LocaleCountryModel;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends AppTestSupport {

    @Test
    public void firstLaunchChoosesLocaleThenLoadsThePageInThatLanguage() throws Exception {
        MainActivity activity = launch(launcherIntent()).get();
        WUApplication wuApp = WUApplication.getInstance(activity);
        // The host name is set right after launch, before any Next tap can start the asset copy or
        // the InitializeApp call.
        wuApp.setHostName("local");

        Dialog localeDialog = ShadowDialog.getLatestDialog();
        ListView countries = localeDialog.findViewById(R.id.listViewCountry);
        // The click at position 1 below depends on this order: two countries, with Belgium second.
        assertEquals(2, countries.getAdapter().getCount());
        assertEquals("Belgium", ((LocaleCountryModel) countries.getAdapter().getItem(1)).getCountryName());
        assertEquals(activity.getString(R.string.locale_country_title),
                ((TextView) localeDialog.findViewById(R.id.textViewLocaleTitle)).getText().toString());

        // Position 1 is Belgium, which has two languages, so Next switches the same dialog to its
        // language list rather than closing it.
        countries.performItemClick(null, 1, 1);
        localeDialog.findViewById(R.id.buttonLocaleNext).performClick();
        ListView languages = localeDialog.findViewById(R.id.listViewLanguage);
        assertEquals(2, languages.getAdapter().getCount());
        languages.performItemClick(null, 1, 1);
        waitFor(wuApp::didAssetWidgetsHasBeenCopied);
        localeDialog.findViewById(R.id.buttonLocaleNext).performClick();

        // Country position 1 and language position 1 give the codes BE and nl_BE.
        assertEquals("BE", wuApp.getUserCountry());
        assertEquals("nl_BE", wuApp.getUserLanguage());
        waitFor(() -> loadedUrl() != null);
        File root = activity.getDir("root", Context.MODE_PRIVATE);
        assertEquals("file:///" + root.getAbsolutePath() + "/www/index_nl_BE.html"
                + MainActivity.getQueryParamsString(activity).replace("firstLaunch=false", "firstLaunch=true"),
                loadedUrl());
        assertTrue(new File(root, "www/index_nl_BE.html").exists());
        assertTrue(ps.requests().stream().anyMatch(r -> r[1].endsWith("/InitializeApp")));
    }
}
