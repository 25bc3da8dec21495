package com.torbetia.moneytransferr3app.sync;

import android.content.Context;

import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the asset-sync files into www/_sync_temp and moves them into www afterwards.
 */
public class DownloadFileController {
    private MainActivity activity;
    private File wwwFolder;
    private File tempFolder;

    public DownloadFileController(MainActivity activity) {
        this.activity = activity;
        wwwFolder = new File(activity.getDir("root", Context.MODE_PRIVATE), "www");
        tempFolder = new File(wwwFolder, "_sync_temp");
    }

    private static String getFileName(String fileUrl) throws IOException {
        String path = new URL(fileUrl).getPath();
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Saves the file at url as folder/<file name of the url>, reporting the percent written when
     * the server gives a length. True only for HTTP 200 with every byte written.
     */
    public boolean downloadFile(String url, File folder) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("downloadFile " + url + " failed with " + connection.getResponseCode());
                return false;
            }
            long length = connection.getContentLength();
            long written = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(folder, getFileName(url)));
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    if (length > 0) {
                        int percent = (int) (written * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            activity.updateProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return length < 0 || written == length;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unpacks www/_sync_temp/<zip name> into www, skipping entries that would land outside www,
     * then deletes _sync_temp.
     */
    public void moveSyncZipFile(String zipUrl) throws IOException {
        File zipFile = new File(tempFolder, getFileName(zipUrl));
        String wwwPath = wwwFolder.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(wwwFolder, entry.getName());
                if (!target.getCanonicalPath().startsWith(wwwPath)) {
                    Log.i("moveSyncZipFile refused entry " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
        AndroidUtil.deleteFileOrDir(tempFolder);
    }

    /**
     * Moves each downloaded file (its path is the part of its url after "/www/") from
     * www/_sync_temp into www, replacing the old one, then deletes _sync_temp.
     */
    public void moveSyncFiles(ArrayList<String> fileUrls) throws IOException {
        for (String fileUrl : fileUrls) {
            String path = fileUrl.substring(fileUrl.indexOf("/www/") + 5);
            File source = new File(tempFolder, path);
            File target = new File(wwwFolder, path);
            target.getParentFile().mkdirs();
            if (target.exists()) {
                target.delete();
            }
            if (!source.renameTo(target)) {
                throw new IOException("Could not move " + source + " to " + target);
            }
        }
        AndroidUtil.deleteFileOrDir(tempFolder);
    }
}
