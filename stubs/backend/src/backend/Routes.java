// Backend stand-in (test support, not app code): routes of the app backend (api.example:9090 and aliases) and analytics (api.example:9191).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Request;
import backend.Backend.Response;

/**
 * Routes of the app backend stand-in (test support, not app code): api.example:9090 and its other
 * names (server.example, chat.example, search.service.example, app.photohelper.example), plus the
 * analytics route of api.example:9191. Every answer is computed from the request and the
 * {@link Store}. Auth: "raw" routes want header Authorization: &lt;token&gt;, the chat routes want
 * Authorization: Bearer &lt;token&gt;; a bad, expired or missing token gets 401 {"msg","success":false}.
 * Routes not in the app's first commit, as the client calls them: GET /user/refreshToken,
 * POST /favorites/cancel-batch, POST /user-template/delete-template-images, POST /feedback.
 */
final class Routes {
    /** Same pattern PhoneLoginPage checks before asking for a code. */
    static final String PHONE = "(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}";
    /** The exact msg that lets PhoneLoginCallback ask for an SMS code. */
    static final String PHONE_OK = "手机号可以正常注册";

    private Routes() {
    }

    static final class BadRequest extends Exception {
        final int code;

        BadRequest(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Response handle(Store st, Request req) throws Exception {
        try {
            return route(st, req);
        } catch (BadRequest e) {
            return Response.json(e.code, new JSONObject().put("msg", e.getMessage()).put("success", false));
        }
    }

    private static Response route(Store st, Request req) throws Exception {
        String p = req.path;
        String m = req.method;
        switch (p) {
            case "/user/loginWithPassword":
                need(m, "POST");
                return loginWithPassword(st, req);
            case "/user/checkPhoneStatus":
                need(m, "POST");
                return checkPhoneStatus(st, req);
            case "/user/loginWithTel":
                need(m, "POST");
                return loginWithTel(st, req);
            case "/user/updateUserInfo":
                need(m, "PUT");
                return updateUserInfo(st, req, auth(st, req, false));
            case "/user/deleteAccount":
                need(m, "POST");
                return deleteAccount(st, auth(st, req, false));
            case "/user/refreshToken":
                need(m, "GET");
                return refreshToken(st, auth(st, req, false));
            case "/image/Personal":
                need(m, "POST");
                return uploadAvatar(st, req, auth(st, req, false));
            case "/image/PersonalPaths":
                need(m, "GET");
                return avatarPaths(st, auth(st, req, false));
            case "/favorites/user":
                need(m, "GET");
                return favoritePage(st, req, auth(st, req, false));
            case "/favorites/user/all":
                need(m, "GET");
                return Response.json(st.favoritesJson(auth(st, req, false).username));
            case "/favorites/add":
                need(m, "POST");
                return addFavorites(st, req, auth(st, req, false));
            case "/favorites/cancel":
                need(m, "POST");
                return cancelFavorites(st, req, auth(st, req, false));
            case "/favorites/cancel-batch":
                need(m, "POST");
                return cancelFavoritesByKeys(st, req, auth(st, req, false));
            case "/imagetemplate/images":
                need(m, "GET");
                return templatePage(st, req);
            case "/imagetemplate/get-templates-with-images":
                need(m, "GET");
                return templatesWithImages(st, req);
            case "/user-template/get-user-templates-without":
                need(m, "GET");
                return worksPage(st, req, auth(st, req, false));
            case "/user-template/get-user-templates":
                need(m, "GET");
                return Response.json(st.worksJson(auth(st, req, false).username));
            case "/user-template/upload-template-images":
                need(m, "POST");
                return uploadWorks(st, req, auth(st, req, false));
            case "/user-template/delete-template-images":
                need(m, "POST");
                return deleteWorks(st, req, auth(st, req, false));
            case "/api/chat/records":
                if (m.equals("GET")) {
                    return Response.json(chatRecordsForClient(st, auth(st, req, true)));
                }
                need(m, "POST");
                return addChatRecord(st, req, auth(st, req, true));
            case "/api/chat/images/upload":
                need(m, "POST");
                return uploadChatImages(st, req, auth(st, req, true));
            case "/api/search/upload":
                need(m, "POST");
                return searchUpload(st, req);
            case "/api/search/hot":
                need(m, "GET");
                return searchHot(st, req);
            case "/api/data-collection/batch-collect":
                need(m, "POST");
                return batchCollect(st, req);
            case "/feedback":
                need(m, "POST");
                return feedback(st, req);
            default:
                break;
        }
        if (p.startsWith("/sms/register/createCode/")) {
            need(m, "GET");
            return createCode(st, p.substring("/sms/register/createCode/".length()));
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static void need(String method, String wanted) throws BadRequest {
        if (!method.equals(wanted)) {
            throw new BadRequest(405, "method " + method + " not allowed, use " + wanted);
        }
    }

    /** The signed-in user; raw token, or "Bearer token" when bearer. */
    static Store.User auth(Store st, Request req, boolean bearer) throws BadRequest {
        String h = req.header("authorization");
        if (h != null && bearer) {
            h = h.startsWith("Bearer ") ? h.substring(7) : null;
        }
        Store.User u = st.verify(h);
        if (u == null) {
            throw new BadRequest(401, "未登录或登录已过期");
        }
        return u;
    }

    static JSONObject jsonObject(Request req) throws BadRequest {
        try {
            return new JSONObject(req.bodyText());
        } catch (JSONException e) {
            throw new BadRequest(400, "请求体不是JSON对象");
        }
    }

    static JSONArray jsonArray(Request req) throws BadRequest {
        try {
            return new JSONArray(req.bodyText());
        } catch (JSONException e) {
            throw new BadRequest(400, "请求体不是JSON数组");
        }
    }

    static int intParam(Map<String, String> params, String name, int dflt) throws BadRequest {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(400, "参数" + name + "不是数字");
        }
    }

    /** Spring-style page: totalPages, totalElements, number, size, content. */
    static JSONObject page(JSONArray all, int page, int size) throws JSONException {
        int total = all.length();
        JSONArray content = new JSONArray();
        for (int i = page * size; i < Math.min(total, (page + 1) * size); i++) {
            content.put(all.get(i));
        }
        return new JSONObject()
                .put("totalPages", (total + size - 1) / size)
                .put("totalElements", total)
                .put("number", page)
                .put("size", size)
                .put("content", content);
    }

    static int[] paging(Request req) throws BadRequest {
        Map<String, String> q = req.params();
        int page = intParam(q, "page", 0);
        int size = intParam(q, "size", 10);
        if (page < 0 || size <= 0) {
            throw new BadRequest(400, "page必须>=0且size必须>0");
        }
        return new int[]{page, size};
    }

    static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("msg", msg).put("success", true);
    }

    // ---------------------------------------------------------------- accounts

    private static Response loginWithPassword(Store st, Request req) throws Exception {
        JSONObject body = jsonObject(req);
        String tel = body.optString("tel", "").trim();
        String password = body.optString("password", "");
        Store.User u = st.userByTel(tel);
        if (u == null) {
            return Response.json(new JSONObject().put("msg", "用户不存在").put("success", false));
        }
        if (u.passwordHash == null) {
            return Response.json(new JSONObject().put("msg", "该账号未设置密码，请用验证码登录").put("success", false));
        }
        if (!st.checkPassword(u, password)) {
            return Response.json(new JSONObject().put("msg", "密码错误").put("success", false));
        }
        return Response.json(loginResult(st, u));
    }

    private static JSONObject loginResult(Store st, Store.User u) throws Exception {
        return ok("登录成功").put("token", st.issueToken(u.username, st.tokenTtlSeconds)).put("detail", st.detail(u));
    }

    private static Response checkPhoneStatus(Store st, Request req) throws Exception {
        String phone = jsonObject(req).optString("phoneNumber", "").trim();
        if (!phone.matches(PHONE)) {
            return Response.json(new JSONObject().put("msg", "手机号格式不正确").put("success", false));
        }
        // Both new and known numbers may get a code: loginWithTel registers or signs in.
        return Response.json(ok(PHONE_OK).put("registered", st.userByTel(phone) != null));
    }

    private static Response createCode(Store st, String phone) throws Exception {
        if (!phone.matches(PHONE)) {
            return Response.json(400, new JSONObject().put("msg", "手机号格式不正确").put("success", false));
        }
        SmsGateway.send(phone);
        return Response.json(ok("验证码已发送"));
    }

    private static Response loginWithTel(Store st, Request req) throws Exception {
        JSONObject body = jsonObject(req);
        String tel = body.optString("tel", "").trim();
        String code = body.optString("code", "");
        if (!SmsGateway.consume(tel, code)) {
            return Response.json(new JSONObject().put("msg", "验证码错误或已过期").put("success", false));
        }
        Store.User u = st.userByTel(tel);
        if (u == null) {
            u = st.register(tel);
            Backend.log("registered user " + u.username + " for " + tel);
        }
        return Response.json(loginResult(st, u));
    }

    private static Response updateUserInfo(Store st, Request req, Store.User u) throws Exception {
        JSONObject body = jsonObject(req);
        boolean changed = false;
        synchronized (st) {
            if (body.has("password")) {
                String pw = body.optString("password", "");
                if (pw.isEmpty()) {
                    throw new BadRequest(400, "密码不能为空");
                }
                st.setPassword(u, pw);
                changed = true;
            }
            if (body.has("nickname")) {
                String nick = body.optString("nickname", "").trim();
                if (nick.isEmpty()) {
                    throw new BadRequest(400, "昵称不能为空");
                }
                u.nickname = nick;
                changed = true;
            }
        }
        if (!changed) {
            throw new BadRequest(400, "没有可修改的字段");
        }
        return Response.json(ok("修改成功").put("detail", st.detail(u)));
    }

    private static Response deleteAccount(Store st, Store.User u) throws Exception {
        synchronized (st) {
            st.users.remove(u.username);
            for (String p : allUploadsOf(u)) {
                st.uploads.remove(p);
            }
        }
        return Response.json(ok("账号已注销"));
    }

    private static List<String> allUploadsOf(Store.User u) {
        List<String> paths = new ArrayList<>(u.avatars);
        for (Store.Work w : u.works) {
            paths.add(w.imagePath);
        }
        for (Store.ChatRecord r : u.chats) {
            paths.addAll(r.imagePaths);
        }
        return paths;
    }

    private static Response refreshToken(Store st, Store.User u) throws Exception {
        return Response.json(ok("刷新成功").put("token", st.issueToken(u.username, st.tokenTtlSeconds)));
    }

    private static Response uploadAvatar(Store st, Request req, Store.User u) throws Exception {
        Media.Part file = null;
        for (Media.Part part : Media.parts(req)) {
            if ("file".equals(part.name) && part.filename != null) {
                file = part;
            }
        }
        if (file == null || file.data.length == 0) {
            throw new BadRequest(400, "缺少图片文件");
        }
        String path = st.storeUpload("/personal/" + u.username, Media.ext(file.filename, ".jpg"), file.contentType, file.data);
        synchronized (st) {
            u.avatars.add(0, path);
        }
        return Response.json(ok("上传成功").put("path", path));
    }

    private static Response avatarPaths(Store st, Store.User u) throws Exception {
        JSONArray a = new JSONArray();
        synchronized (st) {
            for (String p : u.avatars) {
                a.put(new JSONObject().put("path", p));
            }
        }
        return Response.json(a);
    }

    // ---------------------------------------------------------------- favourites

    private static Response favoritePage(Store st, Request req, Store.User u) throws Exception {
        int[] pg = paging(req);
        JSONArray all = st.favoritesJson(u.username);
        JSONArray newestFirst = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            newestFirst.put(all.get(i));
        }
        return Response.json(page(newestFirst, pg[0], pg[1]));
    }

    /**
     * The app sends image paths with a fixed number of leading characters cut off (substring(30)
     * of a full URL), so a sent path names the catalogue image whose path ends with it.
     */
    static boolean samePath(String stored, String sent) {
        return sent != null && !sent.isEmpty() && (stored.equals(sent) || stored.endsWith(sent) || sent.endsWith(stored));
    }

    private static Store.Model resolve(Store st, String sent, long templateId) {
        Store.Template t = st.template(templateId);
        if (t != null) {
            for (Store.Model m : t.models) {
                if (samePath(m.imagePath(), sent)) {
                    return m;
                }
            }
        }
        for (Store.Template o : st.templates) {
            for (Store.Model m : o.models) {
                if (samePath(m.imagePath(), sent)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Response addFavorites(Store st, Request req, Store.User u) throws Exception {
        JSONArray items = jsonArray(req);
        int added = 0;
        int resolved = 0;
        synchronized (st) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                Store.Model m = resolve(st, o.optString("imagePath", ""), o.optLong("templateId", -1));
                if (m == null) {
                    continue;
                }
                resolved++;
                boolean present = false;
                for (Store.Fav f : u.favs) {
                    present |= f.imageId == m.imageId;
                }
                if (!present) {
                    Store.Fav f = new Store.Fav();
                    f.templateId = m.templateId;
                    f.imageId = m.imageId;
                    f.imagePath = m.imagePath();
                    u.favs.add(f);
                    added++;
                }
            }
        }
        if (resolved == 0) {
            throw new BadRequest(404, "图片不存在");
        }
        return Response.json(ok("收藏成功").put("added", added).put("total", u.favs.size()));
    }

    private static Response cancelFavorites(Store st, Request req, Store.User u) throws Exception {
        JSONArray items = jsonArray(req);
        int removed = 0;
        synchronized (st) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                String sent = o.optString("imagePath", "");
                long tid = o.optLong("templateId", -1);
                boolean tidMatches = false;
                for (Store.Fav f : u.favs) {
                    tidMatches |= f.templateId == tid && samePath(f.imagePath, sent);
                }
                for (Iterator<Store.Fav> it = u.favs.iterator(); it.hasNext(); ) {
                    Store.Fav f = it.next();
                    if (samePath(f.imagePath, sent) && (!tidMatches || f.templateId == tid)) {
                        it.remove();
                        removed++;
                    }
                }
            }
        }
        if (removed == 0) {
            throw new BadRequest(404, "收藏不存在");
        }
        return Response.json(ok("取消收藏成功").put("removed", removed).put("total", u.favs.size()));
    }

    /** Keys "templateId_imageId" (as the app's favourites DB stores them). */
    private static Response cancelFavoritesByKeys(Store st, Request req, Store.User u) throws Exception {
        JSONArray keys = jsonArray(req);
        int removed = 0;
        synchronized (st) {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.optString(i, "");
                for (Iterator<Store.Fav> it = u.favs.iterator(); it.hasNext(); ) {
                    Store.Fav f = it.next();
                    if (key.equals(f.templateId + "_" + f.imageId)) {
                        it.remove();
                        removed++;
                    }
                }
            }
        }
        if (removed == 0) {
            throw new BadRequest(404, "收藏不存在");
        }
        return Response.json(ok("取消收藏成功").put("removed", removed).put("total", u.favs.size()));
    }

    // ---------------------------------------------------------------- catalogue

    private static Response templatePage(Store st, Request req) throws Exception {
        int[] pg = paging(req);
        JSONArray all = new JSONArray();
        synchronized (st) {
            for (Store.Template t : st.templates) {
                all.put(st.templateJson(t));
            }
        }
        return Response.json(page(all, pg[0], pg[1]));
    }

    private static Response templatesWithImages(Store st, Request req) throws Exception {
        String ids = req.params().get("templateIds");
        if (ids == null) {
            throw new BadRequest(400, "缺少templateIds");
        }
        JSONArray out = new JSONArray();
        for (String s : ids.split(",")) {
            long id;
            try {
                id = Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            Store.Template t = st.template(id);
            if (t == null) {
                continue;
            }
            JSONArray images = new JSONArray();
            for (Store.Model m : t.models) {
                images.put(new JSONObject().put("imageId", m.imageId).put("imagePath", m.imagePath()));
            }
            JSONObject o = new JSONObject().put("templateId", t.templateId).put("templateName", t.name)
                    .put("coverPath", t.coverPath()).put("images", images);
            if (t.creator != null) {
                o.put("creatorName", t.creator);
            }
            out.put(o);
        }
        return Response.json(out);
    }

    // ---------------------------------------------------------------- own works

    private static Response worksPage(Store st, Request req, Store.User u) throws Exception {
        int[] pg = paging(req);
        return Response.json(page(st.worksJson(u.username), pg[0], pg[1]));
    }

    private static Response uploadWorks(Store st, Request req, Store.User u) throws Exception {
        List<Media.Part> files = new ArrayList<>();
        for (Media.Part part : Media.parts(req)) {
            if ("files".equals(part.name) && part.data.length > 0) {
                files.add(part);
            }
        }
        if (files.isEmpty()) {
            throw new BadRequest(400, "没有上传文件");
        }
        if (files.size() > 9) {
            throw new BadRequest(400, "一次最多上传9张图片");
        }
        JSONArray out = new JSONArray();
        synchronized (st) {
            for (Media.Part f : files) {
                Store.Work w = new Store.Work();
                w.imageId = st.nextWorkId();
                w.imagePath = "/works/" + u.username + "/" + w.imageId + ".webp";
                st.uploads.put(w.imagePath, new Store.Blob(f.contentType, f.data));
                u.works.add(w);
                out.put(new JSONObject().put("imageId", w.imageId).put("imagePath", w.imagePath));
            }
        }
        return Response.json(ok("上传成功").put("images", out));
    }

    private static Response deleteWorks(Store st, Request req, Store.User u) throws Exception {
        JSONArray ids = jsonArray(req);
        int deleted = 0;
        synchronized (st) {
            for (int i = 0; i < ids.length(); i++) {
                long id;
                try {
                    id = Long.parseLong(String.valueOf(ids.get(i)).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                for (Iterator<Store.Work> it = u.works.iterator(); it.hasNext(); ) {
                    Store.Work w = it.next();
                    if (w.imageId == id) {
                        it.remove();
                        st.uploads.remove(w.imagePath);
                        deleted++;
                    }
                }
            }
        }
        if (deleted == 0) {
            throw new BadRequest(404, "作品不存在");
        }
        return Response.json(ok("删除成功").put("deleted", deleted));
    }

    // ---------------------------------------------------------------- chat records

    private static JSONArray chatRecordsForClient(Store st, Store.User u) {
        return st.chatJson(u.username);
    }

    private static Response addChatRecord(Store st, Request req, Store.User u) throws Exception {
        JSONObject body = jsonObject(req);
        Object model = body.opt("modelText");
        Store.ChatRecord r = new Store.ChatRecord();
        r.userText = body.optString("userText", "");
        r.modelText = model == null || model == JSONObject.NULL ? "[]" : model.toString();
        synchronized (st) {
            r.recordId = st.nextRecordId();
            u.chats.add(r);
        }
        return Response.json(new JSONObject().put("recordId", r.recordId).put("message", "记录已保存"));
    }

    private static Response uploadChatImages(Store st, Request req, Store.User u) throws Exception {
        long recordId = -1;
        List<Media.Part> files = new ArrayList<>();
        for (Media.Part part : Media.parts(req)) {
            if ("recordId".equals(part.name)) {
                try {
                    recordId = Long.parseLong(part.text().trim());
                } catch (NumberFormatException ignored) {
                }
            } else if ("file".equals(part.name) && part.data.length > 0) {
                files.add(part);
            }
        }
        Store.ChatRecord record = null;
        synchronized (st) {
            for (Store.ChatRecord r : u.chats) {
                if (r.recordId == recordId) {
                    record = r;
                }
            }
        }
        if (record == null) {
            throw new BadRequest(404, "聊天记录不存在");
        }
        if (files.isEmpty()) {
            throw new BadRequest(400, "没有上传文件");
        }
        JSONArray paths = new JSONArray();
        for (Media.Part f : files) {
            String path = st.storeUpload("/chat/images/" + recordId, Media.ext(f.filename, ".jpg"), f.contentType, f.data);
            synchronized (st) {
                record.imagePaths.add(path);
            }
            paths.put(path);
        }
        return Response.json(ok("上传成功").put("recordId", recordId).put("paths", paths));
    }

    // ---------------------------------------------------------------- search / analytics

    private static Response searchUpload(Store st, Request req) throws Exception {
        JSONObject body = jsonObject(req);
        String keyword = body.optString("keyword", "").trim();
        if (keyword.isEmpty()) {
            throw new BadRequest(400, "关键词不能为空");
        }
        st.countSearch(keyword);
        return Response.json(ok("ok").put("keyword", keyword).put("count", st.searchCounts().get(keyword)));
    }

    private static Response searchHot(Store st, Request req) throws Exception {
        Map<String, String> q = req.params();
        String query = q.getOrDefault("query", "").trim();
        int limit = intParam(q, "limit", 10);
        List<Map.Entry<String, Integer>> hits = new ArrayList<>();
        for (Map.Entry<String, Integer> e : st.searchCounts().entrySet()) {
            if (e.getKey().toLowerCase().contains(query.toLowerCase())) {
                hits.add(e);
            }
        }
        hits.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JSONArray results = new JSONArray();
        for (int i = 0; i < Math.min(limit, hits.size()); i++) {
            results.put(new JSONObject().put("keyword", hits.get(i).getKey()).put("search_count", hits.get(i).getValue()));
        }
        return Response.json(new JSONObject().put("query", query).put("results", results));
    }

    private static Response batchCollect(Store st, Request req) throws Exception {
        JSONArray batch = jsonArray(req);
        st.addAnalytics(batch);
        return Response.json(ok("ok").put("received", batch.length()).put("batches", st.analyticsBatches().size()));
    }

    /** Stores the text with the user of the token, if a valid one is sent. */
    private static Response feedback(Store st, Request req) throws Exception {
        String content = jsonObject(req).optString("content", "").trim();
        if (content.isEmpty()) {
            throw new BadRequest(400, "反馈内容不能为空");
        }
        Store.User u = st.verify(req.header("authorization"));
        st.addFeedback(new JSONObject().put("username", u == null ? null : u.username).put("content", content));
        return Response.json(ok("感谢您的反馈"));
    }
}
