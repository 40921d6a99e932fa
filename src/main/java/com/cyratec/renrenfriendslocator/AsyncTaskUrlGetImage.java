/*
 * Downloads the photo icon of each friend that has no photo yet, one friend at a time, on a
 * background thread. Each decoded bitmap goes through publishProgress to the UI thread, where it
 * is stored on the friend. After the whole list is done, the loader passed in is called back with
 * null.
 */
package com.cyratec.renrenfriendslocator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the friends' photo icons
 */
public class AsyncTaskUrlGetImage extends AsyncTask<LoadStages.FriendsListImageLoader, LoadStages.Parameter, Void> {

    /**
     * Kept from doInBackground so that onPostExecute can call the same loader back.
     */
    LoadStages.FriendsListImageLoader mFriendsListImageLoader;

    @Override
    protected Void doInBackground(LoadStages.FriendsListImageLoader... params) {

        mFriendsListImageLoader = params[0];
        ArrayList<Friend> friendsList = params[0].getFriends();
        for (Friend friend : friendsList) {
            // Friends that already hold a photo are skipped, so running the task again only
            // fetches the missing ones.
            if (friend.getPhoto() == null) {
                try {
                    String url = friend.getPhotoIconUrl();
                    byte[] bitmapBytes = getUrlBytes(url);
                    // No data is returned for a non-OK response
                    if (bitmapBytes != null) {
                        // decodeByteArray gives null when the bytes are not an image, and that
                        // null is still published and stored.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                        LoadStages.Parameter parameter = new LoadStages.Parameter(friend, bitmap);
                        publishProgress(parameter);
                    }
                } catch (IOException e) {
                    // A failed download only skips this friend; the loop goes on with the next
                    // one.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Every image loaded shows to the screen immediately if it possible.
     */
    @Override
    protected void onProgressUpdate(LoadStages.Parameter... parameters) {
        super.onProgressUpdate(parameters);
        Friend friend = parameters[0].getCurrentFriend();
        Bitmap bitmap = parameters[0].getCurrentBitmap();
        // Runs on the UI thread; setPhoto notifies the friend's observers with PHOTO_LOADED.
        friend.setPhoto(bitmap);
    }

    /**
     * On the ending of loading all existing images we call back to the loading system
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mFriendsListImageLoader.mainMethod(null);
    }

    /**
     * Reads the whole response body into memory in 1024-byte chunks and returns it, or returns
     * null when the status is not 200 OK.
     */
    byte[] getUrlBytes(String urlSpec) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            return out.toByteArray();
        } finally {
            // Runs on every exit, including the null return and a thrown IOException.
            connection.disconnect();
        }
    }
}
