/*
 * Starts background PDF jobs and mirrors their progress as system notifications. downloadPdf and
 * decodePDFandSave first check that external storage is mounted, then hand the current counter
 * value to a download or decode task with this object as listener; otherwise they only show a
 * toast. Start callbacks post an in-progress notification under the counter and then advance it.
 * Success callbacks replace the notification whose id they receive with one that opens the saved
 * file as a PDF, and fail callbacks cancel it with a toast. The counter advances only on start, so
 * each job must start before the next is created for their ids to differ.
 */
package com.ralvavio.hce.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.PDFDecodeTask;
import com.ralvavio.hce.async_tasks.PDFDownloadTask;

import java.io.File;

/**
 * Reports PDF download and decode progress as notifications. The builder is shared, so start
 * callbacks reset the auto-cancel and content intent left by an earlier completion.
 */
public class PDFHandler implements PDFDownloadTask.DownloadTaskListener, PDFDecodeTask.PDFDecodeTaskListener {

    /**
     * Suffix joined to a fixed prefix to form the FileProvider authority used by both success
     * callbacks.
     */
    private static String PROVIDER = ".provider";

    /**
     * Id for the next start notification; two jobs created before either starts receive the same
     * value.
     */
    private int notificationId = 0;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public PDFHandler() {
        notificationManager = (NotificationManager) Manager.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(Manager.getActivity());

        // From Android O the logo is the large icon and a transparent variant the small icon;
        // earlier versions use the logo as the small icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Bitmap icon = BitmapFactory.decodeResource(Manager.getActivity().getResources(),
                    R.drawable.loyo_logo_circle);
            builder.setSmallIcon(R.drawable.loyo_logo_circle_transparent)
                    .setLargeIcon(icon);
        } else {
            builder.setSmallIcon(R.drawable.loyo_logo_circle);
        }
    }

    public void downloadPdf(String url) {
        // Without mounted external storage no task starts and only a toast is shown.
        if (isExternalStorageAvailable()) {
            // The task gets the current counter value; the success and fail callbacks work on the
            // id they receive, not on the field.
            PDFDownloadTask downloadTask = new PDFDownloadTask(url, notificationId);
            downloadTask.setListener(this);
            downloadTask.execute();
        } else {
            Toast.makeText(Manager.getActivity(), R.string.no_place_to_save_a_file, Toast.LENGTH_SHORT).show();
        }
    }

    public void decodePDFandSave(String base64String, String fileName) {
        if (isExternalStorageAvailable()) {
            PDFDecodeTask decodeTask = new PDFDecodeTask(base64String, fileName, notificationId);
            decodeTask.setListener(this);
            decodeTask.execute();
        } else {
            Toast.makeText(Manager.getActivity(), R.string.no_place_to_save_a_file, Toast.LENGTH_SHORT).show();
        }
    }

    // Download listener methods
    @Override
    public void onStartDownload(String url) {
        builder.setContentTitle(Manager.getText(R.string.downloading) + " " + getFileNameFromUrl(url))
                .setContentText(Manager.getText(R.string.in_progress))
                .setAutoCancel(false)
                .setContentIntent(null);
        // Posts under the current id, then advances the counter for the next job.
        notificationManager.notify(notificationId, builder.build());
        notificationId++;
    }

    @Override
    public void onSuccessDownload(String url, int notificationId) {
        String fileName = getFileNameFromUrl(url);

        // The file is looked up by the text after the URL's last '/', under a fixed folder at the
        // external storage root.
        File fileToOpen = new File(Environment.getExternalStorageDirectory() + "/LoyoPay2/" + fileName);
        // A content URI from FileProvider lets a viewer app open the file; the read-grant flag
        // below gives it permission for that URI.
        Uri uriToFile = FileProvider.getUriForFile(Manager.getActivity(), "com.flatwallet" + PROVIDER, fileToOpen);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uriToFile, "application/pdf");
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Tapping the finished notification fires this view intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                Manager.getActivity(),
                0,
                target,
                0
        );

        builder.setContentTitle(Manager.getText(R.string.downloading) + " " + fileName)
                .setContentText(Manager.getText(R.string.finished))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        // Replaces the in-progress notification with the same id; auto-cancel removes it once
        // tapped.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onFailDownload(String failUrl, int notificationId) {
        // Posted to the UI thread because a toast needs a looper thread.
        Manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Manager.getActivity(),
                        R.string.error_occured_while_downloading_file,
                        Toast.LENGTH_SHORT)
                        .show();
                // Removes the in-progress notification for the failed job.
                notificationManager.cancel(notificationId);
            }
        });
    }

    // Decode listener methods
    @Override
    public void onStartDecoding(String fileName) {
        // Decoding shows a toast before its progress notification, which the download path does
        // not.
        Toast.makeText(Manager.getActivity(), R.string.pdf_is_downloading, Toast.LENGTH_SHORT).show();
        builder.setContentTitle(Manager.getText(R.string.downloading) + " " + fileName)
                .setContentText(Manager.getText(R.string.in_progress))
                .setAutoCancel(false)
                .setContentIntent(null);
        notificationManager.notify(notificationId, builder.build());
        notificationId++;
    }

    @Override
    public void onSuccessDecoding(String fileName, int notificationId) {
        // Same folder and view intent as a finished download, but named by the given file name
        // rather than a URL.
        File receivedFile = new File(Environment.getExternalStorageDirectory() + "/LoyoPay2/" + fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uriToFile = FileProvider.getUriForFile(Manager.getActivity(), "com.flatwallet" + PROVIDER, receivedFile);
        intent.setDataAndType(uriToFile, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                Manager.getActivity(),
                0,
                intent,
                0
        );

        builder.setContentTitle(Manager.getText(R.string.downloading) + " " + fileName)
                .setContentText(Manager.getText(R.string.finished))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onFailDecoding(int notificationId) {
        // Same as onFailDownload: the toast and cancel run on the UI thread.
        Manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Manager.getActivity(),
                        R.string.error_occured_while_downloading_file,
                        Toast.LENGTH_SHORT)
                        .show();
                notificationManager.cancel(notificationId);
            }
        });
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or absent storage stops both jobs.
        return state.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Takes the text after the last '/' and cuts it at the first '?'. For example, "a/b.pdf?x=1"
     * gives "b.pdf". Only a '/' before the '?' counts.
     */
    private String getFileNameFromUrl(String url) {
        String downloadFileName;
        // With no '/' before the '?', lastIndexOf gives -1 and the name starts at index 0, e.g.
        // "b.pdf?x=1" gives "b.pdf".
        if (url.contains("?"))
            downloadFileName = url.substring(url.lastIndexOf('/', url.indexOf("?")) + 1, url.indexOf("?"));
        else
            downloadFileName = url.substring(url.lastIndexOf('/') + 1, url.length());

        return downloadFileName;
    }
}
