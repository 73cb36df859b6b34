// Backend stand-in (test support, not app code): image hosts, web pages, filter service (203.0.113.10:5000) and multipart parsing.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Request;
import backend.Backend.Response;

/**
 * Images, web pages and filter packs of the backend stand-in (test support, not app code).
 * <ul>
 * <li>Image hosts (https media/cdn/assets/images/photos/api/app.photohelper/api.photo-service
 * .example): uploaded files are served back as uploaded; paths the catalogue hands out get a
 * small solid-colour PNG made here (colour from the path; model images, not covers, with a darker
 * person-sized block in the middle), whatever the extension (.webp paths get PNG bytes). /privacy-policy and /user-agreement get a small HTML page.</li>
 * <li>Filter service 203.0.113.10:5000: GET /api/filters -> [{id, name}];
 * GET /api/preview/&lt;id&gt; -> PNG of a colour ramp with the filter applied;
 * GET /api/download/android/&lt;id&gt; -> zip holding exactly one entry, {@code filter.json}, at its root:
 * <pre>{"multiply":[1.1,1.02,0.88],"offset":[0.047,0.016,-0.024],"saturation":1.0}</pre>
 * (FilterRenderer.readFilterConfig's format). Channels c in 0..1: f = c * multiply + offset, then
 * f = grey + (f - grey) * saturation with grey = 0.299 r + 0.587 g + 0.114 b; clamped to 0..1.</li>
 * </ul>
 */
final class Media {
    static final String FILTER_FILE = "filter.json";

    private Media() {
    }

    // ---------------------------------------------------------------- multipart

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Parts of a multipart/form-data body (empty list if the body is not multipart). */
    static List<Part> parts(Request req) throws Exception {
        List<Part> out = new ArrayList<>();
        String ct = req.header("content-type");
        MediaType type = ct == null ? null : MediaType.parse(ct);
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null || !"multipart".equals(type.type())) {
            return out;
        }
        try (MultipartReader reader = new MultipartReader(new Buffer().write(req.body), boundary)) {
            MultipartReader.Part p;
            while ((p = reader.nextPart()) != null) {
                Headers h = p.headers();
                Part part = new Part();
                String cd = h.get("Content-Disposition");
                part.name = dispositionParam(cd, "name");
                part.filename = dispositionParam(cd, "filename");
                part.contentType = h.get("Content-Type");
                part.data = p.body().readByteArray();
                out.add(part);
            }
        } catch (IOException e) {
            throw new Routes.BadRequest(400, "multipart解析失败: " + e.getMessage());
        }
        return out;
    }

    static String dispositionParam(String cd, String key) {
        if (cd == null) {
            return null;
        }
        for (String piece : cd.split(";")) {
            String s = piece.trim();
            if (s.startsWith(key + "=")) {
                String v = s.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** The file name's extension (".jpg") or dflt. */
    static String ext(String filename, String dflt) {
        if (filename == null) {
            return dflt;
        }
        int dot = filename.lastIndexOf('.');
        String e = dot < 0 ? "" : filename.substring(dot).toLowerCase();
        return e.matches("\\.[a-z0-9]{1,5}") ? e : dflt;
    }

    // ---------------------------------------------------------------- static files

    static Response handleStatic(Store st, Request req) throws Exception {
        String path = req.path;
        Store.Blob blob;
        synchronized (st) {
            blob = st.uploads.get(path);
        }
        if (blob != null) {
            String type = blob.contentType == null || blob.contentType.endsWith("/*")
                    ? sniff(blob.bytes) : blob.contentType;
            return new Response(200, type, blob.bytes);
        }
        if (st.isCataloguePath(path)) {
            int h = path.hashCode();
            int r = 64 + ((h >>> 16) & 0x7f);
            int g = 64 + ((h >>> 8) & 0x7f);
            int b = 64 + (h & 0x7f);
            // model images (not covers) hold a darker "person" block (x 30..70 %, y 20..90 %) on that colour,
            // so the native-lib stand-in's detector finds a box and key points in them
            boolean person = !path.endsWith("/cover.webp");
            return new Response(200, "image/png", png(64, 96, (x, y) -> person && x >= 19 && x < 45 && y >= 19 && y < 86
                    ? ((r / 3) << 16) | ((g / 3) << 8) | (b / 3) : (r << 16) | (g << 8) | b));
        }
        if (path.equals("/privacy-policy") || path.equals("/user-agreement")) {
            String title = path.equals("/privacy-policy") ? "隐私政策" : "用户协议";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + req.host + path + "</p></body></html>";
            return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- filters

    static Response handleFilters(Store st, Request req) throws Exception {
        String path = req.path;
        if (!req.method.equals("GET")) {
            return null;
        }
        if (path.equals("/api/filters")) {
            JSONArray a = new JSONArray();
            for (JSONObject f : st.filters) {
                a.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name")));
            }
            return Response.json(a);
        }
        if (path.startsWith("/api/preview/")) {
            JSONObject f = filter(st, path.substring("/api/preview/".length()));
            if (f == null) {
                return Response.json(404, new JSONObject().put("error", "unknown filter"));
            }
            return new Response(200, "image/png", png(64, 64, (x, y) -> apply(f, (x * 4) << 16 | (y * 4) << 8 | 128)));
        }
        if (path.startsWith("/api/download/android/")) {
            JSONObject f = filter(st, path.substring("/api/download/android/".length()));
            if (f == null) {
                return Response.json(404, new JSONObject().put("error", "unknown filter"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.putNextEntry(new ZipEntry(FILTER_FILE));
                JSONObject pack = new JSONObject().put("multiply", f.get("multiply")).put("offset", f.get("offset"))
                        .put("saturation", f.get("saturation"));
                zip.write(pack.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            Response r = new Response(200, "application/zip", buf.toByteArray());
            r.headers.put("Content-Disposition", "attachment; filename=\"" + f.getString("id") + ".zip\"");
            return r;
        }
        return null;
    }

    static JSONObject filter(Store st, String id) {
        for (JSONObject f : st.filters) {
            if (f.optString("id").equals(Request.decode(id))) {
                return f;
            }
        }
        return null;
    }

    /** Applies a filter.json config to one 0xRRGGBB pixel. */
    static int apply(JSONObject f, int rgb) {
        JSONArray mul = f.optJSONArray("multiply");
        JSONArray add = f.optJSONArray("offset");
        double[] c = new double[3];
        for (int i = 0; i < 3; i++) {
            c[i] = ((rgb >> (16 - 8 * i)) & 0xff) / 255.0 * mul.optDouble(i, 1) + add.optDouble(i, 0);
        }
        double grey = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
        int out = 0;
        for (int i = 0; i < 3; i++) {
            double v = grey + (c[i] - grey) * f.optDouble("saturation", 1);
            out = out << 8 | (int) Math.max(0, Math.min(255, Math.round(v * 255)));
        }
        return out;
    }

    // ---------------------------------------------------------------- PNG

    interface Pixels {
        int rgb(int x, int y);
    }

    /** An 8-bit RGB PNG, no interlace. */
    static byte[] png(int w, int h, Pixels pixels) {
        try {
            byte[] raw = new byte[h * (1 + w * 3)];
            int i = 0;
            for (int y = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    int c = pixels.rgb(x, y);
                    raw[i++] = (byte) (c >> 16);
                    raw[i++] = (byte) (c >> 8);
                    raw[i++] = (byte) c;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            while (!d.finished()) {
                z.write(tmp, 0, d.deflate(tmp));
            }
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream dh = new DataOutputStream(ihdr);
            dh.writeInt(w);
            dh.writeInt(h);
            dh.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
