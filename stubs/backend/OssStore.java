// Stand-in for the app's backend: the Aliyun OSS endpoint and its credential (STS) server that
// OssUploader talks to through the real OSS SDK. The endpoint is its own server on loopback; objects
// are put with the temporary key and security token the STS URL handed out, kept in memory and
// served back (GET, public read). The SDK addresses an object path-style (/bucket/key), or, for an
// endpoint it takes for an IP address, as //key with the bucket in the Host header
// (ClientConfiguration.setIpWithHeader), or as /key on a custom domain.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;

public class OssStore {

    static final String STS_PATH = "/oss/sts";
    private static final long CREDENTIAL_VALID_MS = 3600 * 1000;

    private static class StoredObject {
        final byte[] bytes;
        final String contentType;

        StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /**
     * Temporary access key id to its security token.
     */
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();

    private HttpServer endpoint;

    /**
     * Serves the STS URL on the API server and starts the OSS endpoint on its own port.
     */
    void start(HttpServer api, InetAddress address, Executor executor) throws IOException {
        api.createContext(STS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sts(exchange);
            }
        });
        endpoint = HttpServer.create(new InetSocketAddress(address, 0), 0);
        endpoint.setExecutor(executor);
        endpoint.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                object(exchange);
            }
        });
        endpoint.start();
    }

    void stop() {
        if (endpoint != null) {
            endpoint.stop(0);
            endpoint = null;
        }
    }

    /**
     * The endpoint URL (UrlSettings.ossEndpoint).
     */
    public String endpointUrl() {
        return "http://127.0.0.1:" + endpoint.getAddress().getPort();
    }

    /**
     * The bytes stored under bucket/key, or null.
     */
    public synchronized byte[] object(String bucket, String key) {
        StoredObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.bytes.clone();
    }

    /**
     * Puts a file the backend hands out (public read) under bucket/key; its URL is
     * {@link #url(String, String)}.
     */
    synchronized void put(String bucket, String key, byte[] bytes, String contentType) {
        objects.put(bucket + "/" + key, new StoredObject(bytes.clone(), contentType));
    }

    /**
     * The path-style URL of bucket/key on the endpoint.
     */
    public String url(String bucket, String key) {
        return endpointUrl() + "/" + bucket + "/" + key;
    }

    /**
     * The answer OSSAuthCredentialsProvider reads: StatusCode 200 with AccessKeyId,
     * AccessKeySecret, SecurityToken and Expiration (UTC, yyyy-MM-dd'T'HH:mm:ss).
     */
    private void sts(HttpExchange exchange) throws IOException {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            credentials.put(keyId, token);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("StatusCode", 200);
        json.addProperty("AccessKeyId", keyId);
        json.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        json.addProperty("SecurityToken", token);
        json.addProperty("Expiration", format.format(new Date(System.currentTimeMillis() + CREDENTIAL_VALID_MS)));
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void object(HttpExchange exchange) throws IOException {
        // The request target as sent: "//key" reads as an authority, so put it back in front.
        URI uri = exchange.getRequestURI();
        String path = (uri.getAuthority() != null ? "//" + uri.getAuthority() : "") + uri.getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket = BackendServer.UPLOAD_BUCKET;
        String key = path;
        for (String name : new String[]{BackendServer.UPLOAD_BUCKET, BackendServer.STATIC_BUCKET}) {
            if (path.startsWith(name + "/")) {
                bucket = name;
                key = path.substring(name.length() + 1);
                break;
            } else if (host != null && host.startsWith(name + ".")) {
                bucket = name;
            }
        }
        String method = exchange.getRequestMethod();
        if (key.isEmpty()) {
            error(exchange, 400, "InvalidObjectName");
        } else if (method.equals("PUT")) {
            if (!authorized(exchange)) {
                error(exchange, 403, "AccessDenied");
                return;
            }
            byte[] bytes = BackendServer.readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                objects.put(bucket + "/" + key, new StoredObject(bytes, type == null ? "application/octet-stream" : type));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            send(exchange, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            StoredObject object;
            synchronized (this) {
                object = objects.get(bucket + "/" + key);
            }
            if (object == null) {
                error(exchange, 404, "NoSuchKey");
            } else {
                send(exchange, 200, object.contentType, method.equals("HEAD") ? null : object.bytes);
            }
        } else {
            error(exchange, 405, "MethodNotAllowed");
        }
    }

    /**
     * A put needs a temporary key this server handed out ("Authorization: OSS keyId:signature")
     * and that key's security token.
     */
    private synchronized boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
            return false;
        }
        String keyId = authorization.substring(4, authorization.indexOf(':')).trim();
        String token = credentials.get(keyId);
        return token != null && token.equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"));
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
