/*
 * Fetches a reference page over http or https and turns it into readable text, optionally with up
 * to three of its images encoded as base64. fetch checks the scheme, downloads the page through
 * get, and decodes at most the first 4 MiB as UTF-8. It then follows quoted img src values one by
 * one, again through get, before text strips the markup. get registers each exchange with the
 * caller's AiCancellationScope and uses the client from HttpClientFactory. Any non-200 reply
 * therefore fails, and a cancelled scope gets its say before a transport error is rethrown.
 */
package com.cytadex.ponderer.ai;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fetches the reference pages a generation request names: their readable text and a few images. */
final class WebPageFetcher {
    /** One image of a page, base64-encoded, with its media type (image/png...). */
    record ImageData(String base64, String mediaType) {
    }

    /**
     * Text is the stripped page; images holds only the kept images, in page order.
     */
    record Page(String text, List<ImageData> images) {
    }

    private static final int MAX_PAGE_BYTES = 4 * 1024 * 1024;
    private static final int MAX_IMAGE_BYTES = 2 * 1024 * 1024;
    private static final int MAX_IMAGES = 3;
    /**
     * Captures the quoted value of an img tag's src attribute, in any letter case; an unquoted src
     * does not match.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\ssrc=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private WebPageFetcher() {
    }

    /** Only http and https pages are read; text is the page with scripts, styles and tags removed. */
    static Page fetch(String url, boolean includeImages, AiCancellationScope cancellation) throws IOException {
        // URI.create rejects a malformed string with an IllegalArgumentException rather than an
        // IOException; a relative string has no scheme, so it fails the check below.
        URI uri = URI.create(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IOException("Only http and https reference pages are supported: " + url);
        }
        HttpResponse<byte[]> response = get(uri, cancellation);
        // Only the first 4 MiB of the body is decoded; the rest is ignored.
        String html = new String(response.body(), 0, Math.min(response.body().length, MAX_PAGE_BYTES),
                StandardCharsets.UTF_8);
        List<ImageData> images = new ArrayList<>();
        if (includeImages) {
            Matcher matcher = IMAGE.matcher(html);
            // Rejected or failed images do not count towards the limit of three, so the scan moves
            // on to later tags.
            while (matcher.find() && images.size() < MAX_IMAGES) {
                try {
                    // Relative src values resolve against the page URI, so src img/x.png on a page
                    // at /docs/guide.html loads /docs/img/x.png.
                    HttpResponse<byte[]> image = get(uri.resolve(matcher.group(1)), cancellation);
                    // Parameters are cut from the media type, so a header of image/png; q=1 gives
                    // image/png, and a missing header gives an empty type, which is then rejected.
                    String type = image.headers().firstValue("Content-Type").orElse("").split(";")[0].trim();
                    // The whole image is downloaded before its size is checked against the 2 MiB
                    // limit.
                    if (type.startsWith("image/") && image.body().length <= MAX_IMAGE_BYTES) {
                        images.add(new ImageData(Base64.getEncoder().encodeToString(image.body()), type));
                    }
                } catch (IOException | IllegalArgumentException unreadable) {
                    // An image that cannot be read is left out; the page text still counts.
                }
            }
        }
        return new Page(text(html), List.copyOf(images));
    }

    private static HttpResponse<byte[]> get(URI uri, AiCancellationScope cancellation) throws IOException {
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).GET().build();
        try {
            // The future is registered with the scope before join blocks, so the scope can reach
            // the request while it is in flight.
            HttpResponse<byte[]> response = cancellation.track(HttpClientFactory.get()
                    .sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())).join();
            // This IOException is thrown outside the future, so it passes straight up rather than
            // through the catch.
            if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode() + " for " + uri);
            return response;
        } catch (java.util.concurrent.CompletionException failed) {
            // Cancellation is checked first, so a cancelled request is reported as a cancellation
            // rather than as the I/O failure it caused.
            cancellation.throwIfCancelled();
            // An IOException cause is rethrown as it is, and any other cause is wrapped so callers
            // only deal with IOException.
            throw failed.getCause() instanceof IOException io ? io : new IOException(failed.getCause());
        }
    }

    /** Block elements become paragraph breaks, so the text splits into chunks as the page does. */
    private static String text(String html) {
        // Scripts and styles go first, so their code never turns into text. Block tags become
        // blank lines before the remaining tags become spaces. &amp; is decoded last, so &amp;lt;
        // ends as the literal &lt; and not as <.
        String text = html.replaceAll("(?is)<(script|style|noscript)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?i)<(br|/p|/div|/h[1-6]|/li|/tr|/section|/article)[^>]*>", "\n\n")
                .replaceAll("(?s)<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        // Runs of spaces and tabs shrink to one space, spaces around newlines are dropped, and
        // three or more newlines become one blank line; for example, "a \n\n\n\n b" becomes
        // "a\n\nb".
        return text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\\n *", "\n")
                .replaceAll("\\n{3,}", "\n\n").strip();
    }
}
