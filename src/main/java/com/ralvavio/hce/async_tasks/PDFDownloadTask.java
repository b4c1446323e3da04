/*
 * Downloads a URL over HTTP into a fixed folder under external storage, naming the file after the
 * last path segment of the URL. It reports start, success or failure to a DownloadTaskListener,
 * and setListener must be called before execute. A non-200 status, a name that resolves outside
 * the folder, or any exception makes doInBackground return null. onPostExecute turns that null
 * into onFailDownload and a file into onSuccessDownload.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFDownloadTask extends AsyncTask<Void, Void, File> {

    private DownloadTaskListener listener;
    private File parentFile = null;
    private File outputFile = null;
    private final String urlString;
    /**
     * Plays no part in the download; it is only passed back to the listener with the result.
     */
    private final int notifcationId;

    public PDFDownloadTask(String url, int notifcationId) {
        this.urlString = url;
        this.notifcationId = notifcationId;
    }

    public void setListener(DownloadTaskListener downloadTaskListener) {
        this.listener = downloadTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStartDownload(urlString);
    }

    @Override
    protected File doInBackground(Void... arg0) {
        // These three are declared outside the try so that the finally block can release whichever
        // of them were opened.
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Sends the request so that the status code can be checked before anything is created
            // on disk.
            httpURLConnection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // Create PDF Directory if not exists
            parentFile = new File(Environment.getExternalStorageDirectory().getPath() + "/LoyoPay2");
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Create PDF File
            String downloadFileName;
            if (urlString.contains("?")) {
                String noQuery = urlString.substring(0, urlString.indexOf("?"));
                downloadFileName = noQuery.substring(noQuery.lastIndexOf('/') + 1);
            } else {
                downloadFileName = urlString.substring(urlString.lastIndexOf('/') + 1);
            }

            outputFile = new File(parentFile, downloadFileName);
            // The separator is appended so that only paths inside the folder pass; a name such as
            // "../x" canonicalizes elsewhere and makes the task return null.
            String base = parentFile.getCanonicalPath() + File.separator;
            if (!outputFile.getCanonicalPath().startsWith(base)) {
                return null;
            }
            // An existing file is not deleted first; the FileOutputStream below truncates and
            // overwrites it.
            if (!outputFile.exists()){
                outputFile.createNewFile();
            }

            // this will be used to write downloaded file into
            fos = new FileOutputStream(outputFile);
            // this will be used in reading data from the internet
            inputStream = httpURLConnection.getInputStream();
            // create a buffer...
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 at the end of the stream, and each pass writes only len1 bytes,
            // which may be fewer than the 1024-byte buffer.
            while ((len1 = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }

        } catch (Exception e) {
            // Catches every exception, including a malformed URL or an I/O failure, and reports it
            // as a failed download.
            e.printStackTrace();
            return null;
        } finally {
            // Each close is wrapped on its own so that a failure closing one resource doesn't skip
            // the others, and disconnect runs last.
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // This is reached only after the copy loop has finished without an exception.
        return outputFile;
    }


    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            listener.onSuccessDownload(urlString, notifcationId);
        } else {
            listener.onFailDownload(urlString, notifcationId);
        }
    }

    public interface DownloadTaskListener {
        void onStartDownload(String urlString);
        void onSuccessDownload(String urlString, int notifcationId);
        void onFailDownload(String urlString, int notifcationId);
    }
}
