/*
 * Fetches the page that the local embed server builds for a video id and a start second, and
 * checks the iframe it holds.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class EmbedServerTest {

    private static String page(String videoId, int start) throws Exception {
        String url = EmbedServer.createUrl(videoId, start);
        // Each URL must point at the loopback address.
        assertTrue(url.startsWith("http://127.0.0.1:"), url);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void servesTheVideoAtItsStartSecondOnLoopback() throws Exception {
        String page = page("dQw4w9WgXcQ", 42);
        // Inside the HTML attribute, each & of the query is written as &amp;.
        assertTrue(page.contains("<iframe src=\"https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1&amp;start=42&amp;"), page);
    }

    @Test
    void startsANegativeStartAtZeroAndEscapesTheSrc() throws Exception {
        // The start -5 becomes 0, and the quote and angle brackets of the id are escaped, so no
        // literal script tag reaches the page.
        String page = page("a\"><script>", -5);
        assertTrue(page.contains("embed/a&quot;&gt;&lt;script&gt;?autoplay=1&amp;start=0&amp;"), page);
        assertFalse(page.contains("<script>"), page);
    }
}
