// Web pages of the local backend stand-in: the book market page, the online reader (which lets a
// buyer read every chapter and a trial reader only the open ones), the students' feedback on a class
// resource, a test paper's preview, and one plain page for every other page the app opens.
package localserver;

import static localserver.LocalServer.*;

import java.util.List;
import java.util.Map;

class Pages {

    static String page(LocalServer s, Req r) {
        if (r.path.endsWith("/xskt/v2/book/lists")) {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> book : s.table("books")) {
                b.append("<p><a href=\"javascript:AndroidInterface.gotoDetail('").append(book.get("id")).append("')\">")
                        .append(esc(book.get("title"))).append("</a> ").append(esc(book.get("author"))).append("</p>");
            }
            return html("书城", b.toString());
        }
        if (r.path.equals("/book")) {
            return reader(s, r);
        }
        if (r.path.equals("/h5/cat_resource_feedback")) {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> f : s.rows("feedbacks", "classId", r.i("classId"), "resId", r.i("pkid"))) {
                Map<String, Object> u = s.userById(f.get("userId"));
                b.append("<p>").append(esc(u == null ? "" : u.get("nickname"))).append("：")
                        .append(num(f.get("status")) == 1 ? "看懂了" : "没看懂").append(" ").append(esc(f.get("feedbackInfo"))).append("</p>");
            }
            return html("学生反馈", b.length() == 0 ? "暂无反馈" : b.toString());
        }
        if (r.path.equals("/h5/testpaper_preview")) {
            Map<String, Object> p = s.row("testpapers", "pkid", r.s("testPaperId"));
            return p == null ? html("试卷预览", "试卷不存在") : paper(s, p);
        }
        StringBuilder b = new StringBuilder();
        r.p.forEach((k, v) -> b.append("<p>").append(esc(k)).append(": ").append(esc(v)).append("</p>"));
        return html(r.path, b.toString());
    }

    private static String reader(LocalServer s, Req r) {
        Map<String, Object> book = s.row("books", "id", r.s("bookId"));
        if (book == null) {
            return html("阅读", "书籍不存在");
        }
        boolean bought = r.user != null && s.row("purchases", "userId", r.uid(), "bookId", book.get("id")) != null;
        boolean trial = "true".equals(r.s("isTrial"))
                || r.user != null && s.row("trials", "userId", r.uid(), "bookId", book.get("id")) != null;
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> c : s.rows("chapters", "bookId", book.get("id"))) {
            b.append("<h3>").append(esc(c.get("title"))).append("</h3>");
            boolean open = bought || trial && !Boolean.TRUE.equals(c.get("locked"));
            b.append("<p>").append(open ? esc(c.get("content")) : "本章需购买后阅读").append("</p>");
        }
        return html(text(book.get("title")), bought || trial ? b.toString() : "请先使用购书码购买本书");
    }

    /** A test paper as a page: its sections and questions with their scores. */
    static String paper(LocalServer s, Map<String, Object> p) {
        Map<String, Object> d = Exams.paper(s, Exams.paperItems(s, p), null, false);
        StringBuilder b = new StringBuilder("<p>总分：").append(p.get("totalScore")).append("分</p>");
        List<?> keys = (List<?>) d.get("titleType");
        for (int i = 0; i < keys.size(); i++) {
            b.append("<h3>").append(esc(((List<?>) d.get("definedType")).get(i))).append("</h3>");
            int n = 0;
            for (Object o : (List<?>) d.get(keys.get(i))) {
                Map<?, ?> q = (Map<?, ?>) o;
                b.append("<p>").append(++n).append(". ").append(q.get("quesTitle")).append("（").append(q.get("score")).append("分）</p>");
                if (q.get("quesSelect") instanceof List) {
                    for (Object opt : (List<?>) q.get("quesSelect")) {
                        b.append("<p>").append(opt).append("</p>");
                    }
                }
            }
        }
        return html(text(p.get("testTitle")), b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(Object o) {
        return text(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
