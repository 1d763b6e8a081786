// Part of the web-service stand-in (see Server.java): the endpoints, each computing its reply from the store.
// Routes are the ThinkPHP s= values, lower-cased, without leading/trailing "/".
package server;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;
import java.util.stream.Collectors;

import static server.Server.*;

class Routes {
    static final String PAGES = "http://server.example/page/";

    static void install(Server s) {
        chain(s);
        circles(s);
        school(s);
        questions(s);
        media(s);
        member(s);
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static JsonObject klass(Server s, int id) { JsonObject c = s.byId("classes", id); return c != null ? c : o("id", id, "name", "", "type", 0); }

    // ---- J01-J06: sign-in, register, home --------------------------------------------------------------

    static JsonObject childJson(Server s, JsonObject c, JsonObject parent) {
        JsonObject k = klass(s, num(c, "classid"));
        return o("id", num(c, "id"), "classid", num(c, "classid"), "childname", str(c, "name"), "childavatar", c.get("avatar"),
                "classname", str(k, "name"), "classtype", "" + num(k, "type"), "jobname", str(c, "name") + str(parent, "relation"), "food", num(c, "food"));
    }

    static void chain(Server s) {
        s.route("Login/login", r -> {
            JsonObject p = s.find("parents", o -> str(o, "tel").equals(r.s("parentsemail")));
            if (p == null) return err("该手机号尚未注册");
            if (!str(p, "pwd").equals(r.s("parentspwd"))) return err("密码错误");
            JsonObject n = s.db.getAsJsonObject("nursery");
            List<JsonObject> kids = s.children(p);
            JsonArray other = new JsonArray(), childid = new JsonArray();
            for (int cid : s.classIds(p)) {
                if (kids.size() == 1 && cid == num(kids.get(0), "classid")) continue; // "other" classes: not the one a one-child parent signs in with
                JsonObject k = klass(s, cid);
                other.add(o("nurseryid", num(n, "id"), "classid", cid, "type", num(k, "type"), "nurseryname", str(n, "name"), "classname", str(k, "name")));
            }
            for (JsonObject c : kids) childid.add(childJson(s, c, p));
            JsonObject out = ok("登录成功", "token", "rong-p" + num(p, "id"), "deviceId", "dev-" + num(n, "id"), "id", "" + num(p, "id"),
                    "nurseryid", "" + num(n, "id"), "nurseryname", str(n, "name"), "parentsavatar", str(p, "avatar"), "parentsname", str(p, "name"),
                    "otherclass", other, "nursery_logo", "http://media.example" + str(n, "logo"), "index_logo", str(n, "index_logo"));
            if (!kids.isEmpty()) out.add("childid", childid);
            if (n.has("ez")) out.add("ezVideoInfo", n.get("ez"));
            return out;
        });
        s.route("Login/user_login", r -> ok("登录成功", "parentsid", num(r.parent, "id"), "parentsname", str(r.parent, "name")));
        s.route("Register/register", r -> {
            String tel = r.s("parentstel");
            if (tel.isEmpty() || r.s("parentspwd").isEmpty()) return err("手机号和密码不能为空");
            if (s.find("parents", o -> str(o, "tel").equals(tel)) != null) return err("该手机号已注册");
            s.add("parents", o("tel", tel, "pwd", r.s("parentspwd"), "name", r.s("parentsname"), "sex", 0, "weixin", "", "email", "",
                    "avatar", "", "relation", "家长", "read", new JsonArray()));
            return ok("注册成功");
        });
        s.route("Login/appmodule", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject m : s.list("modules", m -> true))
                l.add(o("moduleid", num(m, "moduleid"), "mlogo", "/Uploads/module/" + num(m, "moduleid") + ".png", "zh", str(m, "zh")));
            return ok("", "modulelist", l);
        });
        s.route("Main/main", r -> {
            Set<Integer> cls = s.classIds(r.parent);
            JsonArray read = r.parent.getAsJsonArray("read");
            long n = s.list("circles", c -> num(c, "type") == 1 && cls.contains(num(c, "classid")) && !read.contains(c.get("id"))).size();
            return ok("", "unread_msg_count", "" + n);
        });
        s.route("Teacher/teacherlist_30", r -> {
            JsonObject n = s.db.getAsJsonObject("nursery"), c = s.child(r);
            JsonArray t = new JsonArray();
            for (JsonObject x : s.list("teachers", x -> c != null && num(x, "classid") == num(c, "classid")))
                t.add(o("id", "" + num(x, "id"), "nurseryname", str(n, "name"), "teacheravatar", str(x, "avatar"), "teacheremail", str(x, "email"),
                        "teachername", str(x, "name"), "teachertel", str(x, "tel"), "teacherweixin", str(x, "weixin")));
            return ok("", "nursery", List.of(o("id", num(n, "id"), "nurseryname", str(n, "name"), "nurseryemail", str(n, "email"),
                    "nurserytel", str(n, "tel"), "nurseryweixin", str(n, "weixin"))), "array", t);
        });
        s.route("Oauth/MGetAuthCode", r -> o("code", "auth" + num(r.parent, "id") + "x" + now()));
        s.route("check_ver", r -> o("uerbP_ver", s.list("releases", x -> true).stream().mapToInt(x -> num(x, "version")).max().orElse(1)));
        s.route("Person/modifypassword", r -> {
            if (!str(r.parent, "pwd").equals(r.s("oldpass"))) return err("原密码错误");
            if (r.s("newpass").isEmpty()) return err("新密码不能为空");
            r.parent.addProperty("pwd", r.s("newpass"));
            return ok("密码修改成功");
        });
        s.route("Feedback/feedback", r -> {
            if (r.s("content").trim().isEmpty()) return err("内容不能为空");
            s.add("feedback", o("kind", "suggestion", "parentsid", num(r.parent, "id"), "classid", r.s("classid"), "childid", r.s("childid"),
                    "content", r.s("content"), "is_open", r.s("is_open", "anonymous"), "addtime", now()));
            return ok("提交成功，谢谢您的建议");
        });
        s.route("Feedback/APPfeedback", r -> {
            if (r.s("content").trim().isEmpty()) return err("内容不能为空");
            s.add("feedback", o("kind", "app", "parentsid", num(r.parent, "id"), "content", r.s("content"), "addtime", now()));
            return ok("反馈成功，谢谢");
        });
    }

    // ---- J07-J11, J17: growth notes, plans, diets, notices (type 1 notice, 2 plan, 3 diet, 4 baby book, 5 class album) ----

    static JsonObject circleJson(Server s, JsonObject c, JsonObject parent) {
        int id = num(c, "id"), pid = num(parent, "id");
        List<JsonObject> comments = s.list("circle_comments", x -> num(x, "circleid") == id);
        List<JsonObject> likes = s.list("likes", x -> num(x, "circleid") == id);
        JsonArray pics = new JsonArray(), cl = new JsonArray(), ll = new JsonArray();
        JsonArray src = c.has("pics") ? c.getAsJsonArray("pics") : new JsonArray();
        for (int i = 0; i < src.size(); i++) pics.add(o("id", "" + (id * 100 + i), "pic_path", src.get(i).getAsString(), "picwidth", 640, "picheight", 480));
        for (JsonObject x : comments.subList(0, Math.min(3, comments.size()))) cl.add(commentJson(x));
        for (JsonObject x : likes) ll.add(o("likesid", num(x, "id"), "likes_type", 1, "username", str(x, "username"), "userid", num(x, "userid")));
        boolean own = num(c, "type") == 4 && num(c, "userid") == pid;
        String first = src.size() > 0 ? src.get(0).getAsString() : "";
        return o("id", id, "pic_path", first, "comment_nums", comments.size(), "video_path", str(c, "video_path"), "addtime", num(c, "addtime"),
                "diaryid", id, "caption", str(c, "caption"), "childid", num(c, "childid"), "recordsortid", 0, "typeid", num(c, "type"),
                "classid", num(c, "classid"), "usertyperid", num(c, "type") == 4 ? 2 : 1, "userid", num(c, "userid"), "is_banji", num(c, "type") == 5 ? 1 : 0,
                "cid", id, "class_pic_path", first, "is_delete", own ? 1 : num(c, "type") == 5 ? 2 : 0,
                "avatar", own ? str(parent, "avatar") : "/Uploads/avatar/u" + num(c, "userid") + ".png", "username", str(c, "username"),
                "is_likes", likes.stream().anyMatch(x -> num(x, "userid") == pid) ? 1 : 0, "pic_list", pics, "likes_list", ll, "comment_list", cl);
    }

    static JsonObject commentJson(JsonObject x) {
        return o("id", num(x, "id"), "commentid", num(x, "id"), "content", str(x, "content"), "username", str(x, "username"), "userid", num(x, "userid"));
    }

    /** The circle the request names, if the parent may see it (its class or one of its children's books). */
    static JsonObject circle(Server s, Req r) {
        JsonObject c = s.byId("circles", r.i("id", "growthid", "growth_id", "circleid", "dynamicid"));
        if (c == null) return null;
        Set<Integer> kids = s.children(r.parent).stream().map(k -> num(k, "id")).collect(Collectors.toSet());
        boolean mine = num(c, "type") == 4 ? kids.contains(num(c, "childid")) || num(c, "is_open") == 1 && s.classIds(r.parent).contains(num(c, "classid"))
                : s.classIds(r.parent).contains(num(c, "classid"));
        return mine ? c : null;
    }

    static JsonObject newEntry(Server s, Req r, JsonObject child, int type, String text) {
        return s.add("circles", o("type", type, "classid", num(child, "classid"), "childid", num(child, "id"), "userid", num(r.parent, "id"),
                "username", str(r.parent, "name"), "caption", text, "addtime", now(), "pics", new JsonArray(), "is_open", r.i("is_open", "isOpen", "isopen")));
    }

    /** The name a parent goes by in the feeds (the app's "dynamic_username": child's name + relation), by the child in the circle's class. */
    static String jobName(Server s, JsonObject parent, JsonObject circle) {
        List<JsonObject> kids = s.children(parent);
        for (JsonObject k : kids) if (num(k, "id") == num(circle, "childid") || num(k, "classid") == num(circle, "classid")) return str(k, "name") + str(parent, "relation");
        return kids.isEmpty() ? str(parent, "name") : str(kids.get(0), "name") + str(parent, "relation");
    }

    /** The parent's child in the class the request names (uploads send classid, not childid). */
    static JsonObject childOfClass(Server s, Req r) {
        if (!r.s("childid").isEmpty()) return s.child(r);
        int cls = r.i("classid");
        for (JsonObject c : s.children(r.parent)) if (num(c, "classid") == cls) return c;
        return s.child(r);
    }

    static void circles(Server s) {
        s.route("Growth/growthlist", r -> {
            int type = r.i("type");
            JsonObject child = s.child(r);
            if (child == null) return ok("");
            int cls = s.classIds(r.parent).contains(r.i("classid")) ? r.i("classid") : num(child, "classid");
            List<JsonObject> l = s.list("circles", c -> num(c, "type") == type && (type == 4 ? num(c, "childid") == num(child, "id") : num(c, "classid") == cls));
            JsonArray data = new JsonArray();
            for (JsonObject c : page(l, r, PAGE)) {
                data.add(circleJson(s, c, r.parent));
                if (type == 1 && !r.parent.getAsJsonArray("read").contains(c.get("id"))) r.parent.getAsJsonArray("read").add(c.get("id"));
            }
            return data.size() == 0 ? ok("没有更多了") : ok("", "data", data);
        });
        s.route("Growth/classgrowth", r -> {
            r.p.put("type", "5");
            return s.routes.get("growth/growthlist").apply(r);
        });
        s.route("Growth/comment", r -> {
            if (!r.s("commentid").isEmpty() && r.s("content").isEmpty()) {
                JsonObject x = s.byId("circle_comments", r.i("commentid"));
                if (x == null || num(x, "userid") != num(r.parent, "id")) return err("只能删除自己的评论");
                s.remove("circle_comments", x);
                return ok("删除成功");
            }
            JsonObject c = circle(s, r);
            if (c == null) return err("该内容不存在");
            if (r.s("content").trim().isEmpty()) return err("评论内容不能为空");
            JsonObject x = s.add("circle_comments", o("circleid", num(c, "id"), "userid", num(r.parent, "id"), "username", jobName(s, r.parent, c), "content", r.s("content")));
            return ok("评论成功", "commentid", num(x, "id"));
        });
        s.route("Growth/like", r -> {
            JsonObject c = circle(s, r);
            if (c == null) return err("该内容不存在");
            JsonObject x = s.find("likes", l -> num(l, "circleid") == num(c, "id") && num(l, "userid") == num(r.parent, "id"));
            if (x != null) { s.remove("likes", x); return ok("已取消赞"); }
            s.add("likes", o("circleid", num(c, "id"), "userid", num(r.parent, "id"), "username", jobName(s, r.parent, c)));
            return ok("点赞成功");
        });
        s.route("Growth/commentlist", r -> {
            JsonObject c = circle(s, r);
            if (c == null) return err("该内容不存在");
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("circle_comments", x -> num(x, "circleid") == num(c, "id")), r, PAGE)) l.add(commentJson(x));
            return ok("", "comment_list", l);
        });
        s.route("Growth/addnote", r -> {
            JsonObject child = s.child(r);
            if (child == null || r.s("content").trim().isEmpty()) return err("内容不能为空");
            newEntry(s, r, child, 4, r.s("content"));
            return ok("发布成功");
        });
        s.route("Growth/uploadnote", r -> {
            JsonObject child = childOfClass(s, r);
            if (child == null) return err("没有孩子");
            String pic = r.s("pic", "childpic");
            String[] parts = pic.split("<=\\(@_@\\)=>");
            String batch = parts.length > 1 ? parts[1] : "";
            JsonObject e = batch.isEmpty() ? null : s.find("circles", c -> str(c, "batch").equals(batch) && num(c, "userid") == num(r.parent, "id"));
            if (e == null) { e = newEntry(s, r, child, 4, r.s("diary", "content")); e.addProperty("batch", batch); }
            if (!parts[0].isEmpty()) e.getAsJsonArray("pics").add(s.keep("growth", "jpg", Base64.getMimeDecoder().decode(parts[0])));
            return ok("上传成功");
        });
        s.route("Growth/uploadvideo", r -> {
            JsonObject child = childOfClass(s, r);
            if (child == null || r.s("video").isEmpty()) return err("视频不能为空");
            JsonObject e = newEntry(s, r, child, 4, r.s("text", "content"));
            e.addProperty("video_path", s.keep("video", "mp4", Base64.getMimeDecoder().decode(r.s("video"))));
            if (!r.s("videopic", "cover").isEmpty()) e.getAsJsonArray("pics").add(s.keep("video", "jpg", Base64.getMimeDecoder().decode(r.s("videopic", "cover"))));
            return ok("上传成功");
        });
        s.route("Growth/addpictobaby", r -> {
            JsonObject c = circle(s, r), child = s.child(r);
            if (c == null || child == null) return err("该内容不存在");
            JsonObject e = newEntry(s, r, child, 4, str(c, "caption"));
            for (String p : picks(c, r.s("picids", "ids"))) e.getAsJsonArray("pics").add(p);
            return ok("已添加到宝贝成长记录");
        });
        s.route("Growth/deletepic", r -> {
            JsonObject c = circle(s, r);
            if (c == null || num(c, "userid") != num(r.parent, "id")) return err("只能删除自己的照片");
            for (String p : picks(c, r.s("picids", "ids"))) c.getAsJsonArray("pics").remove(new JsonPrimitive(p));
            return ok("删除成功");
        });
        s.route("Growth/deletegrowth", r -> {
            JsonObject c = circle(s, r);
            if (c == null || num(c, "type") != 4 || num(c, "userid") != num(r.parent, "id")) return err("只能删除自己发布的内容");
            s.remove("circles", c);
            return ok("删除成功");
        });
        s.route("Growth/addtobaby", r -> {
            JsonObject c = circle(s, r), child = s.child(r);
            if (c == null || child == null) return err("该内容不存在");
            JsonObject e = newEntry(s, r, child, 4, str(c, "caption"));
            e.add("pics", c.getAsJsonArray("pics").deepCopy());
            return ok("已添加到宝贝成长记录");
        });
        // J11 teacher comments about the child
        s.route("Comment/commentlist", r -> {
            JsonObject child = s.child(r);
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("teacher_comments", x -> child != null && num(x, "childid") == num(child, "id")), r, PAGE)) {
                JsonObject t = s.byId("teachers", num(x, "teacherid"));
                JsonArray pics = new JsonArray();
                JsonArray src = x.getAsJsonArray("pics");
                for (int i = 0; i < src.size(); i++) pics.add(o("id", "" + (num(x, "id") * 100 + i), "url", src.get(i).getAsString(), "picwidth", 640, "picheight", 480));
                l.add(o("id", "" + num(x, "id"), "teachername", str(t, "name"), "detail", str(x, "detail"), "date", "" + num(x, "date"),
                        "avatar", str(t, "avatar"), "commentpic", pics));
            }
            return ok("", "array", l);
        });
        s.route("Comment/deletecomment", r -> {
            JsonObject child = s.child(r), x = s.byId("teacher_comments", r.i("commentid", "id"));
            if (x == null || child == null || num(x, "childid") != num(child, "id")) return err("该评语不存在");
            s.remove("teacher_comments", x);
            return ok("删除成功");
        });
    }

    static List<String> picks(JsonObject c, String ids) {
        List<String> out = new ArrayList<>();
        JsonArray pics = c.getAsJsonArray("pics");
        for (String id : ids.split(",")) {
            try { int i = Integer.parseInt(id.trim()) - num(c, "id") * 100; if (i >= 0 && i < pics.size()) out.add(pics.get(i).getAsString()); }
            catch (NumberFormatException ignored) { }
        }
        return out;
    }

    // ---- J12, J13, J18, J22-J27: attendance, activities, questionnaires, evaluation, health, iot, website, leave, courses ----

    static ZonedDateTime at(long secs) { return Instant.ofEpochSecond(secs).atZone(ZoneId.of("Asia/Shanghai")); }

    static void school(Server s) {
        s.route("Attendance/Child", r -> {
            JsonObject child = s.child(r);
            if (child == null) return err("没有孩子");
            ZonedDateTime m = at(r.i("time") > 0 ? r.i("time") : now());
            List<JsonObject> l = s.list("swipes", x -> num(x, "childid") == num(child, "id") && at(num(x, "addtime")).getMonth() == m.getMonth() && at(num(x, "addtime")).getYear() == m.getYear());
            JsonArray cards = child.getAsJsonArray("cards"), data = new JsonArray();
            String card = cards.size() > 0 ? str(cards.get(0).getAsJsonObject(), "card_number") : "";
            for (JsonObject x : l) data.add(o("card_number", card, "addtime", num(x, "addtime"), "temperature", str(x, "temperature"), "photo", str(x, "photo")));
            long days = l.stream().map(x -> at(num(x, "addtime")).toLocalDate()).distinct().count();
            return ok("", "days", "" + days, "data", data);
        });
        s.route("Attendance/attendetail_822", r -> {
            JsonObject child = s.child(r);
            if (child == null) return err("没有孩子");
            ZonedDateTime m = at(r.i("attendtime") > 0 ? r.i("attendtime") : now());
            TreeMap<LocalDate, List<ZonedDateTime>> days = new TreeMap<>();
            for (JsonObject x : s.list("swipes", x -> num(x, "childid") == num(child, "id"))) {
                ZonedDateTime t = at(num(x, "addtime"));
                if (t.getMonth() == m.getMonth() && t.getYear() == m.getYear()) days.computeIfAbsent(t.toLocalDate(), d -> new ArrayList<>()).add(t);
            }
            JsonArray a = new JsonArray();
            days.forEach((d, ts) -> { Collections.sort(ts); a.add(o("date", d.toString(), "attendancestart", hm(ts.get(0)), "attendanceend", ts.size() > 1 ? hm(ts.get(ts.size() - 1)) : null)); });
            return ok("", "array", a);
        });
        s.route("Activity/activitylist", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("activities", x -> true), r, PAGE))
                l.add(o("id", num(x, "id"), "title", str(x, "title"), "nurseryid", 1, "is_baoming", num(x, "is_baoming"), "startdate", num(x, "startdate"),
                        "enddate", num(x, "enddate"), "picurl", str(x, "picurl"), "cnt", num(x, "cnt"), "name", str(x, "name"), "url", PAGES + "activity/" + num(x, "id")));
            return ok("", "data", o("blogs", l));
        });
        s.route("Assess/assesslist", r -> {
            Set<Integer> cls = s.classIds(r.parent);
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("assess", x -> cls.contains(num(x, "classid"))))
                l.add(o("id", num(x, "id"), "wj_name", str(x, "wj_name"), "addtime", num(x, "addtime"), "answer_status",
                        x.getAsJsonArray("answered").contains(r.parent.get("id")) ? 1 : 0, "is_anonymous", num(x, "is_anonymous"), "show_url", PAGES + "assess/" + num(x, "id")));
            return ok("", "data", l);
        });
        s.route("GrowthEvaluation/ClassList", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("evaluation_classes", x -> true)) l.add(o("id", num(x, "id"), "class_name", str(x, "class_name"), "url", PAGES + "evaluation/" + num(x, "id")));
            return ok("", "data", l);
        });
        s.route("Health/health_data", r -> {
            JsonObject child = s.child(r);
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("health", x -> child != null && num(x, "childid") == num(child, "id")), r, PAGE)) l.add(health(x));
            return ok("", "data", l);
        });
        s.route("Health/health_detail", r -> {
            JsonObject child = s.child(r), x = s.byId("health", r.i("healthid"));
            if (x == null || child == null || num(x, "childid") != num(child, "id")) return err("该记录不存在");
            return ok("", "data", health(x));
        });
        s.route("Record/GetEnvironmentRecord", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("iot", x -> str(x, "deviceId").equals(r.s("deviceId"))))
                l.add(o("title", str(x, "title"), "temperature", str(x, "temperature"), "pm25", str(x, "pm25"), "humidity", str(x, "humidity")));
            if (l.size() == 0) return err("没有该设备的数据");
            return ok("", "data", o("timestamp", "" + now(), "values", l));
        });
        s.route("Dywebsite/type_list", r -> o("status", "1", "data", s.list("website_types", x -> true)));
        s.route("Dywebsite/website_list", r -> {
            JsonArray l = new JsonArray();
            int size = r.i("size") > 0 ? r.i("size") : 20;
            for (JsonObject x : page(s.list("news", x -> r.s("typeid").isEmpty() || num(x, "typeid") == r.i("typeid")), r, size))
                l.add(o("id", "" + num(x, "id"), "picurl", str(x, "picurl"), "date", day(num(x, "addtime")), "title", str(x, "title"), "url", PAGES + "news/" + num(x, "id")));
            return o("status", "1", "data", l);
        });
        s.route("Childleave/type", r -> ok("", "data", s.list("leave_types", x -> true)));
        s.route("Childleave/leavelist", r -> {
            JsonObject child = s.child(r);
            String month = r.s("month");
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("leaves", x -> child != null && num(x, "childid") == num(child, "id")
                    && (month.isEmpty() || at(num(x, "start_time")).toString().startsWith(month) || month.matches("\\d+") && at(num(x, "start_time")).getMonthValue() == Integer.parseInt(month))), r, 100))
                l.add(leave(s, x));
            return ok("", "data", l);
        });
        s.route("Childleave/leave_detail", r -> {
            JsonObject child = s.child(r), x = s.byId("leaves", r.i("leave_id", "id"));
            if (x == null || child == null || num(x, "childid") != num(child, "id")) return err("该请假不存在");
            return ok("", "data", leave(s, x));
        });
        s.route("Childleave/childleave", r -> {
            JsonObject child = s.child(r);
            if (child == null) return err("没有孩子");
            if (r.s("content").trim().isEmpty()) return err("请填写请假原因");
            if (r.i("end_time") < r.i("start_time")) return err("结束时间不能早于开始时间");
            s.add("leaves", o("childid", num(child, "id"), "typeid", r.i("typeid"), "start_time", r.i("start_time"), "end_time", r.i("end_time"),
                    "content", r.s("content"), "status", 1, "addtime", now()));
            return ok("请假申请已提交");
        });
        s.route("Childleave/revoke_leave", r -> {
            JsonObject child = s.child(r), x = s.byId("leaves", r.i("id", "leave_id"));
            if (x == null || child == null || num(x, "childid") != num(child, "id")) return err("该请假不存在");
            x.addProperty("status", 3);
            return ok("已撤销");
        });
        s.route("Course/courselist", r -> {
            JsonObject child = s.child(r);
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("courses", x -> true)) {
                JsonArray reg = x.getAsJsonArray("registered");
                l.add(o("courseid", "" + num(x, "courseid"), "courseClassId", "" + num(x, "courseClassId"), "className", str(x, "title"),
                        "maxLimit", "" + num(x, "maxLimit"), "starttime", day(num(x, "starttime")), "endtime", day(num(x, "endtime")),
                        "status", reg.size() >= num(x, "maxLimit") ? "0" : "1", "hasReg", child != null && reg.contains(child.get("id")) ? "1" : "0",
                        "url", PAGES + "course/" + num(x, "courseid")));
            }
            return ok("", "data", l);
        });
        s.route("Course/register", r -> {
            JsonObject child = s.child(r), x = s.find("courses", c -> num(c, "courseid") == r.i("courseid"));
            if (x == null || child == null) return err("该课程不存在");
            JsonArray reg = x.getAsJsonArray("registered");
            boolean in = reg.contains(child.get("id"));
            if (r.s("regstate").equals("0")) {
                if (!in) return err("尚未报名该课程");
                reg.remove(child.get("id"));
                return ok("已取消报名");
            }
            if (in) return err("已报名该课程");
            if (reg.size() >= num(x, "maxLimit")) return err("报名人数已满");
            reg.add(child.get("id"));
            return ok("报名成功");
        });
    }

    static String day(long secs) { return at(secs).toLocalDate().toString(); }

    static String hm(ZonedDateTime t) { return String.format("%02d:%02d", t.getHour(), t.getMinute()); }

    static JsonObject health(JsonObject x) {
        return o("id", "" + num(x, "id"), "health_name", str(x, "health_name"), "addtime", "" + num(x, "addtime"), "content", str(x, "content"),
                "height", str(x, "height"), "weight", str(x, "weight"), "report_url", str(x, "report_url").isEmpty() ? "" : "http://server.example" + str(x, "report_url"));
    }

    static JsonObject leave(Server s, JsonObject x) {
        JsonObject t = s.byId("leave_types", num(x, "typeid"));
        return o("id", "" + num(x, "id"), "typeid", "" + num(x, "typeid"), "type_name", t == null ? "" : str(t, "name"), "start_time", "" + num(x, "start_time"),
                "end_time", "" + num(x, "end_time"), "content", str(x, "content"), "status", "" + num(x, "status"), "addtime", "" + num(x, "addtime"));
    }

    // ---- J14, J15: parenting Q&A, knowledge, online questions -----------------------------------------

    static JsonObject question(Server s, JsonObject q) {
        JsonObject p = s.byId("parents", num(q, "parentsid"));
        return o("id", num(q, "id"), "title", str(q, "title"), "parentsname", p == null ? "" : str(p, "name"), "date", num(q, "date"),
                "question_class", num(q, "question_class"), "answer_name", str(q, "answer_name"), "parentsavatar", p == null ? "" : str(p, "avatar"),
                "url", PAGES + "question/" + num(q, "id"), "file_path", str(q, "file_path"));
    }

    static JsonArray questions(Server s, List<JsonObject> l, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject q : page(l, r, PAGE)) a.add(question(s, q));
        return a;
    }

    static void questions(Server s) {
        // the server picks the type shown first (its name becomes the screen's title): the first type
        s.route("Knowledge/newknowledgetypelist", r -> ok("", "typeid", "" + num(s.list("knowledge_types", x -> true).get(0), "id"), "array", s.list("knowledge_types", x -> true)));
        Function2 knowledge = r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("knowledge", x -> r.i("typeid") <= 0 || num(x, "typeid") == r.i("typeid")), r, PAGE))
                l.add(o("id", num(x, "id"), "title", str(x, "title"), "detail", str(x, "detail"), "date", str(x, "date"), "childaudio", str(x, "childaudio")));
            return ok("", "array", l);
        };
        s.route("Knowledge/knowledgelist", knowledge);
        s.route("Knowledge/knowledgeloadmore", knowledge);
        s.route("Knowledge/knowledgedetail", r -> {
            JsonObject x = s.byId("knowledge", r.i("id"));
            if (x == null) return err("该文章不存在");
            return ok("", "title", str(x, "title"), "detail", str(x, "detail").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"), "date", str(x, "date"));
        });
        s.route("Food/NutritionList", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("knowledge", x -> num(x, "typeid") == 1))
                l.add(o("title", str(x, "title"), "pic_path", "/Uploads/nutrition/" + num(x, "id") + ".png", "addtime", str(x, "date"), "url", PAGES + "knowledge/" + num(x, "id")));
            return ok("", "data", l);
        });
        s.route("Question/question_class", r -> ok("", "question_class", s.list("question_classes", x -> true)));
        Function2 list = r -> {
            JsonArray ex = new JsonArray();
            for (JsonObject e : s.list("experts", x -> true))
                ex.add(o("id", num(e, "id"), "nickname", str(e, "nickname"), "username", str(e, "username"), "userpic", str(e, "useravatar")));
            return ok("", "expertlist", ex, "questionlist", questions(s, s.list("questions", q -> r.i("question_class") <= 0 || num(q, "question_class") == r.i("question_class")), r));
        };
        s.route("Question/questionlist", list);
        // the expert carousel comes with the first page only (the app appends the experts of a load-more)
        s.route("Question/questionloadmore", r -> ok("", "questionlist", questions(s, s.list("questions", q -> r.i("question_class") <= 0 || num(q, "question_class") == r.i("question_class")), r)));
        Function2 mine = r -> ok("", "questionlist", questions(s, s.list("questions", q -> num(q, "parentsid") == num(r.parent, "id")), r));
        s.route("Question/myquestionlist", mine);
        s.route("Question/myquestionloadmore", mine);
        Function2 expert = r -> {
            JsonObject e = s.byId("experts", r.i("expertid"));
            if (e == null) return err("该专家不存在");
            List<JsonObject> l = s.list("questions", q -> num(q, "expertid") == num(e, "id"));
            return ok("", "expert_info", o("username", str(e, "username"), "question_class", str(e, "question_class"), "counts", l.size(),
                    "help_counts", num(e, "help_counts"), "userinfo", str(e, "userinfo"), "useravatar", str(e, "useravatar")), "questionlist", questions(s, l, r));
        };
        s.route("Question/expertinfo", expert);
        s.route("Question/expertinfomore", expert);
        s.route("Question/question_add", r -> {
            if (r.s("title").trim().isEmpty()) return err("标题不能为空");
            if (r.s("content").trim().isEmpty() && r.parts.isEmpty()) return err("内容不能为空");
            s.add("questions", o("question_class", r.i("question_class"), "parentsid", num(r.parent, "id"), "title", r.s("title"), "content", r.s("content"),
                    "date", now(), "expertid", 0, "answer_name", "", "file_path", ""));
            return ok("提问成功");
        });
        // online questions (QuestionNew): the parent's classes
        s.route("QuestionNew/question_class", r -> {
            JsonArray l = new JsonArray();
            for (int c : s.classIds(r.parent)) l.add(o("questionClassId", "" + c, "questionClassName", str(klass(s, c), "name")));
            return ok("", "data", l);
        });
        s.route("QuestionNew/questionlist", r -> {
            int cls = r.i("class_id");
            if (!s.classIds(r.parent).contains(cls)) return ok("", "data", new JsonArray());
            JsonArray l = new JsonArray();
            JsonObject t = s.find("teachers", x -> num(x, "classid") == cls);
            for (JsonObject q : page(s.list("qn_questions", q -> num(q, "class_id") == cls), r, PAGE))
                l.add(o("questionId", "" + num(q, "id"), "classId", "" + cls, "title", str(q, "title"), "content", str(q, "content"),
                        "parentsname", str(t, "name"), "parentsavatar", str(t, "avatar"),
                        "starttime", "" + num(q, "starttime"), "endtime", "" + num(q, "endtime"), "date", "" + num(q, "starttime")));
            return ok("", "data", l);
        });
        s.route("QuestionNew/answerlist", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject a : s.list("qn_answers", a -> num(a, "question_id") == r.i("question_id"))) {
                JsonObject p = s.byId("parents", num(a, "parentsid"));
                l.add(o("ansId", "" + num(a, "id"), "answer_content", str(a, "answer_content"), "avatar", str(p, "avatar"), "username", str(p, "name"),
                        "answer_date", "" + num(a, "answer_date"), "parentsid", "" + num(a, "parentsid")));
            }
            return ok("", "data", l);
        });
        s.route("QuestionNew/answer_add", r -> {
            JsonObject q = s.byId("qn_questions", r.i("question_id"));
            if (q == null) return err("该问题不存在");
            if (r.s("answer_content").trim().isEmpty()) return err("回答内容不能为空");
            s.add("qn_answers", o("question_id", num(q, "id"), "parentsid", num(r.parent, "id"), "answer_content", r.s("answer_content"), "answer_date", now()));
            return ok("回答成功");
        });
        s.route("QuestionNew/answer_delete", r -> {
            JsonObject a = s.byId("qn_answers", r.i("answer_id"));
            if (a == null || num(a, "parentsid") != num(r.parent, "id")) return err("只能删除自己的回答");
            s.remove("qn_answers", a);
            return ok("删除成功");
        });
    }

    interface Function2 extends java.util.function.Function<Req, Object> { }

    // ---- J16, J20, J21: parent school videos, stories, theme and baby stories --------------------------

    static JsonObject record(Server s, JsonObject x) {
        JsonObject p = s.byId("parents", num(x, "parentsid"));
        JsonArray rs = x.getAsJsonArray("ratings");
        double avg = 0;
        for (JsonElement e : rs) avg += e.getAsDouble() / rs.size();
        return o("id", num(x, "id"), "story_id", num(x, "story_id"), "video_path", str(x, "video_path"), "parentsid", num(x, "parentsid"), "parentsavatar", str(p, "avatar"),
                "parentsname", str(p, "name"), "addtime", "" + num(x, "addtime"), "xing_avg", String.format("%.1f", avg), "title", str(s.byId("stories", num(x, "story_id")), "title"),
                "content", str(s.byId("stories", num(x, "story_id")), "content"));
    }

    static void media(Server s) {
        s.route("Video/videoclasslist", r -> ok("", "data", s.list("video_classes", x -> true)));
        Function2 videos = r -> ok("", "data", page(s.list("videos", v -> num(v, "class_id") == r.i("class_id")), r, PAGE));
        s.route("Video/videodatalist", videos);
        s.route("Video/videodatalistmore", videos);
        s.route("Video/videodata", r -> {
            JsonObject v = s.byId("videos", r.i("id"));
            if (v == null) return err("该视频不存在");
            v.addProperty("clicks", num(v, "clicks") + 1);
            return ok("", "data", v);
        });
        Function2 vcom = r -> {
            JsonArray l = new JsonArray();
            for (JsonObject c : page(s.list("video_comments", c -> num(c, "videoid") == r.i("videoid")), r, PAGE)) {
                JsonObject p = s.byId("parents", num(c, "parentsid"));
                l.add(o("id", num(c, "id"), "title", str(c, "title"), "parentsname", str(p, "name"), "answer_name", str(c, "answer_name"), "date", num(c, "date"),
                        "news_id", num(c, "videoid"), "parentsavatar", str(p, "avatar"), "pic_path", str(c, "pic_path"), "file_path", str(c, "file_path"),
                        "url", PAGES + "videocomment/" + num(c, "id")));
            }
            return ok("", "data", l);
        };
        s.route("VideoCom/listComment", vcom);
        s.route("VideoCom/moreComment", vcom);
        s.route("VideoCom/addComment", r -> {
            int vid = r.i("news_id", "mid", "videoid");
            if (s.byId("videos", vid) == null) return err("该视频不存在");
            if (r.s("content").trim().isEmpty() && r.s("audio").isEmpty()) return err("内容不能为空");
            String audio = r.s("audio").isEmpty() ? "" : s.keep("audio", "mp3", Base64.getMimeDecoder().decode(r.s("audio")));
            s.add("video_comments", o("videoid", vid, "parentsid", num(r.parent, "id"), "title", r.s("content"), "answer_name", "", "date", now(), "file_path", audio));
            return ok("提问成功");
        });
        s.route("Story/StoryClasslist", r -> ok("", "data", s.list("story_classes", x -> true)));
        Function2 stories = r -> {
            List<JsonObject> l = page(s.list("stories", x -> num(x, "class_id") == r.i("class_id")), r, PAGE);
            return l.isEmpty() ? ok("没有更多了") : ok("", "data", l);
        };
        s.route("Story/listStory", stories);
        s.route("Story/morelistStory", stories);
        s.route("Story/StoryInfo", r -> {
            JsonObject st = s.byId("stories", r.i("story_id"));
            if (st == null) return err("该故事不存在");
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("story_records", x -> num(x, "story_id") == num(st, "id"))) l.add(record(s, x));
            return ok("", "data", o("title", str(st, "title"), "content", str(st, "content"), "pic_path", str(st, "pic_path"), "video_path", str(st, "video_path")), "listParentStory", l);
        });
        s.route("Story/addStoryXing", r -> {
            JsonObject x = s.byId("story_records", r.i("story_parent_id"));
            if (x == null) return err("该录音不存在");
            double v;
            try { v = Double.parseDouble(r.s("number_id")); } catch (NumberFormatException e) { return err("请选择评分"); }
            if (v <= 0 || v > 5) return err("请选择评分");
            x.getAsJsonArray("ratings").add(v);
            s.add("ratings", o("recordid", num(x, "id"), "parentsid", num(r.parent, "id"), "value", v, "addtime", now()));
            return ok("评分成功");
        });
        s.route("Story/addStory", r -> {
            if (s.byId("stories", r.i("story_id")) == null) return err("该故事不存在");
            if (r.s("audio").isEmpty()) return err("录音不能为空");
            s.add("story_records", o("story_id", r.i("story_id"), "parentsid", num(r.parent, "id"), "addtime", now(), "ratings", new JsonArray(),
                    "video_path", s.keep("record", "mp3", Base64.getMimeDecoder().decode(r.s("audio")))));
            return ok("上传成功");
        });
        s.route("Story/StoryParentTop", r -> {
            Map<Integer, List<Double>> by = new TreeMap<>();
            for (JsonObject x : s.list("story_records", x -> true)) for (JsonElement e : x.getAsJsonArray("ratings")) by.computeIfAbsent(num(x, "parentsid"), k -> new ArrayList<>()).add(e.getAsDouble());
            JsonArray l = new JsonArray();
            by.entrySet().stream().sorted((a, b) -> Double.compare(avg(b.getValue()), avg(a.getValue()))).forEach(e -> {
                JsonObject p = s.byId("parents", e.getKey());
                l.add(o("parentsid", e.getKey(), "parentssex", num(p, "sex"), "xing_avg", String.format("%.1f", avg(e.getValue())), "parentsname", str(p, "name"), "parentsavatar", str(p, "avatar")));
            });
            return ok("", "data", l);
        });
        Function2 myStories = r -> {
            int who = r.i("othersid") > 0 ? r.i("othersid") : num(r.parent, "id");
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("story_records", x -> num(x, "parentsid") == who), r, PAGE)) l.add(record(s, x));
            return ok("", "data", l);
        };
        for (String n : new String[]{"Story/MyStoryList", "Story/MyStoryListMore", "Story/ThisParentStoryList", "Story/ThisParentStoryListMore"}) s.route(n, myStories);
        s.route("ThemeStory/StoryList", r -> {
            JsonObject child = s.child(r);
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("theme_stories", x -> child != null && num(x, "childid") == num(child, "id")), r, PAGE))
                l.add(o("id", "" + num(x, "id"), "theme", str(x, "theme"), "pid", "" + num(x, "pid"), "add_time", "" + num(x, "add_time"), "nurseryid", "1",
                        "picurl", str(x, "picurl"), "link_url", PAGES + "theme/" + num(x, "id")));
            JsonObject out = ok("", "link", "http://portal.example/pmobile.php?s=/ThemeStory/choose_pic");
            if (l.size() > 0) out.add("data", l);
            return out;
        });
        s.route("ThemeStory/DeleteStory", r -> {
            JsonObject x = s.byId("theme_stories", r.i("storyid"));
            if (x == null || num(x, "pid") != num(r.parent, "id")) return err("只能删除自己的故事");
            s.remove("theme_stories", x);
            return ok("删除成功");
        });
        s.route("ThemeStory/choose_pic", r -> {
            JsonObject child = s.child(r);
            if (child == null) return "<html><body>没有孩子</body></html>";
            if (!r.s("theme").isEmpty())
                s.add("theme_stories", o("childid", num(child, "id"), "theme", r.s("theme"), "pid", num(r.parent, "id"), "add_time", now(), "picurl", "/Uploads/theme/new.png"));
            return "<html><body><h3>创建主题故事</h3><form method='post'><input type='hidden' name='parentsid' value='" + num(r.parent, "id")
                    + "'><input type='hidden' name='parentspwd' value='" + str(r.parent, "pwd") + "'><input type='hidden' name='childid' value='" + num(child, "id")
                    + "'><input name='theme' placeholder='主题'><button>保存</button></form></body></html>";
        });
        // baby stories (ParentApi2): the child's own stories and the class's
        Function2 babyStories = r -> {
            JsonObject child = s.child(r);
            boolean cls = r.route.contains("class");
            JsonArray l = new JsonArray();
            for (JsonObject x : page(s.list("baby_stories", x -> child != null && (cls ? num(x, "classid") == num(child, "classid") && num(x, "childid") == 0
                    : num(x, "childid") == num(child, "id"))), r, PAGE))
                l.add(o("id", num(x, "id"), "theme", str(x, "theme"), "pid", num(x, "pid"), "date", num(x, "date"), "picurl", str(x, "picurl"),
                        "pname", str(x, "pname"), "url", PAGES + "babystory/" + num(x, "id")));
            return ok("", "data", o("blogs", l));
        };
        s.route("BabyStory/storylist", babyStories);
        s.route("BabyStory/classstorylist", babyStories);
        s.route("BabyStory/addstory", r -> {
            JsonObject child = s.child(r), x = s.byId("baby_stories", r.i("storyid", "story_id"));
            if (x == null || child == null) return err("该故事不存在");
            JsonObject c = x.deepCopy();
            c.remove("id");
            c.addProperty("childid", num(child, "id"));
            s.add("baby_stories", c);
            return ok("已添加到宝贝的故事");
        });
        s.route("BabyStory/deletestory", r -> {
            JsonObject child = s.child(r), x = s.byId("baby_stories", r.i("storyid", "story_id"));
            if (x == null || child == null || num(x, "childid") != num(child, "id")) return err("该故事不存在");
            s.remove("baby_stories", x);
            return ok("删除成功");
        });
    }

    static double avg(List<Double> l) { return l.stream().mapToDouble(d -> d).average().orElse(0); }

    // ---- J33-J37: member info, cards, guardians ----------------------------------------------------------

    static void member(Server s) {
        s.route("Member/MemberInfo", r -> ok("", "data", o("parentsname", str(r.parent, "name"), "parentstel", str(r.parent, "tel"), "sex", num(r.parent, "sex"),
                "weixin", str(r.parent, "weixin"), "email", str(r.parent, "email"), "parentsavatar", str(r.parent, "avatar"))));
        s.route("Member/EditMember", r -> {
            if (r.s("name").trim().isEmpty()) return err("姓名不能为空");
            for (String k : new String[]{"name", "weixin", "email"}) r.parent.addProperty(k, r.s(k));
            r.parent.addProperty("sex", r.i("sex"));
            return ok("修改成功");
        });
        s.route("Member/EditAvatar", r -> {
            if (r.s("avatar").isEmpty()) return err("请选择头像");
            r.parent.addProperty("avatar", s.keep("avatar", "jpg", Base64.getMimeDecoder().decode(r.s("avatar"))));
            return ok("头像修改成功", "avatar", str(r.parent, "avatar"));
        });
        s.route("Member/ChildInfo", r -> {
            JsonObject c = s.child(r);
            if (c == null) return err("没有孩子");
            JsonObject rel = s.byId("relations", num(c, "relationid"));
            JsonArray cards = c.getAsJsonArray("cards");
            JsonObject card = cards.size() > 0 ? cards.get(0).getAsJsonObject() : o();
            return ok("", "data", o("childname", str(c, "name"), "childavatar", str(c, "avatar"), "childsex", num(c, "sex"), "childbirthday", num(c, "birthday"),
                    "relation_name", str(rel, "title"), "relationid", num(c, "relationid"), "kahao", str(card, "card_number"), "school_url", PAGES + "school/1",
                    "card_type", str(card, "card_type")), "relation", s.list("relations", x -> true));
        });
        s.route("Member/EditChild", r -> {
            JsonObject c = s.child(r);
            if (c == null) return err("没有孩子");
            if (r.s("name").trim().isEmpty()) return err("姓名不能为空");
            c.addProperty("name", r.s("name"));
            if (!r.s("relationid").isEmpty()) c.addProperty("relationid", r.i("relationid"));
            if (!r.s("sex").isEmpty()) c.addProperty("sex", r.i("sex"));
            if (!r.s("birthday").isEmpty()) c.addProperty("birthday", r.i("birthday"));
            return ok("修改成功");
        });
        s.route("Member/EditChildAvatar", r -> {
            JsonObject c = s.child(r);
            if (c == null || r.s("avatar").isEmpty()) return err("请选择头像");
            c.addProperty("avatar", s.keep("avatar", "jpg", Base64.getMimeDecoder().decode(r.s("avatar"))));
            return ok("头像修改成功", "avatar", str(c, "avatar"));
        });
        s.route("Member/child_card", r -> {
            JsonObject c = s.child(r);
            JsonArray cards = c == null ? new JsonArray() : c.getAsJsonArray("cards");
            return cards.size() == 0 ? ok("", "data", JsonNull.INSTANCE) : ok("", "data", cards);
        });
        s.route("Member/get_card_number", r -> {
            JsonObject c = s.child(r);
            JsonArray cards = c == null ? new JsonArray() : c.getAsJsonArray("cards");
            return ok("", "card_number", cards.size() > 0 ? str(cards.get(0).getAsJsonObject(), "card_number") : "");
        });
        s.route("Member/card_add", r -> {
            JsonObject c = s.child(r);
            String n = r.s("card_number").trim();
            if (c == null) return err("没有孩子");
            if (!n.matches("\\d{6,20}")) return err("卡号格式不正确");
            for (JsonObject k : s.list("children", k -> true))
                for (JsonElement e : k.getAsJsonArray("cards")) if (str(e.getAsJsonObject(), "card_number").equals(n)) return err("该卡号已被绑定");
            c.getAsJsonArray("cards").add(o("card_number", n, "card_type", r.s("card_type")));
            return ok("添加成功");
        });
        s.route("Member/card_del", r -> {
            JsonObject c = s.child(r);
            if (c == null) return err("没有孩子");
            for (JsonElement e : c.getAsJsonArray("cards"))
                if (str(e.getAsJsonObject(), "card_number").equals(r.s("card_number"))) { c.getAsJsonArray("cards").remove(e); return ok("删除成功"); }
            return err("该卡号不存在");
        });
        s.route("Member/relation_class", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject x : s.list("relations", y -> true)) l.add(o("id", num(x, "id"), "class_name", str(x, "title")));
            return ok("", "data", l);
        });
        s.route("Member/request", r -> {
            JsonObject c = s.child(r);
            if (c == null) return err("没有孩子");
            if (!r.s("parentstel").matches("1\\d{10}")) return err("请输入正确的手机号");
            if (s.find("guardians", g -> num(g, "childid") == num(c, "id") && str(g, "parentstel").equals(r.s("parentstel"))) != null) return err("已邀请过该手机号");
            s.add("guardians", o("childid", num(c, "id"), "parentstel", r.s("parentstel"), "parentsname", r.s("parentstel"), "name", str(s.byId("relations", r.i("cprelation")), "title"),
                    "list_order", s.list("guardians", g -> num(g, "childid") == num(c, "id")).size() + 1));
            return ok("邀请已发送");
        });
        s.route("Member/child_cp_list", r -> {
            JsonObject c = s.child(r);
            JsonArray l = new JsonArray();
            for (JsonObject g : s.list("guardians", g -> c != null && num(g, "childid") == num(c, "id")))
                l.add(o("id", "" + num(g, "id"), "parentstel", str(g, "parentstel"), "parentsname", str(g, "parentsname"), "name", str(g, "name"),
                        "parentsavatar", "", "list_order", num(g, "list_order")));
            return ok("", "data", l);
        });
        s.route("Member/delete_cp", r -> {
            JsonObject c = s.child(r), g = s.byId("guardians", r.i("deleteid"));
            if (g == null || c == null || num(g, "childid") != num(c, "id")) return err("该成员不存在");
            s.remove("guardians", g);
            return ok("删除成功");
        });
    }

    // ---- pages: the absolute urls handed out in replies --------------------------------------------------

    static String html(Server s, String path) {
        String[] p = path.split("/");
        if (p.length < 4) return null;
        int id;
        try { id = Integer.parseInt(p[3]); } catch (NumberFormatException e) { return null; }
        String coll = Map.of("news", "news", "activity", "activities", "question", "questions", "knowledge", "knowledge", "evaluation", "evaluation_classes",
                "assess", "assess", "theme", "theme_stories", "babystory", "baby_stories", "videocomment", "video_comments", "school", "classes").getOrDefault(p[2], "");
        if (p[2].equals("course")) coll = "courses";
        JsonObject x = coll.equals("courses") ? s.find(coll, c -> num(c, "courseid") == id) : coll.equals("classes") ? s.db.getAsJsonObject("nursery") : s.byId(coll, id);
        if (x == null) return null;
        String title = str(x, "title") + str(x, "wj_name") + str(x, "class_name") + str(x, "theme") + (coll.equals("classes") ? str(x, "name") : "");
        String body = str(x, "content") + str(x, "detail");
        return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title + "</h3><div>" + body + "</div></body></html>";
    }
}
