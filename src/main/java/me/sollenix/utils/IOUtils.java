/*
 * Builds a GET URL by appending the name and value pairs as a URL-encoded query string, sends it
 * with a new HttpClient and returns the response with its body read as a string.
 */
package me.sollenix.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public class IOUtils {

    /**
     * GET with the pairs (name, value, name, value...) as URL-encoded query parameters.
     */
    public static HttpResponse<String> sendGet(String url, String... nameValuePairs) throws IOException, InterruptedException {
        // With no pairs the joiner yields an empty string, so the URL gets no bare "?".
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        // A trailing name with no value after it is dropped.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            query.add(URLEncoder.encode(nameValuePairs[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(nameValuePairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + query)).GET().build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
