package com.cyratec.renrenfriendslocator;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads the response body of a GET request as a string
 */
public class AsyncTaskUrlGetRequest
        extends AsyncTask<LoadStages.UrlGet, Void, String> {

    LoadStages.UrlGet mUrlGet;
    @Override
    protected String doInBackground(LoadStages.UrlGet... urlGetParameters) {
        HttpClient httpclient = new DefaultHttpClient();
        // Kept for onPostExecute, which runs on the UI thread.
        mUrlGet = urlGetParameters[0];
        HttpGet httpget = new HttpGet(mUrlGet.getUrl());
        String s = null;
        try {
            HttpResponse response = httpclient.execute(httpget);
            InputStream inputStream = response.getEntity().getContent();
            // IOUtils.toString(InputStream) decodes with the platform default charset.
            s = IOUtils.toString(inputStream);
            inputStream.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the connection, also when the read throws.
            httpclient.getConnectionManager().shutdown();
        }

        // Null when execute or the read throws.
        return s;
    }

    /**
     * On the ending of loading all existing data we call back to the loading system
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Always called, so the loading stage still goes on with a null result after a failure.
        mUrlGet.mainMethod(result);
    }
}
