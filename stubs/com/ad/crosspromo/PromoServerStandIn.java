package com.ad.crosspromo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the crosspromo server: a small HTTP server on 127.0.0.1, started by the tests.
 * A POST to {@link #url()} answers the banners, interstitial and video records
 * built from the creatives it holds (plain solid images and a placeholder video), with URLs back
 * at itself; GET /files/NAME serves those files. The tests hand {@link #url()} to the wrapper
 * through crosspromo_parameters.url.
 */
public final class PromoServerStandIn {

    private final HttpServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private volatile int posts;

    public PromoServerStandIn() throws IOException {
        files.put("banner.png", image(320, 50, new Color(0xFF, 0x8F, 0x00)));
        files.put("interstitial.png", image(320, 480, new Color(0x15, 0x65, 0xC0)));
        files.put("icon.png", image(64, 64, new Color(0x2E, 0x7D, 0x32)));
        files.put("video.mp4", "placeholder video".getBytes("UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/go", this::answerPromo);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public String url() {
        return base() + "/go";
    }

    /** How many promo lists were asked for. */
    public int posts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerPromo(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            new JSONObject(new String(readAll(in), "UTF-8")).getString("app_id");
            JSONObject video = record("icon.png", "icon_hash")
                    .put("videos", new JSONArray().put(new JSONObject()
                            .put("video_url", base() + "/files/video.mp4")
                            .put("video_hash", sha1(files.get("video.mp4")))));
            JSONObject answer = new JSONObject()
                    .put("banners", new JSONArray().put(record("banner.png", "banner_hash")))
                    .put("interstitial", new JSONArray().put(record("interstitial.png", "banner_hash")))
                    .put("video", new JSONArray().put(video));
            posts++;
            send(exchange, 200, answer.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            send(exchange, 400, e.getMessage().getBytes("UTF-8"));
        }
    }

    private JSONObject record(String file, String hashKey) throws JSONException {
        return new JSONObject()
                .put("img", base() + "/files/" + file)
                .put(hashKey, sha1(files.get(file)))
                .put("weight", 1);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (body == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, body);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] image(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
