package com.huawei.inputmethod.intelligent.model.out.unionresource;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The configuration server and its file host on loopback for the tests: offers the next version of the one
 * resource it publishes to whoever asks with an older one, and serves its package (HEAD gives the size).
 */
final class ConfigServer extends Dispatcher {
    final MockWebServer server = new MockWebServer();
    final List<String> served = new CopyOnWriteArrayList<>();
    private final String resId;
    volatile byte[] zip;
    private volatile String zipSha;

    ConfigServer(String resId) throws Exception {
        this.resId = resId;
        server.setDispatcher(this);
        server.start();
    }

    String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        served.add(request.getMethod() + " " + request.getPath());
        try {
            if (request.getPath().startsWith("/rulemanager/v1/resources/_get")) {
                JSONArray answer = new JSONArray();
                JSONArray asked = new JSONObject(request.getBody().readUtf8()).getJSONArray("resources");
                for (int i = 0; i < asked.length(); i++) {
                    if (resId.equals(asked.getJSONObject(i).getString("resid"))) {
                        answer.put(offer(asked.getJSONObject(i).getInt("version")));
                    }
                }
                return new MockResponse().setBody(answer.toString());
            } else if (request.getPath().startsWith("/rulemanager/v1/resource/update?resid=" + resId + "&")) {
                return new MockResponse().setBody(offer(Integer.parseInt(request.getRequestUrl().queryParameter("version"))).toString());
            } else if (request.getPath().equals("/files/" + resId + ".zip")) {
                return "HEAD".equals(request.getMethod()) ? new MockResponse().setHeader("Content-Length", zip.length)
                        : new MockResponse().setBody(new Buffer().write(zip)).throttleBody(8192, 50, TimeUnit.MILLISECONDS);
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException | NumberFormatException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private JSONObject offer(int version) throws JSONException {
        return new JSONObject().put("resId", resId).put("version", String.valueOf(version + 1))
                .put("url", server.url("/files/" + resId + ".zip").toString()).put("zipSha256", zipSha);
    }

    static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Publishes a package holding the file (and padding bytes) with a manifest naming it as given. */
    void publish(String fileName, byte[] file, String manifestName, boolean goodFileDigest, boolean goodZipDigest,
            int padding) throws Exception {
        String manifest = new JSONObject().put("digests", new JSONArray().put(new JSONObject().put("filename", manifestName)
                .put("sha256", sha256(goodFileDigest ? file : new byte[] {1})))).toString();
        byte[] pad = new byte[padding];
        new Random(7).nextBytes(pad);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.putNextEntry(new ZipEntry(fileName));
            zos.write(file);
            zos.putNextEntry(new ZipEntry("resourcemanifest.json"));
            zos.write(manifest.getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("padding.bin"));
            zos.write(pad);
        }
        zip = out.toByteArray();
        zipSha = sha256(goodZipDigest ? zip : file);
    }
}
