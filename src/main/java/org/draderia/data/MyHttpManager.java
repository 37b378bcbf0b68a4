/*
 * Callers register result keys with defaults through addResultItem, set the callback and then call
 * execute with one URL. doInBackground overwrites values in that same map on a worker thread and
 * returns it. onPostExecute then hands the map to the callback on the main thread. Keys must
 * therefore be registered before execute, and the map left alone until the callback runs.
 */
package org.draderia.data;

import android.os.AsyncTask;
import android.util.Xml;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * Sends one web service request. execute(url) GETs the URL off the main thread; the answer is
 * XML whose elements are named by the result keys. Each registered key takes the text of its
 * element, and keeps its default when the answer lacks it or no answer came. The results go to
 * the callback on the main thread in every case, so a screen can always hide its spinner.
 */
public class MyHttpManager extends AsyncTask<String, Void, Map<String, String>> {

    /**
     * onPostExecute calls this without a null check, so it has to be set before execute.
     */
    private PostHttpResponseInterface postResponseCallback = null;
    /**
     * Holds the registered keys and their current values, and is the very map returned to the
     * callback.
     */
    private final Map<String, String> results = new HashMap<String, String>();

    public void setPostResponseCallback(PostHttpResponseInterface callback) {
        postResponseCallback = callback;
    }

    public void clearResults() {
        results.clear();
    }

    public void addResultItem(String key, String defaultValue) {
        results.put(key, defaultValue);
    }

    @Override
    protected Map<String, String> doInBackground(String... urls) {
        HttpsURLConnection connection = null;

        try {
            // Only an HTTPS URL fits this cast. Any other connection type throws
            // ClassCastException, which the catch below turns into an all-defaults result.
            connection = (HttpsURLConnection) new URL(urls[0]).openConnection();

            // Any status other than 200 skips parsing, so every key keeps its default.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take the encoding from the XML declaration.
                parser.setInput(connection.getInputStream(), null);

                // Only registered keys are taken; any other element is skipped
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && results.containsKey(parser.getName())) {
                        // nextText reads the element's text and stops on its end tag. If an
                        // element repeats, the last occurrence wins.
                        results.put(parser.getName(), parser.nextText());
                    }
                }
            }
        } catch (Exception ex) {
            // No connection or an unreadable answer: the keys keep their defaults
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // If an exception stops parsing midway, keys parsed before it keep their new values and
        // the rest keep their defaults.
        return results;
    }

    @Override
    protected void onPostExecute(Map<String, String> results) {
        postResponseCallback.onPostHttpResponse(results);
    }
}
