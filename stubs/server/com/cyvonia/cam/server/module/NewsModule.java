package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the news (workbench function 80): the categories (seed table
 * "newscategories"), the articles of a category or the ones the staff has collected (seed table
 * "news": categoryid, title, content, dept, author, publishtime, isheadline, enablecomment,
 * enablelike, readcount), an article's detail (its read count moves), collecting, likes of an
 * article or a comment, comments and replies (written, changed, deleted; listed hot or newest
 * first). Collections in "newscollects" (staffid, newsid), likes in "newslikes" (staffid, newsid,
 * commentid), comments in "newscomments" (newsid, parentid, staffid, content, time, replycomment).
 */
public class NewsModule implements Module {

    static final String NEWS = "news";
    static final String COLLECTS = "newscollects";
    static final String LIKES = "newslikes";
    static final String COMMENTS = "newscomments";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/cms/news/category/list", this::categories);
        server.on("/mobile/cms/news/list", this::list);
        server.on("/mobile/cms/news/detail", this::detail);
        server.on("/mobile/cms/news/collect/add", req -> collect(req, true));
        server.on("/mobile/cms/news/collect/delete", req -> collect(req, false));
        server.on("/mobile/cms/news/like", this::like);
        server.on("/mobile/cms/news/comment/edit", this::commentEdit);
        server.on("/mobile/cms/news/comment/delete", this::commentDelete);
        server.on("/mobile/cms/news/comment/list", this::comments);
        server.on("/mobile/cms/news/comment/replylist", this::replies);
    }

    private Object categories(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : req.store.all("newscategories")) {
            list.put(new JSONObject().put("categoryid", c.optString("id")).put("name", c.optString("name")));
        }
        return StubServer.ok().put("list", list);
    }

    /** A category's articles, or (iscollect) the ones the staff collected; headlines first, then newest. */
    private Object list(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String category = body.optString("categoryid");
        boolean collected = body.optBoolean("iscollect");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : req.store.all(NEWS)) {
            if (collected ? isCollected(req, self, n.optString("id"))
                    : category.isEmpty() || category.equals(n.optString("categoryid"))) {
                rows.add(n);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (a.optBoolean("isheadline") != b.optBoolean("isheadline")) {
                    return a.optBoolean("isheadline") ? -1 : 1;
                }
                return Long.compare(b.optLong("publishtime"), a.optLong("publishtime"));
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject n = rows.get(i);
            list.put(new JSONObject().put("newsid", n.optString("id")).put("title", n.optString("title"))
                    .put("content", n.optString("content")).put("thumb", n.optString("thumb"))
                    .put("picnum", n.optInt("picnum")).put("dept", n.optString("dept"))
                    .put("publishtime", n.optLong("publishtime")).put("isheadline", n.optBoolean("isheadline"))
                    .put("commentcount", topComments(req, n.optString("id")).size()));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private Object detail(Request req) throws JSONException {
        JSONObject self = req.staff();
        String id = req.json().optString("newsid");
        JSONObject n = req.store.get(NEWS, id);
        if (n == null) {
            return StubServer.fail(1, "该文章已被删除");
        }
        n.put("readcount", n.optInt("readcount") + 1);
        JSONObject category = req.store.get("newscategories", n.optString("categoryid"));
        return StubServer.ok().put("title", n.optString("title")).put("dept", n.optString("dept"))
                .put("author", n.optString("author")).put("thumb", n.optString("thumb"))
                .put("category", category == null ? "" : category.optString("name"))
                .put("content", n.optString("content")).put("readcount", n.optInt("readcount"))
                .put("likecount", likes(req, id, "").size())
                .put("haslike", self != null && hasLiked(req, self, id, ""))
                .put("iscollect", self != null && isCollected(req, self, id))
                .put("ismgr", self != null && self.optBoolean("ismanager"))
                .put("commentcount", topComments(req, id).size())
                .put("enablecomment", n.optBoolean("enablecomment", true))
                .put("enablelike", n.optBoolean("enablelike", true))
                .put("publishtime", n.optLong("publishtime")).put("isheadline", n.optBoolean("isheadline"))
                .put("copylimit", n.optBoolean("copylimit"));
    }

    private Object collect(Request req, boolean add) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String id = req.json().optString("newsid");
        if (req.store.get(NEWS, id) == null) {
            return StubServer.fail(1, "该文章已被删除");
        }
        synchronized (req.store) {
            for (JSONObject c : req.store.findAll(COLLECTS, "newsid", id)) {
                if (c.optString("staffid").equals(self.optString("id"))) {
                    if (add) {
                        return StubServer.ok();
                    }
                    req.store.remove(COLLECTS, c.optString("id"));
                }
            }
            if (add) {
                req.store.insert(COLLECTS, new JSONObject().put("staffid", self.optString("id")).put("newsid", id)
                        .put("time", System.currentTimeMillis()));
            }
        }
        return StubServer.ok();
    }

    /** islike true likes, false takes the like back; of the comment when commentid is given. */
    private Object like(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("newsid");
        String commentId = body.optString("commentid");
        if (req.store.get(NEWS, id) == null) {
            return StubServer.fail(1, "该文章已被删除");
        }
        if (!commentId.isEmpty() && req.store.get(COMMENTS, commentId) == null) {
            return StubServer.fail(1, "该评论已被删除");
        }
        synchronized (req.store) {
            boolean liked = hasLiked(req, self, id, commentId);
            if (body.optBoolean("islike") && !liked) {
                req.store.insert(LIKES, new JSONObject().put("staffid", self.optString("id")).put("newsid", id)
                        .put("commentid", commentId));
            } else if (!body.optBoolean("islike")) {
                for (JSONObject l : likes(req, id, commentId)) {
                    if (l.optString("staffid").equals(self.optString("id"))) {
                        req.store.remove(LIKES, l.optString("id"));
                    }
                }
            }
        }
        return StubServer.ok();
    }

    /** A new comment, a reply (parentid) or, with commentid, the change of one's own comment. */
    private Object commentEdit(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("newsid");
        String content = body.optString("content").trim();
        JSONObject n = req.store.get(NEWS, id);
        if (n == null) {
            return StubServer.fail(1, "该文章已被删除");
        }
        if (!n.optBoolean("enablecomment", true)) {
            return StubServer.fail(1, "该文章的评论功能已关闭");
        }
        if (content.isEmpty()) {
            return StubServer.fail(1, "请输入评论内容");
        }
        String commentId = body.optString("commentid");
        if (!commentId.isEmpty()) {
            JSONObject c = req.store.get(COMMENTS, commentId);
            if (c == null) {
                return StubServer.fail(1, "该评论已被删除");
            }
            if (!c.optString("staffid").equals(self.optString("id"))) {
                return StubServer.fail(1, "只能修改自己的评论");
            }
            c.put("content", content);
            return StubServer.ok();
        }
        String parentId = body.optString("parentid");
        JSONObject parent = parentId.isEmpty() ? null : req.store.get(COMMENTS, parentId);
        if (!parentId.isEmpty() && parent == null) {
            return StubServer.fail(1, "该评论已被删除");
        }
        String replyComment = body.optString("replycomment");
        JSONObject replied = replyComment.isEmpty() ? null : req.store.get(COMMENTS, replyComment);
        JSONObject row = new JSONObject().put("newsid", id).put("parentid", parentId)
                .put("staffid", self.optString("id")).put("content", content)
                .put("time", System.currentTimeMillis()).put("replycomment", replyComment)
                .put("replystaff", replied == null ? "" : replied.optString("staffid"));
        row = req.store.insert(COMMENTS, row);
        return StubServer.ok().put("commentid", row.optString("id"));
    }

    /** One's own comment (a manager any), with its replies. */
    private Object commentDelete(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject c = req.store.get(COMMENTS, req.json().optString("commentid"));
        if (c == null) {
            return StubServer.fail(1, "该评论已被删除");
        }
        if (!c.optString("staffid").equals(self.optString("id")) && !self.optBoolean("ismanager")) {
            return StubServer.fail(1, "只能删除自己的评论");
        }
        req.store.remove(COMMENTS, c.optString("id"));
        for (JSONObject r : req.store.findAll(COMMENTS, "parentid", c.optString("id"))) {
            req.store.remove(COMMENTS, r.optString("id"));
        }
        return StubServer.ok();
    }

    /** An article's comments, orderby 0 most liked first, 1 newest first, each with its first replies. */
    private Object comments(Request req) throws JSONException {
        JSONObject self = req.staff();
        JSONObject body = req.json();
        String id = body.optString("newsid");
        List<JSONObject> rows = sorted(req, topComments(req, id), body.optInt("orderby", 0));
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject c = rows.get(i);
            List<JSONObject> replies = sorted(req, req.store.findAll(COMMENTS, "parentid", c.optString("id")), 1);
            JSONArray replyList = new JSONArray();
            for (int r = 0; r < replies.size() && r < 3; r++) {
                replyList.put(comment(req, self, replies.get(r)));
            }
            list.put(comment(req, self, c).put("replycount", replies.size()).put("replylist", replyList));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private Object replies(Request req) throws JSONException {
        JSONObject self = req.staff();
        JSONObject body = req.json();
        List<JSONObject> rows = sorted(req, req.store.findAll(COMMENTS, "parentid", body.optString("parentid")),
                body.optInt("orderby", 0));
        int limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            list.put(comment(req, self, rows.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", limit < rows.size());
    }

    private JSONObject comment(Request req, JSONObject self, JSONObject c) throws JSONException {
        JSONObject staff = req.store.get("staffs", c.optString("staffid"));
        JSONObject dept = staff == null ? null : req.store.get("depts", staff.optString("deptid"));
        JSONObject replied = req.store.get("staffs", c.optString("replystaff"));
        String name = staff == null ? "" : staff.optString("name");
        return new JSONObject().put("commentid", c.optString("id")).put("staffid", c.optString("staffid"))
                .put("staffname", name).put("dept", dept == null ? "" : dept.optString("name"))
                .put("time", c.optLong("time")).put("content", c.optString("content"))
                .put("replystaff", c.optString("replystaff"))
                .put("replystaffname", replied == null ? "" : replied.optString("name"))
                .put("replycomment", c.optString("replycomment"))
                .put("likecount", likes(req, c.optString("newsid"), c.optString("id")).size())
                .put("haslike", self != null && hasLiked(req, self, c.optString("newsid"), c.optString("id")))
                .put("avatar", new JSONObject().put("name", name).put("type", 0).put("fileid", ""));
    }

    private static List<JSONObject> topComments(Request req, String newsId) {
        return req.store.where(COMMENTS, c -> c.optString("newsid").equals(newsId) && c.optString("parentid").isEmpty());
    }

    private static List<JSONObject> sorted(Request req, List<JSONObject> rows, int orderBy) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (orderBy == 0) {
                    int byLikes = Integer.compare(likes(req, b.optString("newsid"), b.optString("id")).size(),
                            likes(req, a.optString("newsid"), a.optString("id")).size());
                    if (byLikes != 0) {
                        return byLikes;
                    }
                }
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        return out;
    }

    private static List<JSONObject> likes(Request req, String newsId, String commentId) {
        return req.store.where(LIKES, l -> l.optString("newsid").equals(newsId)
                && l.optString("commentid").equals(commentId));
    }

    private static boolean hasLiked(Request req, JSONObject self, String newsId, String commentId) {
        for (JSONObject l : likes(req, newsId, commentId)) {
            if (l.optString("staffid").equals(self.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCollected(Request req, JSONObject self, String newsId) {
        for (JSONObject c : req.store.findAll(COLLECTS, "newsid", newsId)) {
            if (c.optString("staffid").equals(self.optString("id"))) {
                return true;
            }
        }
        return false;
    }
}
