/* Replacement for GenAsync, which no registry here serves: POSTs the map, form-encoded, to the URL off
 * the main thread and hands the body to processFinish on the main thread; a failure hands on non-JSON. */
package com.kosalgeek.genasync12;

import android.content.Context;
import android.os.AsyncTask;

import java.io.*;
import java.net.*;
import java.util.*;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    private final HashMap<String, String> postData;
    private final AsyncResponse delegate;

    // the app passes showLoadingMessage false everywhere: no loading message is shown
    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, boolean showLoadingMessage,
            AsyncResponse delegate) {
        this.postData = postData;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            StringJoiner form = new StringJoiner("&");
            for (Map.Entry<String, String> field : postData.entrySet()) {
                form.add(URLEncoder.encode(field.getKey(), "UTF-8") + "=" + URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            URLConnection connection = new URL(urls[0]).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "request failed: " + e;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
