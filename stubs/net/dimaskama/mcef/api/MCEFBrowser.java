/*
 * Stand-in for an MCEF browser, not MCEF: it loads its URL with an HTTP GET and prints the page it
 * shows (the iframe's src, where the page has one). It renders nothing; once the page has loaded it
 * gives a texture and a view to draw.
 */
package net.dimaskama.mcef.api;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class MCEFBrowser {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final Pattern IFRAME_SRC = Pattern.compile("<iframe src=\"([^\"]*)\"");

    private GpuTexture texture;
    private GpuTextureView textureView;

    MCEFBrowser(String url) {
        System.out.println("[browser] loads " + url);
        try {
            String page = HTTP.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            Matcher src = IFRAME_SRC.matcher(page);
            System.out.println("[browser] shows " + (src.find() ? "iframe src=" + src.group(1) : "a page with no iframe"));
            texture = new GpuTexture();
            textureView = new GpuTextureView();
        } catch (Exception e) {
            System.out.println("[browser] could not load the page: " + e);
        }
    }

    /** Nothing is rendered, so there is nothing to resize. */
    public void resize(int width, int height) {
    }

    public void close() {
        System.out.println("[browser] closed");
        texture = null;
        textureView = null;
    }

    public GpuTexture getTexture() {
        return texture;
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
