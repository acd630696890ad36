/*
 * Checks, on whatever thread runs it, whether a URL serves an image by reading its Content-Type
 * header with 2-second connect and read timeouts. Only a type starting with "image/" posts an
 * ImageShowRunnable to the activity's UI thread; any IOException, including a timeout, ends
 * silently with no callback.
 */
package com.meldatia.game.arrangefree;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class ImageUrlChecker implements Runnable {
    final ArrangeActivity activity;

    final String url;

    ImageUrlChecker(ArrangeActivity _activity, String _url) {
        activity = _activity;
        url = _url;
    }

    @Override
    public void run() {
        try {
            URL _url = new URL(url);

            URLConnection connection = _url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            // Reading a header opens the connection, so the timeouts above must be set before this
            // line.
            String contentType = connection.getHeaderField("Content-Type");
            if (contentType != null && contentType.startsWith("image/")) {
                activity.runOnUiThread(new ImageShowRunnable(this));
            }
            ((HttpURLConnection) connection).disconnect();
        } catch (IOException e) {

        }
    }
}
