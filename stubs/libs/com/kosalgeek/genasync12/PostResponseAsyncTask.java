/* Replacement for GenAsync, which no registry here serves: POSTs the map, form-encoded, to the URL off
 * the main thread and hands the body to processFinish on the main thread; a failure hands on non-JSON. */
package com.kosalgeek.genasync12;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.*;
import java.util.*;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    private final HashMap<String, String> postData;
    private final AsyncResponse delegate;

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
            try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                return body.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            return "request failed: " + e;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
