/*
 * Wraps blocking HTTP calls as Rx sources that run on the io scheduler once subscribed. POST sends
 * a JSON body and emits the response text; download streams the response into a file. Both open
 * their connection through open, with 10-second connect and read timeouts. Both read the body
 * through copy, which turns any status outside 200–299 into an IOException before any byte is
 * read.
 */
package com.ad.crosspromo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Completable;
import rx.Observable;
import rx.schedulers.Schedulers;

final class RxUtils {

    private RxUtils() {
    }

    static final class Network {

        private static final int TIMEOUT_MS = 10000;

        private Network() {
        }

        /**
         * The response body; an error for a failed request or a status other than 2xx.
         */
        static Observable<String> POST(String url, String body) {
            // fromCallable defers the request until subscription, so each subscriber makes its own
            // request.
            return Observable.fromCallable(() -> {
                HttpURLConnection connection = open(url);
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body is fully written and its stream closed before copy asks for the
                        // status code.
                        out.write(body.getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    copy(connection, response);
                    return response.toString("UTF-8");
                } finally {
                    // Runs on success and on failure, so the connection is released either way.
                    connection.disconnect();
                }
            }).subscribeOn(Schedulers.io());
        }

        /**
         * Writes the body to the file; a failed download leaves no file.
         */
        static Completable download(String url, File file) {
            return Completable.fromCallable(() -> {
                HttpURLConnection connection = open(url);
                // Opening the FileOutputStream creates or truncates the file before the status is
                // checked. A non-2xx answer would therefore leave an empty file here without the
                // delete below.
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(connection, out);
                } catch (IOException e) {
                    // Only an IOException leads to the delete. It is then rethrown, so the
                    // Completable ends in error.
                    file.delete();
                    throw e;
                } finally {
                    connection.disconnect();
                }
                // Completable ignores the callable's value; null only satisfies the Callable
                // signature.
                return null;
            }).subscribeOn(Schedulers.io());
        }

        private static HttpURLConnection open(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return connection;
        }

        private static void copy(HttpURLConnection connection, OutputStream out) throws IOException {
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204/100 = 2 passes, while 304/100 = 3
            // fails. A response code of -1 gives -1/100 = 0, which also fails.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + connection.getURL());
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, and each chunk of up to 8192 bytes is written
                // as it arrives.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
