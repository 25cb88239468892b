// Stand-in for the app's backend: the Aliyun OSS endpoint and its credential (STS) server that
// OssUploader talks to through the real OSS SDK. The endpoint is its own server on loopback; objects
// are put with the temporary key and security token the STS URL handed out, kept in memory and
// served back (GET, public read). The SDK addresses an object path-style (/bucket/key), or, for an
// endpoint it takes for an IP address, as //key with the bucket in the Host header
// (ClientConfiguration.setIpWithHeader), or as /key on a custom domain. The endpoint runs on
// NanoHTTPD, which takes the request target as sent: the JDK's HttpServer refuses one that begins
// with "//" before a handler sees it.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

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

    private NanoHTTPD endpoint;

    /**
     * Serves the STS URL on the API server and starts the OSS endpoint on its own port.
     */
    void start(HttpServer api, InetAddress address) throws IOException {
        api.createContext(STS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sts(exchange);
            }
        });
        endpoint = new NanoHTTPD(address.getHostAddress(), 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return object(session);
                } catch (IOException e) {
                    return error(Response.Status.BAD_REQUEST, "IncompleteBody");
                }
            }
        };
        endpoint.start();
    }

    void stop() {
        if (endpoint != null) {
            endpoint.stop();
            endpoint = null;
        }
    }

    /**
     * The endpoint URL (UrlSettings.ossEndpoint).
     */
    public String endpointUrl() {
        return "http://127.0.0.1:" + endpoint.getListeningPort();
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

    private NanoHTTPD.Response object(NanoHTTPD.IHTTPSession session) throws IOException {
        String path = session.getUri();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> headers = session.getHeaders();
        String host = headers.get("host");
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
        NanoHTTPD.Method method = session.getMethod();
        if (key.isEmpty()) {
            return error(NanoHTTPD.Response.Status.BAD_REQUEST, "InvalidObjectName");
        } else if (method == NanoHTTPD.Method.PUT) {
            String length = headers.get("content-length");
            byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(bytes);
            if (!authorized(headers)) {
                return error(NanoHTTPD.Response.Status.FORBIDDEN, "AccessDenied");
            }
            String type = headers.get("content-type");
            synchronized (this) {
                objects.put(bucket + "/" + key, new StoredObject(bytes, type == null ? "application/octet-stream" : type));
            }
            NanoHTTPD.Response response = response(NanoHTTPD.Response.Status.OK, null, new byte[0]);
            response.addHeader("ETag", "\"" + md5(bytes) + "\"");
            return response;
        } else if (method == NanoHTTPD.Method.GET) {
            StoredObject object;
            synchronized (this) {
                object = objects.get(bucket + "/" + key);
            }
            if (object == null) {
                return error(NanoHTTPD.Response.Status.NOT_FOUND, "NoSuchKey");
            }
            return response(NanoHTTPD.Response.Status.OK, object.contentType, object.bytes);
        } else {
            return error(NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED, "MethodNotAllowed");
        }
    }

    /**
     * A put needs a temporary key this server handed out ("Authorization: OSS keyId:signature")
     * and that key's security token.
     */
    private synchronized boolean authorized(Map<String, String> headers) {
        String authorization = headers.get("authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
            return false;
        }
        String keyId = authorization.substring(4, authorization.indexOf(':')).trim();
        String token = credentials.get(keyId);
        return token != null && token.equals(headers.get("x-oss-security-token"));
    }

    private static NanoHTTPD.Response error(NanoHTTPD.Response.Status status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
        return response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static NanoHTTPD.Response response(NanoHTTPD.Response.Status status, String contentType, byte[] body) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(status, contentType,
                new ByteArrayInputStream(body), body.length);
        response.addHeader("x-oss-request-id", UUID.randomUUID().toString());
        return response;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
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
