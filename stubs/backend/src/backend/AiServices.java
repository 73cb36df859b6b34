// Backend stand-in (test support, not app code): PLAIN STAND-INS for the AI services on 203.0.113.10:5002/5006 and the pose hint route.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Request;
import backend.Backend.Response;

/**
 * PLAIN STAND-INS for the AI services (test support, not app code). No model runs here: the real
 * services do recognition and generation that no served package can do, so each route computes a
 * simple reply from the request and the template catalogue and keeps the reply shape the app
 * parses.
 * <ul>
 * <li>POST 203.0.113.10:5002/recommend (multipart text, model_id, images*) -> {"recommended_images":
 * [{group_id, image_id, image_url}], "advice"}: templates whose name/tags/creator share words with
 * the text (best first, at most 8); with no match but with images, two templates picked from the
 * images' total size; advice text built from the text, the picks and the image count/size.</li>
 * <li>POST 203.0.113.10:5002/search (JSON {"text"}) -> {"query", "totalElements", "content": [E12
 * template entries]} matched the same way.</li>
 * <li>POST 203.0.113.10:5002/recommend_scene (multipart "image", the camera frame) ->
 * {"recommended_images": [{image_url, group_id, image_id}] (3 model images picked from the frame's
 * bytes), "frameBytes"}.</li>
 * <li>POST 203.0.113.10:5006/chat_v5 (JSON {base64_image, base64_audio: 16 kHz mono PCM16}) ->
 * text/event-stream body of "data: {json}" lines: {"function_used"}, {"text_delta"}...,
 * {"audio_chunk": base64 16 kHz mono PCM16 tone}, {"status":"finished","usage":{...}}, then
 * "data: [DONE]"; the reply text states the audio length and frame size. function_used is
 * "recommend" for a silent recording with a frame, else "chat". Audio under 0.1 s (3200 bytes,
 * also empty) or bad base64 -> one {"error","details"} event.</li>
 * <li>GET api.posecam.example:9090/imagetemplate/get-picture-columns/&lt;imageId&gt; -> {"imageId",
 * "templateId", "columns": [hint, ...], "0": hint0, "1": hint1, ...}: the pose hint texts of that
 * template image from templates.json, by pose status index.</li>
 * </ul>
 */
final class AiServices {
    private AiServices() {
    }

    static Response handle(Store st, Request req) throws Exception {
        String p = req.path;
        try {
            if (p.startsWith("/imagetemplate/get-picture-columns/") && req.method.equals("GET")) {
                return pictureColumns(st, p.substring("/imagetemplate/get-picture-columns/".length()));
            }
            if (!req.method.equals("POST")) {
                return null;
            }
            switch (p) {
                case "/recommend":
                    return recommend(st, req);
                case "/search":
                    return search(st, req);
                case "/recommend_scene":
                    return recommendScene(st, req);
                case "/chat_v5":
                    return chat(st, req);
                default:
                    return null;
            }
        } catch (Routes.BadRequest e) {
            return Response.json(e.code, new JSONObject().put("error", e.getMessage()));
        }
    }

    /** Templates sharing words with the text, best first. */
    static List<Store.Template> match(Store st, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        List<Store.Template> out = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        synchronized (st) {
            for (Store.Template tpl : st.templates) {
                List<String> terms = new ArrayList<>(tpl.tags);
                for (String w : tpl.name.split("\\s+")) {
                    terms.add(w);
                }
                if (tpl.creator != null) {
                    terms.add(tpl.creator);
                }
                int score = 0;
                for (String term : terms) {
                    String k = term.toLowerCase(Locale.ROOT).trim();
                    if (k.length() >= 2 && t.contains(k)) {
                        score++;
                    }
                }
                for (String w : t.split("[\\s,，。.!！?？、]+")) {
                    if (w.length() >= 2 && tpl.name.toLowerCase(Locale.ROOT).contains(w)) {
                        score++;
                    }
                }
                if (score > 0) {
                    int at = 0;
                    while (at < scores.size() && scores.get(at) >= score) {
                        at++;
                    }
                    out.add(at, tpl);
                    scores.add(at, score);
                }
            }
        }
        return out;
    }

    private static Response recommend(Store st, Request req) throws Exception {
        String text = "";
        int images = 0;
        long bytes = 0;
        for (Media.Part part : Media.parts(req)) {
            if ("text".equals(part.name)) {
                text = part.text();
            } else if ("images".equals(part.name)) {
                images++;
                bytes += part.data.length;
            }
        }
        if (text.trim().isEmpty() && images == 0) {
            throw new Routes.BadRequest(400, "text or images required");
        }
        List<Store.Template> picks = match(st, text);
        if (picks.isEmpty() && images > 0 && !st.templates.isEmpty()) {
            int n = st.templates.size();
            int first = (int) (bytes % n);
            picks.add(st.templates.get(first));
            if (n > 1) {
                picks.add(st.templates.get((first + 1) % n));
            }
        }
        while (picks.size() > 8) {
            picks.remove(picks.size() - 1);
        }
        JSONArray rec = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (Store.Template t : picks) {
            Store.Model m = t.models.get(0);
            rec.put(new JSONObject().put("group_id", t.templateId).put("image_id", m.imageId).put("image_url", m.imagePath()));
            names.append(names.length() == 0 ? "" : "、").append('「').append(t.name).append('」');
        }
        StringBuilder advice = new StringBuilder();
        if (!text.trim().isEmpty()) {
            advice.append("关于「").append(text.trim()).append("」：");
        }
        if (images > 0) {
            advice.append("收到").append(images).append("张图片（共").append((bytes + 1023) / 1024).append("KB）。");
        }
        advice.append(picks.isEmpty() ? "暂时没有找到合适的模板。" : "推荐参考" + names + "。");
        return Response.json(new JSONObject().put("recommended_images", rec).put("advice", advice.toString()));
    }

    private static Response search(Store st, Request req) throws Exception {
        String text = Routes.jsonObject(req).optString("text", "").trim();
        if (text.isEmpty()) {
            throw new Routes.BadRequest(400, "text required");
        }
        JSONArray content = new JSONArray();
        for (Store.Template t : match(st, text)) {
            content.put(st.templateJson(t));
        }
        return Response.json(new JSONObject().put("query", text).put("totalElements", content.length()).put("content", content));
    }

    private static Response recommendScene(Store st, Request req) throws Exception {
        byte[] frame = null;
        for (Media.Part part : Media.parts(req)) {
            if ("image".equals(part.name)) {
                frame = part.data;
            }
        }
        if (frame == null || frame.length == 0) {
            throw new Routes.BadRequest(400, "image required");
        }
        List<Store.Model> models = new ArrayList<>();
        synchronized (st) {
            for (Store.Template t : st.templates) {
                models.addAll(t.models);
            }
        }
        long sum = 0;
        for (byte b : frame) {
            sum += b & 0xff;
        }
        JSONArray rec = new JSONArray();
        for (int i = 0; i < Math.min(3, models.size()); i++) {
            Store.Model m = models.get((int) ((sum + i) % models.size()));
            rec.put(new JSONObject().put("image_url", m.imagePath()).put("group_id", m.templateId).put("image_id", m.imageId));
        }
        return Response.json(new JSONObject().put("recommended_images", rec).put("frameBytes", frame.length));
    }

    private static Response chat(Store st, Request req) throws Exception {
        JSONObject body = Routes.jsonObject(req);
        byte[] image = decode(body.optString("base64_image", ""));
        byte[] audio = decode(body.optString("base64_audio", ""));
        StringBuilder sse = new StringBuilder();
        if (image == null || audio == null || audio.length < 3200) {
            event(sse, new JSONObject().put("error", "invalid input")
                    .put("details", image == null || audio == null ? "base64 decoding failed" : "base64_audio is shorter than 0.1 s"));
        } else {
            double seconds = audio.length / 32000.0;
            boolean withFrame = image.length > 0;
            // a silent recording (no sample above 1/32 of full scale) with a frame asks for scene recommendations
            boolean silent = true;
            for (int i = 0; i + 1 < audio.length && silent; i += 2) {
                silent = Math.abs((short) ((audio[i] & 0xff) | (audio[i + 1] << 8))) < 1024;
            }
            event(sse, new JSONObject().put("function_used", withFrame && silent ? "recommend" : "chat"));
            StringBuilder reply = new StringBuilder(String.format(Locale.ROOT, "收到%.1f秒的语音", seconds));
            reply.append(withFrame ? String.format(Locale.ROOT, "和一张%dKB的画面。", (image.length + 1023) / 1024) : "。");
            if (withFrame && !st.templates.isEmpty()) {
                Store.Template t = st.templates.get(image.length % st.templates.size());
                reply.append("可以试试模板「").append(t.name).append("」。");
            }
            String text = reply.toString();
            for (int i = 0; i < text.length(); i += 4) {
                event(sse, new JSONObject().put("text_delta", text.substring(i, Math.min(text.length(), i + 4))));
            }
            event(sse, new JSONObject().put("audio_chunk", Base64.getEncoder().encodeToString(tone(text.length()))));
            int prompt = (image.length + 1023) / 1024 + (int) Math.round(seconds * 25);
            event(sse, new JSONObject().put("status", "finished").put("usage", new JSONObject()
                    .put("prompt_tokens", prompt).put("completion_tokens", text.length())
                    .put("total_tokens", prompt + text.length())));
        }
        sse.append("data: [DONE]\n\n");
        Response r = new Response(200, "text/event-stream;charset=UTF-8", sse.toString().getBytes(StandardCharsets.UTF_8));
        r.headers.put("Cache-Control", "no-cache");
        return r;
    }

    private static void event(StringBuilder sse, JSONObject json) {
        sse.append("data: ").append(json).append("\n\n");
    }

    private static byte[] decode(String b64) {
        try {
            return Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 16 kHz mono PCM16 little-endian, 440 Hz, 50 ms per reply character. */
    static byte[] tone(int chars) {
        int samples = 16000 * chars / 20;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static Response pictureColumns(Store st, String id) throws Exception {
        long imageId;
        try {
            imageId = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new Routes.BadRequest(400, "imageId must be a number");
        }
        Store.Model m = st.model(imageId);
        if (m == null) {
            throw new Routes.BadRequest(404, "unknown imageId " + imageId);
        }
        JSONObject o = new JSONObject().put("imageId", m.imageId).put("templateId", m.templateId)
                .put("columns", new JSONArray(m.hints));
        for (int i = 0; i < m.hints.size(); i++) {
            o.put(String.valueOf(i), m.hints.get(i));
        }
        return Response.json(o);
    }
}
