// Exams and homework of the local backend stand-in: chapters and questions of a book, test papers
// (built automatically or by hand), class exams with timing, answers, auto-marking of objective
// questions and teachers' marking, homework with attachments, review and send-back.
package localserver;

import static localserver.LocalServer.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * register binds each route path to a lambda on the given LocalServer, and every handler reads and
 * writes that server's tables, so all state lives there rather than in this class. Exams and
 * homework share one submissions table, where sub finds each row by kind ("exam" or "hw"), refId
 * and userId. Both marking routes end in mark, which sets the total score and status 1. The
 * running, awaiting-marking and ended states are not kept in exam or homework rows: examStatus and
 * hwStatus work them out on each call from the end time, the ended or closed flag and whether any
 * submission still has status 0. Papers keep only question ids, scores and section names, so
 * paperItems looks them up in the questions table each time and leaves out ids that are no longer
 * found.
 */
class Exams {
    private static final List<String> OBJECTIVE = java.util.Arrays.asList("selectArr", "multiSelectArr", "checkArr");

    static void register(LocalServer s) {
        s.v2pub("/api/htzgks/get/qualification/listV3", r -> c200(s.table("qualifications")));
        s.api("/api/get_now_time", r -> ok(m("time", now())));

        // questions and test papers
        s.api("/api/book/get_catalog", r -> ok(chapters(s, r.s("bookId")).stream().map(c -> pick(c, "pkid", "title"))
                .collect(Collectors.toList())));
        s.api("/api/teacher/exists_badWords", r -> {
            for (Map<String, Object> w : s.table("badWords")) {
                need(!r.s("title").contains(text(w.get("word"))), "标题含有敏感词:" + w.get("word"));
            }
            return done("成功");
        });
        s.api("/api/teacher/auto_testpapers_tatistics_V162", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : types(s)) {
                List<Map<String, Object>> qs = questions(s, r, r.s("bookId"), r.s("chapterIdStart"), r.s("chapterIdEnd"), t.get("pkid"), null);
                if (!qs.isEmpty()) {
                    out.add(m("pkid", t.get("pkid"), "title", t.get("quesType"), "easynumber", level(qs, 1),
                            "middlenumber", level(qs, 2), "hardnumber", level(qs, 3)));
                }
            }
            need(!out.isEmpty(), "所选章节暂无题目");
            return ok(out);
        });
        s.api("/api/teacher/get_ques_type_by_chapter_v162", r -> {
            String teacher = r.s("teacherId");
            List<Map<String, Object>> out = types(s).stream().filter(t -> !questions(s, r, r.s("bookId"), r.s("chapterStart"),
                    r.s("chapterEnd"), t.get("pkid"), teacher).isEmpty()).map(t -> pick(t, "pkid", "quesType", "quesSort", "quesChoice"))
                    .collect(Collectors.toList());
            need(!out.isEmpty(), "暂无题型");
            return ok(out);
        });
        s.api("/api/teacher/choice_question_list", r -> ok(questions(s, r, r.s("bookId"), r.s("chapterIdStart"), r.s("chapterIdEnd"),
                r.s("quesType"), r.s("teacherId")).stream().map(q -> {
            Map<String, Object> x = pick(q, "pkid", "quesTitle", "teacherId", "quesTypeId", "score");
            x.put("quesSelect", q.get("quesSelect") instanceof List ? String.join("<br/>", (List<String>) q.get("quesSelect")) : "");
            return x;
        }).collect(Collectors.toList())));
        s.api("/api/teacher/get_exam_import_url", r -> ok("请在电脑浏览器中打开以下地址上传新题",
                m("url", s.abs("/h5/import_questions?bookId=" + r.s("bookId") + "&chapterId=" + r.s("chapterId")))));
        s.api("/api/teacher/auto_testpaper_V162", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = Classes.mine(s, r, d.get("classId"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object o : (List<?>) d.get("quesData")) {
                Map<String, Object> want = (Map<String, Object>) o;
                String[] keys = {"easynumber", "middlenumber", "hardnumber"};
                for (int level = 1; level <= 3; level++) {
                    List<Map<String, Object>> pool = new ArrayList<>(questions(s, r, c.get("bookId"), d.get("chapterIdStart"),
                            d.get("chapterIdEnd"), want.get("pkId"), null));
                    final int lv = level;
                    pool.removeIf(q -> num(q.get("level")) != lv);
                    int n = num(want.get(keys[level - 1]));
                    need(n <= pool.size(), "题目数量不足");
                    Collections.shuffle(pool, RANDOM);
                    for (Map<String, Object> q : pool.subList(0, n)) {
                        items.add(m("quesId", q.get("pkid"), "score", num(want.get("score")), "name", null));
                    }
                }
            }
            return newPaper(s, r, c, d, items);
        });
        s.api("/api/teacher/manual_testpaper_v162", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = Classes.mine(s, r, d.get("classId"));
            return newPaper(s, r, c, d, manualItems(s, d));
        });
        s.api("/api/teacher/get_testpaper_lists", r -> {
            List<Map<String, Object>> list = s.rows("testpapers", "teacherId", r.uid(), "bookId", r.s("bookId"));
            Collections.reverse(list);
            return ok(page(list, r).stream().map(p -> pick(p, "pkid", "testTitle", "testPaperCreatetime")).collect(Collectors.toList()));
        });
        s.api("/api/teacher/testpaper_preview", r -> ok(m("url", s.abs("/h5/testpaper_preview?testPaperId=" + myPaper(s, r).get("pkid")))));
        s.api("/api/teacher/import_testpaper_v162", r -> {
            Map<String, Object> p = myPaper(s, r);
            String path = "uploads/testpaper/" + p.get("pkid") + "/testpaper.html";
            s.files().put(path, Pages.paper(s, p).getBytes(StandardCharsets.UTF_8));
            return ok("请在电脑浏览器中打开以下地址下载试卷", m("url", s.abs(path)));
        });
        s.api("/api/teacher/testpaper_delete", r -> {
            s.table("testpapers").remove(myPaper(s, r));
            return done("删除成功");
        });

        // exams
        s.api("/api/teacher/set_exam_v162", r -> {
            Map<String, Object> c = Classes.open(Classes.own(s, r));
            Map<String, Object> p = myPaper(s, r);
            need(!r.s("examTitle").trim().isEmpty(), "请输入考试名称");
            long start = r.has("startTime") ? r.i("startTime") : now();
            long end = r.has("endTime") ? r.i("endTime") : 0;
            need(end == 0 || end > start && end > now(), "请设置正确的考试时间");
            s.add("exams", "classId", c.get("pkid"), "bookId", c.get("bookId"), "testPaperId", p.get("pkid"), "examTitle", r.s("examTitle"),
                    "startTime", start, "endTime", end, "ended", 0, "createTime", now());
            return done("发起考试成功");
        });
        s.api("/api/exam_lists_v162", r -> {
            Object classId = Classes.inClass(s, r).get("pkid");
            List<Map<String, Object>> list = s.where("exams", e -> same(e.get("classId"), classId)
                    && examStatus(s, e) == r.i("examStatus"));
            Collections.reverse(list);
            Map<String, Object> out = ok(page(list, r).stream().map(e -> listed(s, e)).collect(Collectors.toList()));
            out.put("page", Math.max(1, r.i("page")));
            return out;
        });
        s.api("/api/exam/student_get_exam_v162", r -> {
            Map<String, Object> e = s.must("exams", r.s("examId"), "考试不存在");
            Classes.inClass(s, r, e.get("classId"));
            need(examStatus(s, e) == 1, "考试已结束");
            need(num(e.get("startTime")) <= now(), "考试尚未开始");
            need(sub(s, "exam", e.get("pkid"), r.uid()) == null, "您已交卷");
            Map<String, Object> p = s.must("testpapers", e.get("testPaperId"), "试卷不存在");
            Map<String, Object> d = paper(s, paperItems(s, p), null, false);
            d.putAll(m("pkid", p.get("pkid"), "bookId", p.get("bookId"), "teacherId", p.get("teacherId"), "status", 1,
                    "testTitle", p.get("testTitle"), "testPaperTime", num(e.get("endTime")) == 0 ? 0
                            : (num(e.get("endTime")) - num(e.get("startTime"))) / 60,
                    "testPaperScore", text(p.get("totalScore")), "testPaperScoreStandard", "",
                    "testPaperUsedCount", s.rows("exams", "testPaperId", p.get("pkid")).size(),
                    "testPaperCreatetime", p.get("testPaperCreatetime"), "nowTime", now(),
                    "examStartTime", date(num(e.get("startTime"))),
                    "examEndTime", num(e.get("endTime")) == 0 ? "" : date(num(e.get("endTime")))));
            return ok(d);
        });
        Api upload = r -> {
            Upload u = r.uploads.get("file");
            need(u != null, "请选择文件");
            need(u.bytes.length <= 20 * 1024 * 1024, "文件不能超过20M");
            return ok("上传成功", s.abs(s.save(u, "answers/" + r.uid())));
        };
        s.api("/api/exam/set_image_answer", upload);
        s.api("/api/htclassworknew/upload_attachments", upload);
        s.api("/api/exam/submit_exam_v162", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> e = s.must("exams", d.get("examId"), "考试不存在");
            Classes.inClass(s, r, e.get("classId"));
            need(sub(s, "exam", e.get("pkid"), r.uid()) == null, "您已交卷");
            if (examStatus(s, e) != 1 && (num(e.get("ended")) == 1 || now() > num(e.get("endTime")) + 120)) {
                return err(12, "考试已结束");
            }
            List<Map<String, Object>> items = paperItems(s, s.must("testpapers", e.get("testPaperId"), "试卷不存在"));
            Map<String, Map<String, Object>> answers = answers(d);
            boolean allMarked = true;
            for (Map<String, Object> item : items) {
                Map<String, Object> q = (Map<String, Object>) item.get("q");
                Map<String, Object> a = answers.computeIfAbsent(text(q.get("pkid")), k -> m("userAnswer", "", "files", ""));
                if (OBJECTIVE.contains(alias(s, q))) {
                    boolean right = norm(a.get("userAnswer")).equals(norm(q.get("answer")));
                    a.put("userScore", right ? num(item.get("score")) : 0);
                    a.put("userResult", right ? "1" : "0");
                } else {
                    allMarked = false;
                }
            }
            Map<String, Object> sub = s.add("submissions", "kind", "exam", "refId", e.get("pkid"), "userId", r.uid(),
                    "answers", answers, "status", allMarked ? 1 : 0, "startTime", num(d.get("startTime")),
                    "submitTime", now());
            sub.put("score", score(answers));
            return done("交卷成功");
        });
        s.api("/api/teacher/waiting_lists_v162", r -> {
            Map<String, Object> e = myExam(s, r);
            return ok(students(s, s.rows("submissions", "kind", "exam", "refId", e.get("pkid")), 2, false));
        });
        s.api("/api/teacher/get_student_exam_detail_v162", r -> {
            Map<String, Object> e = myExam(s, r);
            Map<String, Object> sub = sub(s, "exam", e.get("pkid"), r.s("userId"));
            need(sub != null, "该学生未交卷");
            return ok(review(s, paperItems(s, s.must("testpapers", e.get("testPaperId"), "试卷不存在")), sub, 2));
        });
        s.api("/api/teacher/marking_students_exam_v162", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> e = s.must("exams", d.get("examId"), "考试不存在");
            Classes.mine(s, r, e.get("classId"));
            Map<String, Object> sub = sub(s, "exam", e.get("pkid"), d.get("userId"));
            need(sub != null, "该学生未交卷");
            mark(s, sub, (List<?>) d.get("quesData"), "quesId", paperItems(s, s.must("testpapers", e.get("testPaperId"), "试卷不存在")));
            return done("批阅成功");
        });
        s.api("/api/teacher/export_exam_testpaper_v162", r -> {
            Map<String, Object> e = myExam(s, r);
            StringBuilder csv = new StringBuilder("姓名,手机号,分数,状态\n");
            for (Map<String, Object> mem : s.rows("members", "classId", e.get("classId"))) {
                Map<String, Object> u = s.userById(mem.get("userId"));
                Map<String, Object> sub = sub(s, "exam", e.get("pkid"), mem.get("userId"));
                if (u != null) {
                    csv.append(u.get("nickname")).append(',').append(u.get("username")).append(',')
                            .append(sub == null ? "" : text(sub.get("score"))).append(',')
                            .append(sub == null ? "未交卷" : num(sub.get("status")) == 1 ? "已批阅" : "待批阅").append('\n');
                }
            }
            String path = "uploads/exam/" + e.get("pkid") + "/scores.csv";
            s.files().put(path, csv.toString().getBytes(StandardCharsets.UTF_8));
            return ok("请在电脑浏览器中打开以下地址下载成绩", m("url", s.abs(path)));
        });
        s.api("/api/teacher/exam_end_v162", r -> {
            Map<String, Object> e = myExam(s, r);
            need(examStatus(s, e) == 1, "考试已结束");
            long missing = missing(s, e.get("classId"), "exam", e.get("pkid"));
            if (!"1".equals(r.s("affirm")) && missing > 0) {
                return err(11, "还有" + missing + "名学生未交卷，确定结束考试吗？");
            }
            e.put("ended", 1);
            return done("考试已结束");
        });

        // homework
        s.api("/api/htclassworknew/teacher_gets_classwork_lists_v167", r -> homeworks(s, r, Classes.own(s, r),
                hw -> hwStatus(s, hw) == r.i("status")));
        s.api("/api/htclassworknew/gets_classwork_lists_v167", r -> homeworks(s, r, Classes.inClass(s, r), hw -> {
            int st = hwStatus(s, hw);
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), r.uid());
            boolean back = sub != null && num(sub.get("status")) == 4;
            return r.i("status") == 1 ? st == 1 && sub == null : r.i("status") == 4 ? back : !(st == 1 && sub == null) && !back;
        }));
        s.api("/api/teacher/classwork_import_by_link", r -> ok("请在电脑浏览器中打开以下地址导入作业",
                m("url", s.abs("/h5/import_classwork?classId=" + Classes.own(s, r).get("pkid") + "&bookId=" + r.s("bookId")))));
        s.api("/api/htclassworknew/manually_set_classwork_v167", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = Classes.open(Classes.mine(s, r, d.get("classId")));
            need(!text(d.get("title")).trim().isEmpty(), "请输入作业名称");
            long start = num(d.get("startTime")), end = num(d.get("endTime"));
            need(end > start && end > now(), "请设置正确的作业时间");
            List<?> ques = (List<?>) d.get("quesTitle");
            need(ques != null && !ques.isEmpty(), "请添加题目");
            Map<String, Object> hw = s.add("homeworks", "classId", c.get("pkid"), "bookId", c.get("bookId"), "teacherId", r.uid(),
                    "classworkTitle", d.get("title"), "startTime", start, "endTime", end, "level", text(d.get("level")),
                    "type", num(d.get("type")) == 2 ? 2 : 1, "closed", 0, "createTime", now());
            Object qa = s.row("quesTypes", "alias", "qAArr").get("pkid");
            for (Object o : ques) {
                Map<String, Object> q = (Map<String, Object>) o;
                need(!text(q.get("quesTitle")).trim().isEmpty(), "请输入题目");
                s.add("hwQuestions", "classworkId", hw.get("pkid"), "quesTypeId", qa, "quesTitle", q.get("quesTitle"),
                        "answer", text(q.get("answer")), "analysis", text(q.get("analysis")),
                        "score", num(hw.get("type")) == 2 ? num(q.get("score")) : 0, "level", num(d.get("level")));
            }
            Classes.act(s, num(c.get("pkid")), 2, num(hw.get("pkid")), hw.get("classworkTitle"));
            refreshFeed(s);
            return done("作业发布成功");
        });
        s.api("/api/htclassworknew/gets_classwork_detail_v167", r -> {
            Map<String, Object> hw = s.row("homeworks", "pkid", r.s("pkId"));
            if (hw == null) {
                return err(12, "作业不存在");
            }
            Classes.inClass(s, r, hw.get("classId"));
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), r.uid());
            if (canDo(s, hw, sub)) {
                if (num(hw.get("startTime")) > now()) {
                    return err(12, "尚未到作答时间,请耐心等待");
                }
                return ok(paper(s, hwItems(s, hw), sub == null ? null : (Map<String, Map<String, Object>>) sub.get("answers"), true));
            }
            if (sub != null && num(sub.get("status")) == 0) {
                return err(12, "作业已提交,请等待老师批阅");
            }
            return m("error", 13, "body", "作业已结束", "data", m("url", s.abs("/h5/classwork_new/get_classwork_show?classworkId="
                    + hw.get("pkid") + "&userId=" + r.uid() + "&flag=1&type=1")));
        });
        s.api("/api/htclassworknew/submit_classwork_v167", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> hw = s.must("homeworks", d.get("classworkId"), "作业不存在");
            Classes.inClass(s, r, hw.get("classId"));
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), r.uid());
            if (!canDo(s, hw, sub)) {
                return err(12, sub == null ? "作业已结束" : "作业已提交");
            }
            if (sub == null) {
                sub = s.add("submissions", "kind", "hw", "refId", hw.get("pkid"), "userId", r.uid());
            }
            sub.put("answers", answers(d));
            sub.put("status", 0);
            sub.put("score", 0);
            sub.put("submitTime", now());
            return done("提交成功");
        });
        s.api("/api/htclassworknew/gets_classwork_students_list_v167", r -> {
            Map<String, Object> hw = myHomework(s, r);
            return ok(students(s, s.rows("submissions", "kind", "hw", "refId", hw.get("pkid")), num(hw.get("type")),
                    hwStatus(s, hw) == 3));
        });
        s.api("/api/htclassworknew/get_student_classwork_v167", r -> {
            Map<String, Object> hw = myHomework(s, r);
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), r.s("userId"));
            need(sub != null, "该学生未提交作业");
            return ok(review(s, hwItems(s, hw), sub, num(hw.get("type"))));
        });
        s.api("/api/htclassworknew/review_classwork_v167", r -> {
            Map<String, Object> d = r.json("classworkData");
            Map<String, Object> hw = s.must("homeworks", d.get("classworkId"), "作业不存在");
            Classes.mine(s, r, hw.get("classId"));
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), d.get("userId"));
            need(sub != null, "该学生未提交作业");
            mark(s, sub, (List<?>) d.get("userData"), "pkid", hwItems(s, hw));
            refreshFeed(s);
            return done("批阅成功");
        });
        s.api("/api/htclassworknew/reback_student_classwork_v167", r -> {
            Map<String, Object> hw = myHomework(s, r);
            Map<String, Object> sub = sub(s, "hw", hw.get("pkid"), r.s("userId"));
            need(sub != null, "该学生未提交作业");
            need(r.i("nextSubmitTime") > now(), "截止时间须晚于当前时间");
            sub.put("status", 4);
            sub.put("nextSubmitTime", r.i("nextSubmitTime"));
            return done("已打回");
        });
        s.api("/api/htclassworknew/manually_close_classwork_v167", r -> {
            Map<String, Object> hw = myHomework(s, r);
            need(hwStatus(s, hw) == 1, "作业已结束");
            long missing = missing(s, hw.get("classId"), "hw", hw.get("pkid"));
            if (!"1".equals(r.s("affirm")) && missing > 0) {
                return err(11, "还有" + missing + "名学生未提交作业，确定结束作业吗？");
            }
            hw.put("closed", 1);
            refreshFeed(s);
            return done("作业已结束");
        });
    }

    // ---- questions and papers ----

    static List<Map<String, Object>> types(LocalServer s) {
        List<Map<String, Object>> list = new ArrayList<>(s.table("quesTypes"));
        list.sort(Comparator.comparing(t -> num(t.get("quesSort"))));
        return list;
    }

    static String alias(LocalServer s, Map<String, Object> q) {
        return text(s.must("quesTypes", q.get("quesTypeId"), "题型不存在").get("alias"));
    }

    /** The top chapters of a book, in order. */
    static List<Map<String, Object>> chapters(LocalServer s, Object bookId) {
        List<Map<String, Object>> list = s.rows("chapters", "bookId", bookId, "parentId", 0);
        list.sort(Comparator.comparing(c -> num(c.get("pkid"))));
        return list;
    }

    /** Questions of a book between two chapters, of a type; teacher "0" is the platform's, another id the teacher's own. */
    private static List<Map<String, Object>> questions(LocalServer s, Req r, Object bookId, Object from, Object to, Object type,
                                                       String teacher) {
        int lo = Math.min(num(from), num(to)), hi = Math.max(num(from), num(to));
        return s.where("questions", q -> same(q.get("bookId"), bookId) && num(q.get("chapterId")) >= lo
                && num(q.get("chapterId")) <= hi && (type == null || same(q.get("quesTypeId"), type))
                && (teacher == null ? num(q.get("teacherId")) == 0 || same(q.get("teacherId"), r.uid())
                : same(q.get("teacherId"), teacher.equals("0") ? "0" : String.valueOf(r.uid()))));
    }

    private static long level(List<Map<String, Object>> qs, int level) {
        return qs.stream().filter(q -> num(q.get("level")) == level).count();
    }

    private static Map<String, Object> newPaper(LocalServer s, Req r, Map<String, Object> c, Map<String, Object> d,
                                                List<Map<String, Object>> items) {
        need(!text(d.get("title")).trim().isEmpty(), "请输入试卷名称");
        need(!items.isEmpty(), "请选择题目");
        s.add("testpapers", "bookId", c.get("bookId"), "classId", c.get("pkid"), "teacherId", r.uid(), "testTitle", d.get("title"),
                "chapterIdStart", num(d.get("chapterIdStart")), "chapterIdEnd", num(d.get("chapterIdEnd")), "items", items,
                "totalScore", items.stream().mapToInt(i -> num(i.get("score"))).sum(),
                "testPaperCreatetime", date(now()), "createTime", now());
        return done("试卷生成成功");
    }

    /** The items of a paper built by hand from the questions the app sends (quesArr of its data). */
    static List<Map<String, Object>> manualItems(LocalServer s, Map<String, Object> d) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : (List<?>) d.get("quesArr")) {
            Map<String, Object> q = (Map<String, Object>) o;
            s.must("questions", q.get("pkid"), "题目不存在");
            need(num(q.get("score")) > 0, "请设置分值");
            items.add(m("quesId", num(q.get("pkid")), "score", num(q.get("score")), "name", q.get("quesType")));
        }
        return items;
    }

    /** A paper's questions with their scores and section names. */
    static List<Map<String, Object>> paperItems(LocalServer s, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) p.get("items")) {
            Map<String, Object> item = (Map<String, Object>) o;
            Map<String, Object> q = s.row("questions", "pkid", item.get("quesId"));
            if (q != null) {
                out.add(m("q", q, "score", item.get("score"), "name", item.get("name")));
            }
        }
        return out;
    }

    static List<Map<String, Object>> hwItems(LocalServer s, Map<String, Object> hw) {
        return s.rows("hwQuestions", "classworkId", hw.get("pkid")).stream().map(q -> m("q", q, "score", q.get("score"), "name", null))
                .collect(Collectors.toList());
    }

    /** The paper as the answering screen reads it: sections by question type, with saved answers when given. */
    static Map<String, Object> paper(LocalServer s, List<Map<String, Object>> items, Map<String, Map<String, Object>> answers,
                                     boolean withReview) {
        Map<String, Object> d = new LinkedHashMap<>();
        List<String> titleType = new ArrayList<>(), definedType = new ArrayList<>();
        Map<String, Object> total = m("selectArr", 0, "multiSelectArr", 0, "checkArr", 0, "setValueArr", 0, "valueArr", 0, "qAArr", 0);
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(i -> num(s.row("quesTypes", "pkid", ((Map<?, ?>) i.get("q")).get("quesTypeId")).get("quesSort"))));
        for (Map<String, Object> item : sorted) {
            Map<String, Object> q = (Map<String, Object>) item.get("q");
            Map<String, Object> t = s.must("quesTypes", q.get("quesTypeId"), "题型不存在");
            String key = text(t.get("alias"));
            if (!d.containsKey(key)) {
                titleType.add(key);
                definedType.add(item.get("name") == null ? text(t.get("quesType")) : text(item.get("name")));
                d.put(key, new ArrayList<>());
            }
            Map<String, Object> a = answers == null ? null : answers.get(text(q.get("pkid")));
            Map<String, Object> x = m("pkid", q.get("pkid"), "typeId", q.get("quesTypeId"), "score", num(item.get("score")),
                    "quesTitle", q.get("quesTitle"), "quesDesc", "", "userAnswer", a == null ? "" : text(a.get("userAnswer")),
                    "reviewContent", a == null || !withReview ? "" : text(a.get("reviewContent")),
                    "status", a != null && withReview && a.containsKey("reviewContent") ? 4 : 0, "level", num(q.get("level")));
            if (q.get("quesSelect") instanceof List) {
                x.put("quesSelect", q.get("quesSelect"));
            }
            ((List<Object>) d.get(key)).add(x);
            total.put(key, num(total.get(key)) + num(item.get("score")));
        }
        d.put("titleType", titleType);
        d.put("definedType", definedType);
        d.put("scoreTotal", total);
        return d;
    }

    /** The questions with one student's answers, as the marking screen reads them. */
    static List<Map<String, Object>> review(LocalServer s, List<Map<String, Object>> items, Map<String, Object> sub, int isScore) {
        Map<String, Map<String, Object>> answers = (Map<String, Map<String, Object>>) sub.get("answers");
        return items.stream().map(item -> {
            Map<String, Object> q = (Map<String, Object>) item.get("q");
            Map<String, Object> t = s.must("quesTypes", q.get("quesTypeId"), "题型不存在");
            Map<String, Object> a = answers.getOrDefault(text(q.get("pkid")), m());
            List<Map<String, Object>> files = new ArrayList<>();
            for (String f : text(a.get("files")).split(",")) {
                if (!f.trim().isEmpty()) {
                    files.add(m("url", f.trim()));
                }
            }
            return m("pkid", q.get("pkid"), "typeId", q.get("quesTypeId"), "Is_Score", isScore, "score", num(item.get("score")),
                    "definedType", item.get("name") == null ? t.get("quesType") : item.get("name"), "quesTypName", t.get("quesType"),
                    "quesTitle", q.get("quesTitle"), "userAnswer", text(a.get("userAnswer")), "answer", text(q.get("answer")),
                    "userScore", text(a.get("userScore")), "reviewContent", text(a.get("reviewContent")), "files", files);
        }).collect(Collectors.toList());
    }

    /** Stores a teacher's marks (looked up by question id under idKey), then the total and the marked state. */
    private static void mark(LocalServer s, Map<String, Object> sub, List<?> marks, String idKey, List<Map<String, Object>> items) {
        need(marks != null, "请批阅");
        Map<String, Map<String, Object>> answers = (Map<String, Map<String, Object>>) sub.get("answers");
        for (Object o : marks) {
            Map<String, Object> mk = (Map<String, Object>) o;
            String id = text(mk.get(idKey));
            Map<String, Object> item = items.stream().filter(i -> same(((Map<?, ?>) i.get("q")).get("pkid"), id)).findFirst().orElse(null);
            need(item != null, "题目不存在");
            need(num(mk.get("userScore")) <= num(item.get("score")) || num(item.get("score")) == 0, "得分不能超过题目分值");
            Map<String, Object> a = answers.computeIfAbsent(id, k -> m("userAnswer", "", "files", ""));
            a.put("userScore", num(mk.get("userScore")));
            a.put("userResult", text(mk.get("userResult")));
            a.put("reviewContent", text(mk.get("reviewContent")));
        }
        sub.put("score", score(answers));
        sub.put("status", 1);
    }

    private static Map<String, Map<String, Object>> answers(Map<String, Object> d) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        List<?> list = (List<?>) d.get("answerData");
        for (Object o : list == null ? new ArrayList<>() : list) {
            Map<String, Object> a = (Map<String, Object>) o;
            out.put(text(a.get("quesId")), m("typeId", text(a.get("typeId")), "userAnswer", text(a.get("userAnswer")),
                    "files", text(a.get("files"))));
        }
        return out;
    }

    private static int score(Map<String, Map<String, Object>> answers) {
        return answers.values().stream().mapToInt(a -> num(a.get("userScore"))).sum();
    }

    /** An answer in a comparable form: "C,A" and "A,C" are the same. */
    private static String norm(Object answer) {
        return String.join(",", new TreeSet<>(java.util.Arrays.asList(text(answer).toUpperCase().replace(" ", "").split(","))));
    }

    private static List<Map<String, Object>> students(LocalServer s, List<Map<String, Object>> subs, int type, boolean ended) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sub : subs) {
            Map<String, Object> u = s.userById(sub.get("userId"));
            if (u != null) {
                int st = num(sub.get("status"));
                out.add(m("userId", u.get("pkid"), "pkid", sub.get("pkid"), "nickname", u.get("nickname"), "statueName", u.get("nickname"),
                        "headimg", u.get("headImg"), "headImg", u.get("headImg"), "sex", u.get("sex"),
                        "status", st == 1 && ended ? 3 : st, "type", type, "score", text(sub.get("score"))));
            }
        }
        return out;
    }

    static Map<String, Object> sub(LocalServer s, String kind, Object refId, Object userId) {
        return s.row("submissions", "kind", kind, "refId", refId, "userId", userId);
    }

    /** How many members of the class have not handed in. */
    private static long missing(LocalServer s, Object classId, String kind, Object refId) {
        return s.rows("members", "classId", classId).stream().filter(mem -> sub(s, kind, refId, mem.get("userId")) == null).count();
    }

    private static Map<String, Object> myPaper(LocalServer s, Req r) {
        Map<String, Object> p = s.must("testpapers", r.s("testPaperId"), "试卷不存在");
        need(same(p.get("teacherId"), r.uid()), "只能操作自己的试卷");
        return p;
    }

    private static Map<String, Object> myExam(LocalServer s, Req r) {
        Map<String, Object> e = s.must("exams", r.s("examId"), "考试不存在");
        Classes.mine(s, r, e.get("classId"));
        return e;
    }

    private static Map<String, Object> myHomework(LocalServer s, Req r) {
        Map<String, Object> hw = s.must("homeworks", r.s("classworkId"), "作业不存在");
        Classes.mine(s, r, hw.get("classId"));
        return hw;
    }

    /** An exam as the exam lists show it, with its hand-ins and their average score. */
    static Map<String, Object> listed(LocalServer s, Map<String, Object> e) {
        List<Map<String, Object>> subs = s.rows("submissions", "kind", "exam", "refId", e.get("pkid"));
        return m("pkid", e.get("pkid"), "testPaperId", e.get("testPaperId"), "classId", e.get("classId"),
                "examTitle", e.get("examTitle"), "examStartTime", date(num(e.get("startTime"))),
                "examEndTime", num(e.get("endTime")) == 0 ? "" : date(num(e.get("endTime"))),
                "examCreatetime", date(num(e.get("createTime"))), "examStatus", examStatus(s, e),
                "isStart", num(e.get("startTime")) <= now() ? 1 : 0, "numsExam", subs.size(),
                "averageScore", subs.isEmpty() ? 0 : subs.stream().mapToInt(x -> num(x.get("score"))).sum() / subs.size());
    }

    /** 1 running, 2 awaiting marking, 3 ended. */
    static int examStatus(LocalServer s, Map<String, Object> e) {
        if (num(e.get("ended")) == 0 && (num(e.get("endTime")) == 0 || now() <= num(e.get("endTime")))) {
            return 1;
        }
        return s.rows("submissions", "kind", "exam", "refId", e.get("pkid"), "status", 0).isEmpty() ? 3 : 2;
    }

    /** 1 running, 2 to review, 3 ended. */
    static int hwStatus(LocalServer s, Map<String, Object> hw) {
        if (num(hw.get("closed")) == 0 && now() <= num(hw.get("endTime"))) {
            return 1;
        }
        return s.rows("submissions", "kind", "hw", "refId", hw.get("pkid"), "status", 0).isEmpty() ? 3 : 2;
    }

    /** Whether the student may (re)submit: the homework runs and is not handed in, or it was sent back and the new deadline holds. */
    private static boolean canDo(LocalServer s, Map<String, Object> hw, Map<String, Object> sub) {
        return sub == null ? hwStatus(s, hw) == 1 : num(sub.get("status")) == 4 && now() <= num(sub.get("nextSubmitTime"));
    }

    private static Map<String, Object> homeworks(LocalServer s, Req r, Map<String, Object> c,
                                                 java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = s.where("homeworks", hw -> same(hw.get("classId"), c.get("pkid")) && test.test(hw));
        Collections.reverse(list);
        return ok(page(list, r).stream().map(hw -> m("pkid", hw.get("pkid"), "classworkTitle", hw.get("classworkTitle"),
                "startTime", hw.get("startTime"), "endTime", hw.get("endTime"), "oldtab", 0)).collect(Collectors.toList()));
    }

    /** Brings the homework entries of the activity feed up to date. */
    static void refreshFeed(LocalServer s) {
        for (Map<String, Object> a : s.rows("activities", "actType", 2)) {
            Map<String, Object> hw = s.row("homeworks", "pkid", a.get("actPkid"));
            if (hw != null) {
                int st = hwStatus(s, hw);
                a.put("status", st == 1 ? 1 : 2);
                a.put("otherStatus", st);
                a.put("startTime", hw.get("startTime"));
                a.put("endTime", hw.get("endTime"));
            }
        }
    }
}
