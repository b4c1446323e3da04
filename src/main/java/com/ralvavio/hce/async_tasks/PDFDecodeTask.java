/*
 * Decodes a Base64 string into a file with the given name inside a fixed folder under external
 * storage. It reports start, success or failure to a PDFDecodeTaskListener. setListener must be
 * called before execute, because onPreExecute and onPostExecute use the listener without a null
 * check. The notificationId plays no part in decoding; it is only passed back to the listener so
 * the caller can match the callback to its notification.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFDecodeTask extends AsyncTask<Void, Void, File> {

    private PDFDecodeTaskListener listener;
    private File parentFile = null;
    private File outputFile = null;
    private final String string64;
    private String fileName;
    private final int notificationId;

    public PDFDecodeTask(String string64, String fileName, int notificationId) {
        this.string64 = string64;
        this.notificationId = notificationId;
        this.fileName = fileName;
    }

    public void setListener(PDFDecodeTaskListener PDFDecodeTaskListener) {
        this.listener = PDFDecodeTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work, so the listener hears about the start
        // before any file is touched.
        listener.onStartDecoding(fileName);
    }

    @Override
    protected File doInBackground(Void... arg0) {
        // Create PDF Directory if not exists
        parentFile = new File(Environment.getExternalStorageDirectory().getPath() + "/LoyoPay2");
        // The result of mkdirs is not checked; if the folder can't be made, the file creation or
        // the stream below throws IOException and the task returns null.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Create PDF File
        outputFile = new File(parentFile, fileName);

        try {
            // Rejects names that resolve outside parentFile; for example, "../x.pdf" canonicalizes
            // to a path that doesn't start with the folder path, so null is returned and
            // onFailDecoding fires.
            if (!isInsideDirectory(parentFile, outputFile)) {
                return null;
            }
            // createNewFile returns false when the file already exists; the FileOutputStream below
            // overwrites it either way.
            outputFile.createNewFile();
            // Write bytearray to filestream
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                // The whole payload is decoded in memory before it is written, and the finally
                // block closes the stream even if the write throws.
                byte[] pdfAsBytes = Base64.decode(string64, Base64.NO_WRAP);
                fos.write(pdfAsBytes);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputFile;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Adding the separator stops a sibling folder whose name merely starts with the same text
        // from passing the prefix test.
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(File result) {
        // A null result covers both a failed path check and any IOException.
        if (result != null) {
            listener.onSuccessDecoding(fileName, notificationId);
        } else {
            listener.onFailDecoding(notificationId);
        }
    }

    public interface PDFDecodeTaskListener {
        void onStartDecoding(String filename);
        void onSuccessDecoding(String filename, int notificationId);
        void onFailDecoding(int notificationId);
    }
}
