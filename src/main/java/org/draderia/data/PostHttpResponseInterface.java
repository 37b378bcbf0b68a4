/*
 * Single-method callback through which a finished request hands back its results.
 */
package org.draderia.data;

import java.util.Map;

public interface PostHttpResponseInterface {
    void onPostHttpResponse(Map<String, String> results);
}
