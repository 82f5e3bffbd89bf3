// Class resources of the local backend stand-in: a book's resource categories and files (public ones
// from the seed, teachers' own uploads and links), pushes to a class, downloads and student feedback.
package localserver;

import static localserver.LocalServer.*;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registers request handlers that read and change the server's resources, pushes, downloads and
 * feedbacks tables, so it needs no outside backend. Every list endpoint gathers resource rows its
 * own way (by category, by teacher and class, through a class's pushes, or through a user's
 * downloads) and hands them to files. files pages those rows and adds this class's push state and
 * feedback flags. Delete and edit go through own, which lets only the uploader change a resource.
 * push both records the push and reports it through Classes.act. seedFiles turns seeded text
 * content into stored files with a matching url and size.
 */
class Resources {

    static void register(LocalServer s) {
        s.api("/api/teacher/get_resource_list_v1", r -> {
            if (!r.has("status")) {
                return ok(s.rows("resCates", "bookId", r.s("bookId")));
            }
            List<Map<String, Object>> list;
            if (r.i("status") == 1) {
                list = s.rows("resources", "userId", r.uid(), "bookId", r.s("bookId"), "classId", r.s("classId"));
            } else if (r.i("status") == 2) {
                list = s.rows("pushes", "classId", r.s("classId")).stream()
                        .map(p -> s.row("resources", "pkid", p.get("resId"))).collect(Collectors.toList());
            } else {
                list = s.rows("downloads", "userId", r.uid(), "classId", r.s("classId")).stream()
                        .map(p -> s.row("resources", "pkid", p.get("resId"))).distinct().collect(Collectors.toList());
            }
            return files(s, r, list);
        });
        s.api("/api/teacher/get_resource_list", r -> files(s, r, s.where("resources", x -> same(x.get("cateId"), r.s("cateId"))
                && (num(x.get("type")) == 1 || same(x.get("userId"), r.uid()) && same(x.get("classId"), r.s("classId"))))));
        Api student = r -> files(s, r, s.rows("pushes", "classId", r.s("classId")).stream()
                .sorted(Comparator.comparing(p -> -num(p.get("pushTime"))))
                .map(p -> s.row("resources", "pkid", p.get("resId"))).collect(Collectors.toList()));
        s.api("/api/resource/get_student_resource_list_v157", student);
        s.api("/api/resource/get_student_resource_list_v101", student);
        s.api("/api/teacher/upload_hyperlinks_v1", r -> {
            need(!r.s("title").trim().isEmpty() && !r.s("url").trim().isEmpty(), "请填写标题和链接");
            Map<String, Object> res = s.add("resources", "bookId", r.i("bookId"), "cateId", r.i("cateId"), "classId", r.i("classId"),
                    "userId", r.uid(), "type", 2, "title", r.s("title"), "fileName", r.s("url"), "fileType", "url",
                    "fileSize", 0, "url", r.s("url"), "fileInfo", "", "createTime", now());
            if (r.i("ispush") == 1) {
                push(s, res, r.s("classId"));
            }
            return done(r.i("ispush") == 1 ? "上传并推送成功" : "上传成功");
        });
        s.api("/api/teacher/get_uploadresource_url", r -> ok("请在电脑浏览器中打开以下地址上传资源",
                m("url", s.abs("/h5/upload_resource?bookId=" + r.s("bookId") + "&classId=" + r.s("classId")
                        + "&cateId=" + r.s("cateId")))));
        s.api("/api/teacher/mobile_upload_resource_v1", r -> {
            Upload u = r.uploads.get("file");
            need(u != null, "请选择文件");
            need(u.bytes.length <= 20 * 1024 * 1024, "文件不能超过20M");
            int dot = u.name.lastIndexOf('.');
            Map<String, Object> res = s.add("resources", "bookId", r.i("bookId"), "cateId", r.i("cateId"), "classId", r.i("classId"),
                    "userId", r.uid(), "type", 2, "title", r.s("title").isEmpty() ? u.name : r.s("title"), "fileName", u.name,
                    "fileType", dot < 0 ? "" : u.name.substring(dot + 1).toLowerCase(), "fileSize", u.bytes.length,
                    "url", s.save(u, "res"), "fileInfo", "", "createTime", now());
            if (r.i("ispush") == 1) {
                push(s, res, r.s("classId"));
            }
            return done("上传成功");
        });
        s.api("/api/teacher/resource_push", r -> {
            Map<String, Object> res = s.must("resources", r.s("resourceId"), "资源不存在");
            need(s.row("pushes", "resId", res.get("pkid"), "classId", r.s("classId")) == null, "资源已推送");
            push(s, res, r.s("classId"));
            return done("推送成功");
        });
        s.api("/api/teacher/resource_delete", r -> {
            Map<String, Object> res = own(s, r);
            s.table("resources").remove(res);
            s.table("pushes").removeAll(s.rows("pushes", "resId", res.get("pkid")));
            return done("删除成功");
        });
        s.api("/api/teacher/resource_edit", r -> {
            Map<String, Object> res = own(s, r);
            need(!r.s("title").trim().isEmpty(), "请输入标题");
            res.put("title", r.s("title"));
            if (!r.s("urls").isEmpty() && "url".equals(res.get("fileType"))) {
                res.put("fileName", r.s("urls"));
                res.put("url", r.s("urls"));
            }
            if (r.has("fileInfo")) {
                res.put("fileInfo", r.s("fileInfo"));
            }
            return done("修改成功");
        });
        s.api("/api/resource/student_resource_feedbak_v1", r -> {
            s.must("resources", r.s("pkid"), "资源不存在");
            need(r.i("status") == 1 || r.i("status") == 2, "请选择是否看懂");
            need(r.s("feedbackInfo").length() <= 500, "反馈内容不能超过500字");
            need(s.row("feedbacks", "resId", r.s("pkid"), "classId", r.s("classId"), "userId", r.uid()) == null, "已反馈");
            s.add("feedbacks", "resId", r.i("pkid"), "classId", r.i("classId"), "userId", r.uid(), "status", r.i("status"),
                    "feedbackInfo", r.s("feedbackInfo"), "createTime", now());
            return done("反馈成功");
        });
        s.api("/api/resource/set_dowload_log", r -> {
            s.add("downloads", "resId", r.i("resId"), "classId", r.i("classId"), "userId", r.uid(), "createTime", now());
            return done("成功");
        });
    }

    private static Map<String, Object> own(LocalServer s, Req r) {
        Map<String, Object> res = s.must("resources", r.s("pkid"), "资源不存在");
        need(same(res.get("userId"), r.uid()), "只能修改自己上传的资源");
        return res;
    }

    private static void push(LocalServer s, Map<String, Object> res, String classId) {
        s.add("pushes", "resId", res.get("pkid"), "classId", num(classId), "pushTime", now());
        Classes.act(s, num(classId), 1, num(res.get("pkid")), res.get("title"));
    }

    /** A page of resources as the app's rows, with this class's push and feedback state. */
    private static Map<String, Object> files(LocalServer s, Req r, List<Map<String, Object>> list) {
        String classId = r.s("classId");
        return ok(page(list, r).stream().map(x -> {
            Map<String, Object> row = pick(x, "pkid", "title", "fileName", "fileType", "fileSize", "type", "createTime", "fileInfo");
            Map<String, Object> p = s.row("pushes", "resId", x.get("pkid"), "classId", classId);
            row.put("resId", x.get("pkid"));
            row.put("url", "url".equals(x.get("fileType")) ? x.get("url") : s.abs(x.get("url")));
            row.put("ispush", p == null ? 0 : 1);
            row.put("pushTime", p == null ? 0 : p.get("pushTime"));
            boolean any = !s.rows("feedbacks", "resId", x.get("pkid"), "classId", classId).isEmpty();
            boolean mine = s.row("feedbacks", "resId", x.get("pkid"), "classId", classId, "userId", r.uid()) != null;
            row.put("isfeedback", r.teacher() ? (any ? 2 : 0) : (mine ? 1 : 0));
            row.put("feedbackUrl", s.abs("/h5/cat_resource_feedback?classId=" + classId + "&pkid=" + x.get("pkid")));
            return row;
        }).collect(Collectors.toList()));
    }

    /** Gives each seeded resource with text content a file of that text. */
    static void seedFiles(LocalServer s) {
        for (Map<String, Object> x : s.table("resources")) {
            if (x.containsKey("content")) {
                byte[] bytes = text(x.get("content")).getBytes(StandardCharsets.UTF_8);
                String path = "uploads/res/" + x.get("pkid") + "/" + x.get("fileName");
                s.files().put(path, bytes);
                x.put("url", path);
                x.put("fileSize", bytes.length);
            }
        }
    }
}
