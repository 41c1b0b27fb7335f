/*
 * Downloads a URL into a local file on a background thread with HttpURLConnection and reports
 * progress, success or failure to a listener. DownloadFileFromURL buffers the whole body in
 * memory, publishing a percentage string after each chunk, and writes the file only once reading
 * finishes. doInBackground returns the saved file's name, or null on a non-200 status,
 * cancellation or exception; onPostExecute turns a name into response and null into onFailed,
 * while a cancelled task reports through onCancelled instead.
 */
package com.jalnevik.utile;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VolleyConnection {

    public static class DownloadFileFromURL extends AsyncTask<Void, String, String> {
        String link;
        String path_to_save;
        downloadFileListener listener;

        public DownloadFileFromURL(String link,String path_to_save,downloadFileListener listener){
            this.listener = listener;
            this.path_to_save = path_to_save;
            this.link = link;
        }

        /**
         * Passes true so the worker thread is interrupted; the read loop also polls isCancelled
         * between chunks.
         */
        public void cancel(){
            cancel(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(link);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setRequestProperty("Connection", "Keep-Alive");
                // Asks for an uncompressed body so the reported content length matches the bytes
                // read, which the percentage is computed from.
                c.setRequestProperty("Accept-Encoding", "identity");
                c.connect();

                int length = c.getContentLength();
                int count = 0;
                // Any status other than 200 ends the task with null and thus onFailed.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                } else {

                    //  This will be useful to display download percentage
                    // might be -1: server did not report the length
                    InputStream in = new BufferedInputStream(c.getInputStream());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] buffer = new byte[4096];
                    double total = 0;
                    // Reading stops when read returns -1 at the end of the stream.
                    while ((count = in.read(buffer)) > 0) {
                        try {
                            if (isCancelled()) {
                                break;
                            }
                            total += count;
                            // publishing the progress....
                            // After this onProgressUpdate will be called
                            publishProgress(total * 100.0 / length+"");
                            baos.write(buffer, 0, count);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A chunk that fails here is reported to the listener while the loop
                            // keeps reading.
                            listener.onFailed();
                        }
                    }
                    // A cancelled download writes nothing; onCancelled reports it on the UI thread.
                    if (isCancelled()) {
                        return null;
                    }
                    byte[] response = baos.toByteArray();
                    // The file is written in one piece only after the whole body is read, so a
                    // read that throws leaves no file from this task.
                    FileOutputStream fos = new FileOutputStream(path_to_save);
                    fos.write(response);
                    fos.flush();
                    fos.close();
                    baos.flush();
                    baos.close();
                    in.close();
                    c.disconnect();
                    // Returns only the file name, e.g. ".../music/b.mp3" gives "b.mp3", which the
                    // listener receives in response.
                    return new File(path_to_save).getName();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Cancellation reaches the listener as a failure.
            listener.onFailed();
        }

        protected void onProgressUpdate(String... progress) {
            listener.onDownload(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null) {
                listener.response(result);
            }else
                listener.onFailed();
        }

        /**
         * onDownload and response are delivered on the UI thread through AsyncTask; onFailed can
         * also be called from the worker thread by the read loop.
         */
        public interface downloadFileListener{
            void onDownload(String onDownloadPercentageResponse);
            void response(String result);
            void onFailed();
        }
    }
}
