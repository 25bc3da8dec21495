/*
 * Runs the launcher path once with native graphics so real pixels are drawn. It prints the locale
 * dialog's title and countries, saves the dialog as a PNG, then taps Next until the dialog closes
 * and prints the URL the web view loaded.
 */
package com.torbetia.moneytransferr3app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.model.LocaleCountryModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does (README: "Start the app"), prints what the screen shows and
 * saves a screenshot of the first screen as target/launch.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        MainActivity activity = launch(launcherIntent()).get();
        // The host name is set before any Next tap, so the later InitializeApp call already has
        // it.
        WUApplication.getInstance(activity).setHostName("local");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = dialog.findViewById(R.id.listViewCountry);
        System.out.println("Screen: " + ((TextView) dialog.findViewById(R.id.textViewLocaleTitle)).getText());
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            System.out.println("  country: " + ((LocaleCountryModel) countries.getAdapter().getItem(i)).getCountryName());
        }
        // The screenshot is taken before any tap, so it shows the country list as first displayed.
        screenshot(dialog.getWindow().getDecorView(), "target/launch.png");
        // Next is tapped only once the asset copy is done, so the page that loads after the dialog
        // closes is already on disk.
        waitFor(() -> WUApplication.getInstance(activity).didAssetWidgetsHasBeenCopied());
        View next = dialog.findViewById(R.id.buttonLocaleNext);
        // Each pass prints the Next button's current label and taps it, one step per tap. The loop
        // ends only when the dialog closes, so every step must accept Next without a manual pick.
        while (dialog.isShowing()) {
            System.out.println("Tap: " + ((TextView) dialog.findViewById(R.id.textViewLocaleNext)).getText());
            next.performClick();
        }
        waitFor(() -> loadedUrl() != null);
        System.out.println("Web view loaded: " + loadedUrl());
    }

    /**
     * Measures and lays out the view at a fixed 480x800 with EXACTLY specs, so the image does not
     * depend on the emulated screen. It then draws into a same-sized ARGB_8888 bitmap and writes
     * it as PNG; the quality value 100 is ignored for lossless PNG.
     */
    private static void screenshot(View view, String file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The view has no size until layout runs, so drawing without this step would produce an
        // empty bitmap.
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. The target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
