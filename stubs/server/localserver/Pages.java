// Web pages of the local backend stand-in: the book market page, the online reader (which lets a
// buyer read every chapter and a trial reader only the open ones), the students' feedback on a class
// resource, a test paper's preview, a class exam's paper, details, statistics and a student's result,
// the preview of a paper being built, a homework's statistics, a student's hand-in and its questions,
// and one plain page for every other page the app opens.
package localserver;

import static localserver.LocalServer.*;

import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
        if (r.path.matches("/h5/(classwork(_new)?/(statistics|get_classwork_show)|tea_preview_by_list|preview_marking_finish_classwork)")) {
            return homework(s, r);
        }
        if (r.path.equals("/h5/cat_resource_feedback")) {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> f : s.rows("feedbacks", "classId", r.i("classId"), "resId", r.i("pkid"))) {
                b.append("<p>").append(esc(nickname(s, f))).append("：")
                        .append(num(f.get("status")) == 1 ? "看懂了" : "没看懂").append(" ").append(esc(f.get("feedbackInfo"))).append("</p>");
            }
            return html("学生反馈", b.length() == 0 ? "暂无反馈" : b.toString());
        }
        if (r.path.equals("/h5/testpaper_preview")) {
            Map<String, Object> p = s.row("testpapers", "pkid", r.s("testPaperId"));
            return p == null ? html("试卷预览", "试卷不存在") : paper(s, p);
        }
        if (r.path.matches("/h5/(exam_(preview|detail|statistic_result_show|students_result_show)|autoexam_testpaper_preview|manual_testPaper_preview)_v162")) {
            return exam(s, r);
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

    /** A homework's statistics (members and results per question), a student's marked hand-in, or its questions. */
    private static String homework(LocalServer s, Req r) {
        Map<String, Object> hw = s.row("homeworks", "pkid", r.has("pkid") ? r.s("pkid") : r.s("classworkId"));
        if (hw == null) {
            return html("作业", "作业不存在");
        }
        boolean scored = num(hw.get("type")) == 2;
        String[] results = {"错误", "正确", "半对"};
        List<Map<String, Object>> items = Exams.hwItems(s, hw);
        StringBuilder b = new StringBuilder();
        if (r.path.endsWith("/statistics")) {
            for (Map<String, Object> mem : s.rows("members", "classId", hw.get("classId"))) {
                Map<String, Object> sub = Exams.sub(s, "hw", hw.get("pkid"), mem.get("userId"));
                int st = sub == null ? -1 : num(sub.get("status"));
                b.append("<p>").append(esc(nickname(s, mem))).append("：")
                        .append(st == -1 ? "未提交" : st == 0 ? "待批阅" : st == 4 ? "已打回" : "已批阅")
                        .append(scored && st == 1 ? "，得分" + text(sub.get("score")) + "分" : "").append("</p>");
            }
            List<Map<String, Object>> subs = s.rows("submissions", "kind", "hw", "refId", hw.get("pkid"));
            for (int i = 0; i < items.size(); i++) {
                Object id = ((Map<?, ?>) items.get(i).get("q")).get("pkid");
                List<Map<?, ?>> marks = subs.stream().map(x -> (Map<?, ?>) ((Map<?, ?>) x.get("answers")).get(text(id)))
                        .filter(a -> a != null && a.containsKey("userScore")).collect(Collectors.toList());
                b.append("<p>第").append(i + 1).append("题：");
                if (scored) {
                    b.append("平均得分").append((int) marks.stream().mapToInt(a -> num(a.get("userScore"))).average().orElse(0))
                            .append("分");
                }
                for (int k = 0; k < results.length && !scored; k++) {
                    String res = String.valueOf(k);
                    b.append(results[k]).append(marks.stream().filter(a -> res.equals(a.get("userResult"))).count()).append("人 ");
                }
                b.append("</p>");
            }
            return html(text(hw.get("classworkTitle")) + " 统计", b.toString());
        }
        if (r.path.endsWith("/tea_preview_by_list")) {
            for (int i = 0; i < items.size(); i++) {
                b.append("<p>").append(i + 1).append(". ").append(esc(((Map<?, ?>) items.get(i).get("q")).get("quesTitle")))
                        .append(scored ? "（" + items.get(i).get("score") + "分）" : "").append("</p>");
            }
            return html(text(hw.get("classworkTitle")), b.toString());
        }
        Map<String, Object> sub = Exams.sub(s, "hw", hw.get("pkid"), r.s("userId"));
        if (sub == null) {
            return html(text(hw.get("classworkTitle")), "未提交作业");
        }
        Map<?, ?> answers = (Map<?, ?>) sub.get("answers");
        int n = 0;
        for (Map<String, Object> x : Exams.review(s, items, sub, num(hw.get("type")))) {
            Map<?, ?> a = (Map<?, ?>) answers.get(text(x.get("pkid")));
            b.append("<h3>").append(++n).append(". ").append(esc(x.get("quesTitle"))).append("</h3>")
                    .append("<p>作答：").append(esc(x.get("userAnswer"))).append("</p>");
            for (Object f : (List<?>) x.get("files")) {
                String url = esc(((Map<?, ?>) f).get("url"));
                b.append("<p><a href=\"").append(url).append("\">").append(url).append("</a></p>");
            }
            String res = text(x.get("userScore")).isEmpty() ? "未批阅" : scored ? x.get("userScore") + "/" + x.get("score") + "分"
                    : text(a.get("userResult")).matches("[012]") ? results[num(a.get("userResult"))] : "";
            b.append("<p>批阅：").append(res).append("</p><p>评语：").append(esc(x.get("reviewContent"))).append("</p>");
        }
        return html(text(hw.get("classworkTitle")), (scored ? "<p>总分：" + text(sub.get("score")) + "分</p>" : "") + b);
    }

    /** A class exam's pages (its paper, its details, its statistics, a student's result) and the preview of a paper being built. */
    private static String exam(LocalServer s, Req r) {
        if (r.path.endsWith("aper_preview_v162")) {
            return draft(s, r.json("data"), r.path.startsWith("/h5/manual"));
        }
        Map<String, Object> e = s.row("exams", "pkid", r.s("examId"));
        if (e == null) {
            return html("考试", "考试不存在");
        }
        String title = text(e.get("examTitle"));
        Map<String, Object> p = s.row("testpapers", "pkid", e.get("testPaperId"));
        if (r.path.equals("/h5/exam_preview_v162")) {
            return p == null ? html(title, "试卷不存在") : paper(s, p);
        }
        Map<String, Object> x = Exams.listed(s, e);
        List<Map<String, Object>> subs = s.rows("submissions", "kind", "exam", "refId", e.get("pkid"));
        StringBuilder b = new StringBuilder();
        if (r.path.equals("/h5/exam_detail_v162")) {
            b.append("<p>开始时间：").append(x.get("examStartTime")).append("</p><p>结束时间：").append(x.get("examEndTime"))
                    .append("</p><p>已交卷：").append(x.get("numsExam")).append("人</p>");
            for (Map<String, Object> sub : subs) {
                b.append("<p>").append(esc(nickname(s, sub))).append(" ").append(date(num(sub.get("submitTime")))).append("交卷</p>");
            }
        } else if (r.path.equals("/h5/exam_statistic_result_show_v162")) {
            IntSummaryStatistics st = subs.stream().mapToInt(sub -> num(sub.get("score"))).summaryStatistics();
            b.append("<p>班级人数：").append(s.rows("members", "classId", e.get("classId")).size()).append("人，交卷：")
                    .append(x.get("numsExam")).append("人</p><p>平均分：").append(x.get("averageScore")).append("分</p>");
            if (!subs.isEmpty()) {
                b.append("<p>最高分：").append(st.getMax()).append("分，最低分：").append(st.getMin()).append("分</p>");
            }
            for (Map<String, Object> sub : subs) {
                b.append("<p>").append(esc(nickname(s, sub))).append("：").append(text(sub.get("score"))).append("分</p>");
            }
        } else {
            Map<String, Object> sub = Exams.sub(s, "exam", e.get("pkid"), r.s("userId"));
            if (sub == null || p == null) {
                return html(title, sub == null ? "未交卷" : "试卷不存在");
            }
            int n = 0;
            for (Map<String, Object> q : Exams.review(s, Exams.paperItems(s, p), sub, 2)) {
                b.append("<p>").append(++n).append(". ").append(q.get("quesTitle")).append("（").append(q.get("score"))
                        .append("分）</p><p>作答：").append(esc(q.get("userAnswer"))).append("</p>");
                for (Object f : (List<?>) q.get("files")) {
                    b.append("<p><img src=\"").append(esc(((Map<?, ?>) f).get("url"))).append("\"></p>");
                }
                b.append("<p>得分：").append(q.get("userScore")).append("分 评语：").append(esc(q.get("reviewContent"))).append("</p>");
            }
            b.append("<p>总分：").append(text(sub.get("score"))).append("分</p>");
        }
        return html(title, b.toString());
    }

    /** A paper being built, from the data the app puts in the address: by hand its questions, automatically
     * how many questions of each type and level; each with its score, and the total. */
    private static String draft(LocalServer s, Map<String, Object> d, boolean manual) {
        if (manual) {
            List<Map<String, Object>> items = Exams.manualItems(s, d);
            return paper(s, m("testTitle", d.get("title"), "items", items,
                    "totalScore", items.stream().mapToInt(i -> num(i.get("score"))).sum()));
        }
        StringBuilder b = new StringBuilder();
        int total = 0;
        for (Object o : (List<?>) d.get("quesData")) {
            Map<?, ?> q = (Map<?, ?>) o;
            int n = num(q.get("easynumber")) + num(q.get("middlenumber")) + num(q.get("hardnumber"));
            Map<String, Object> t = s.row("quesTypes", "pkid", q.get("pkId"));
            if (n > 0 && t != null) {
                b.append("<h3>").append(esc(t.get("quesType"))).append("</h3><p>").append(n).append("题（容易")
                        .append(num(q.get("easynumber"))).append("，中等").append(num(q.get("middlenumber"))).append("，困难")
                        .append(num(q.get("hardnumber"))).append("），每题").append(num(q.get("score"))).append("分</p>");
                total += n * num(q.get("score"));
            }
        }
        return html(text(d.get("title")), "<p>总分：" + total + "分</p>" + b);
    }

    /** The nickname of the user a row (a hand-in, a member, a feedback) names by its userId. */
    private static String nickname(LocalServer s, Map<String, Object> row) {
        Map<String, Object> u = s.userById(row.get("userId"));
        return u == null ? "" : text(u.get("nickname"));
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
