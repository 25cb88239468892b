// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer): SVGAParser.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads SVGA files off the main thread and reports on the main thread. Reads the three forms of
 * the format: a zip holding movie.spec (1.x, JSON) or movie.binary (2.x, protobuf), and a
 * zlib-deflated protobuf (2.x). From the movie it takes the version and the parameters (view
 * box, fps, frames); anything unreadable fails through the callback.
 */
public class SVGAParser {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = context.getAssets().open(name);
                    complete(parse(readAll(in, true)), callback);
                } catch (Throwable e) {
                    fail(e, callback);
                }
            }
        });
    }

    /**
     * In this stub cacheKey is never read and each call parses the whole stream again, whereas the
     * library's parser uses the key to keep the unpacked movie in its cache directory and reuse it
     * on a later call.
     */
    public void decodeFromInputStream(final InputStream inputStream, final String cacheKey,
                                      final ParseCompletion callback, final boolean closeInputStream) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    complete(parse(readAll(inputStream, closeInputStream)), callback);
                } catch (Throwable e) {
                    fail(e, callback);
                }
            }
        });
    }

    private static void complete(final SVGAVideoEntity entity, final ParseCompletion callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(entity);
                }
            }
        });
    }

    private static void fail(final Throwable e, final ParseCompletion callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    static SVGAVideoEntity parse(byte[] data) throws Exception {
        if (data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.endsWith("movie.binary")) {
                        return parseBinary(readAll(zip, false));
                    }
                    if (name.endsWith("movie.spec")) {
                        return parseSpec(new String(readAll(zip, false), "UTF-8"));
                    }
                }
            } finally {
                zip.close();
            }
            throw new IOException("SVGA zip without movie.binary or movie.spec");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated SVGA data");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return parseBinary(out.toByteArray());
    }

    /** 1.x movie.spec: {"ver", "movie": {"viewBox": {"width", "height"}, "fps", "frames"}}. */
    private static SVGAVideoEntity parseSpec(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONObject movie = root.getJSONObject("movie");
        JSONObject viewBox = movie.optJSONObject("viewBox");
        return new SVGAVideoEntity(root.optString("ver"),
                viewBox != null ? viewBox.optDouble("width", 0) : 0,
                viewBox != null ? viewBox.optDouble("height", 0) : 0,
                movie.optInt("fps", 20), movie.optInt("frames", 0));
    }

    /**
     * 2.x MovieEntity (protobuf): 1 version (string), 2 params (MovieParams: 1 viewBoxWidth float,
     * 2 viewBoxHeight float, 3 fps int32, 4 frames int32); the other fields are skipped.
     */
    private static SVGAVideoEntity parseBinary(byte[] data) throws IOException {
        ProtoReader movie = new ProtoReader(data, 0, data.length);
        String version = "";
        double width = 0;
        double height = 0;
        int fps = 20;
        int frames = 0;
        boolean hasParams = false;
        while (movie.hasMore()) {
            int tag = (int) movie.readVarint();
            int field = tag >>> 3;
            int wire = tag & 7;
            if (field == 1 && wire == 2) {
                version = new String(movie.readBytes(), "UTF-8");
            } else if (field == 2 && wire == 2) {
                byte[] params = movie.readBytes();
                ProtoReader p = new ProtoReader(params, 0, params.length);
                hasParams = true;
                while (p.hasMore()) {
                    int ptag = (int) p.readVarint();
                    int pfield = ptag >>> 3;
                    int pwire = ptag & 7;
                    if (pfield == 1 && pwire == 5) {
                        width = Float.intBitsToFloat(p.readFixed32());
                    } else if (pfield == 2 && pwire == 5) {
                        height = Float.intBitsToFloat(p.readFixed32());
                    } else if (pfield == 3 && pwire == 0) {
                        fps = (int) p.readVarint();
                    } else if (pfield == 4 && pwire == 0) {
                        frames = (int) p.readVarint();
                    } else {
                        p.skip(pwire);
                    }
                }
            } else {
                movie.skip(wire);
            }
        }
        if (!hasParams) {
            throw new IOException("SVGA movie without params");
        }
        return new SVGAVideoEntity(version, width, height, fps, frames);
    }

    private static final class ProtoReader {
        private final byte[] buf;
        private int pos;
        private final int end;

        ProtoReader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long readVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = buf[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        int readFixed32() throws IOException {
            if (pos + 4 > end) {
                throw new IOException("truncated fixed32");
            }
            int v = (buf[pos] & 0xff) | (buf[pos + 1] & 0xff) << 8 | (buf[pos + 2] & 0xff) << 16
                    | (buf[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        byte[] readBytes() throws IOException {
            int len = (int) readVarint();
            if (len < 0 || pos + len > end) {
                throw new IOException("truncated field");
            }
            byte[] out = new byte[len];
            System.arraycopy(buf, pos, out, 0, len);
            pos += len;
            return out;
        }

        void skip(int wire) throws IOException {
            switch (wire) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    readBytes();
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("unknown wire type " + wire);
            }
            if (pos > end) {
                throw new IOException("truncated field");
            }
        }
    }

    public interface ParseCompletion {

        void onComplete(@NonNull SVGAVideoEntity videoItem);

        void onError(@NonNull Throwable e);
    }
}
