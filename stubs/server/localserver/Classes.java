// Classes of the local backend stand-in: classes and members, groups, the activity feed and its new
// marks, notices, sign-ins, discussions, the responder and the chat room list.
package localserver;

import static localserver.LocalServer.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Classes {

    static void register(LocalServer s) {
        // classes and members
        Api classList = r -> ok(myClasses(s, r).stream().filter(c -> text(c.get("title")).contains(r.s("keyword"))).map(c -> {
            Map<String, Object> x = pick(c, "pkid", "title", "bookId", "teacherId", "status", "litpic", "inviteCode");
            x.put("studentnumber", s.rows("members", "classId", c.get("pkid")).size());
            Map<String, Object> b = s.row("books", "id", c.get("bookId"));
            x.put("booktitle", b == null ? "" : b.get("title"));
            return x;
        }).collect(Collectors.toList()));
        s.api("/api/teacher/get_user_class_list", classList);
        s.api("/api/get_user_jionclass_v156", classList);
        s.api("/api/teacher/set_class", r -> {
            need(r.teacher(), "只有老师可以创建班级");
            Map<String, Object> v = s.rows("certifications", "userId", r.uid()).stream().reduce((a, b) -> b).orElse(null);
            need(v != null && num(v.get("status")) != 2, "请先完成教师认证");
            need(!r.s("title").trim().isEmpty(), "请输入班级名称");
            String code;
            do {
                code = String.format("%06d", RANDOM.nextInt(1000000));
            } while (s.row("classes", "inviteCode", code) != null);
            s.add("classes", "title", r.s("title"), "bookId", r.i("bookId"), "teacherId", r.uid(), "inviteCode", code,
                    "status", 0, "litpic", r.uploads.containsKey("file") ? s.save(r.uploads.get("file"), "class")
                            : Books.book(s, r.s("bookId")).get("litpic"),
                    "createTime", now());
            return ok("创建成功", m("inviteCode", code));
        });
        s.api("/api/joinClass", r -> {
            need(!r.teacher(), "老师不能加入班级");
            Map<String, Object> c = s.row("classes", "inviteCode", r.s("inviteCode").trim());
            need(c != null, "邀请码无效");
            need(r.i("bookId") == 0 || same(c.get("bookId"), r.i("bookId")), "该班级不属于本书");
            need(num(c.get("status")) == 0, "班级已关闭");
            need(s.row("members", "classId", c.get("pkid"), "userId", r.uid()) == null, "您已加入该班级");
            s.add("members", "classId", c.get("pkid"), "userId", r.uid(), "addDate", date(now()));
            return done("加入成功");
        });
        s.api("/api/teacher/get_class_info", r -> ok(Collections.singletonList(
                pick(own(s, r), "pkid", "title", "litpic", "inviteCode", "status", "bookId"))));
        s.api("/api/teacher/edit_class_v161", r -> {
            Map<String, Object> c = own(s, r);
            need(!r.s("title").trim().isEmpty(), "请输入班级名称");
            c.put("title", r.s("title"));
            c.put("status", r.i("status") == 1 ? 1 : 0);
            if (r.uploads.containsKey("file")) {
                c.put("litpic", s.save(r.uploads.get("file"), "class"));
            }
            return ok("修改成功", m("status", c.get("status")));
        });
        s.api("/api/teacher/add_student_class", r -> {
            Map<String, Object> c = open(own(s, r));
            Map<String, Object> u = s.users.get(r.s("phone"));
            need(u != null, "该手机号未注册");
            need(!String.valueOf(u.get("roles")).contains("teacher"), "该用户不是学生");
            need(s.row("members", "classId", c.get("pkid"), "userId", u.get("pkid")) == null, "该学生已在班级中");
            if (!"1".equals(r.s("add"))) {
                return err(2, "确定将" + u.get("nickname") + "(" + r.s("phone") + ")加入班级吗？");
            }
            s.add("members", "classId", c.get("pkid"), "userId", u.get("pkid"), "addDate", date(now()));
            return done("添加成功");
        });
        s.api("/api/teacher/import_students_in_class", r -> ok("请在电脑浏览器中打开以下地址批量导入学员",
                m("url", s.abs("/h5/import_students?classId=" + own(s, r).get("pkid")))));
        s.api("/api/teacher/remove_student", r -> {
            Map<String, Object> c = own(s, r);
            Map<String, Object> mem = s.row("members", "classId", c.get("pkid"), "userId", r.s("userId"));
            need(mem != null, "该学生不在班级中");
            s.table("members").remove(mem);
            for (Map<String, Object> g : s.rows("groups", "classId", c.get("pkid"))) {
                ((List<?>) g.get("members")).removeIf(id -> same(id, r.s("userId")));
            }
            return done("移除成功");
        });
        s.api("/api/student_list", r -> ok(memberInfos(s, inClass(s, r))));
        s.api("/api/student_list_v2", r -> ok(Collections.singletonList(m("title", "全部成员", "data", memberInfos(s, inClass(s, r))))));
        s.api("/api/student_list_v1", r -> {
            Map<String, Object> c = inClass(s, r);
            List<Object> all = s.rows("members", "classId", c.get("pkid")).stream().map(x -> x.get("userId")).collect(Collectors.toList());
            List<Map<String, Object>> groups = new ArrayList<>();
            groups.add(group(s, r, 0, "全部成员", all));
            for (Map<String, Object> g : s.rows("groups", "classId", c.get("pkid"))) {
                groups.add(group(s, r, num(g.get("pkid")), text(g.get("title")), (List<?>) g.get("members")));
            }
            return ok(groups);
        });
        s.api("/api/teacher/create_groups", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = mine(s, r, d.get("classId"));
            need(!text(d.get("title")).trim().isEmpty(), "请输入分组名称");
            s.add("groups", "classId", c.get("pkid"), "title", d.get("title"), "members", memberIds(s, c, d));
            return done("创建成功");
        });
        s.api("/api/teacher/editor_dismisses_group", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> g = s.must("groups", d.get("groupId"), "分组不存在");
            Map<String, Object> c = mine(s, r, g.get("classId"));
            need(!text(d.get("title")).trim().isEmpty(), "请输入分组名称");
            g.put("title", d.get("title"));
            g.put("members", memberIds(s, c, d));
            return done("保存成功");
        });
        s.api("/api/teacher/del_group_in_class", r -> {
            Map<String, Object> g = s.must("groups", r.s("groupId"), "分组不存在");
            mine(s, r, g.get("classId"));
            s.table("groups").remove(g);
            return done("删除成功");
        });

        // activity feed
        s.api("/api/activity/get_activity_list_v167", r -> {
            Map<String, Object> c = inClass(s, r);
            Exams.refreshFeed(s);
            List<Map<String, Object>> acts = s.where("activities", a -> same(a.get("classId"), c.get("pkid"))
                    && (!r.has("status") || same(a.get("status"), r.s("status"))));
            Collections.reverse(acts);
            return ok(page(acts, r));
        });
        s.api("/api/activity/get_activity_prompt_v163", r -> {
            Map<String, Object> c = inClass(s, r);
            Map<String, Object> seen = r.json("data");
            Object id = c.get("pkid");
            return ok(m("messageTime", news(s.rows("messages", "classId", id), "createTime", seen.get("messageTime")),
                    "classworkTime", news(s.rows("homeworks", "classId", id), "createTime", seen.get("classworkTime")),
                    "discussTime", news(s.rows("discusses", "classId", id), "createTime", seen.get("discussTime")),
                    "firstAnswerTime", news(s.rows("answers", "classId", id), "createTime", seen.get("firstAnswerTime")),
                    "resourceTime", news(s.rows("pushes", "classId", id), "pushTime", seen.get("resourcesTime")),
                    "testPaperTime", news(s.rows("exams", "classId", id), "createTime", seen.get("testPaperTime"))));
        });

        // notices
        s.api("/api/teacher/message/set_message", r -> {
            Map<String, Object> c = open(own(s, r));
            need(!r.s("title").trim().isEmpty() && !r.s("info").trim().isEmpty(), "请输入标题和内容");
            Map<String, Object> msg = s.add("messages", "classId", c.get("pkid"), "bookId", c.get("bookId"), "teacherId", r.uid(),
                    "title", r.s("title"), "info", r.s("info"), "createTime", now());
            msg.put("msgParameter", m("pkid", msg.get("pkid")));
            act(s, num(c.get("pkid")), 4, num(msg.get("pkid")), msg.get("title"));
            return done("发布成功");
        });
        s.api("/api/message/get_message_list", r -> {
            List<Map<String, Object>> list = s.rows("messages", "classId", inClass(s, r).get("pkid"));
            Collections.reverse(list);
            return ok(page(list, r));
        });
        s.api("/api/message/get_message_detail", r -> {
            Map<String, Object> msg = s.must("messages", r.s("pkId"), "通知不存在");
            inClass(s, r, msg.get("classId"));
            return ok(Collections.singletonList(msg));
        });
        s.api("/api/activity/cat_notice_log_v167", r -> {
            s.must("messages", r.s("pkid"), "通知不存在");
            if (s.row("noticeViews", "msgId", r.s("pkid"), "userId", r.uid()) == null) {
                s.add("noticeViews", "msgId", r.i("pkid"), "classId", r.i("classId"), "userId", r.uid(), "catTime", r.i("catTime"));
            }
            return done("成功");
        });

        // sign-in
        s.api("/api/teacher/set_sign", r -> {
            Map<String, Object> c = open(own(s, r));
            need(r.s("code").length() >= 4, "请输入签到码");
            need(s.row("signs", "classId", c.get("pkid"), "status", 1) == null, "请先结束当前签到!");
            Map<String, Object> sign = s.add("signs", "classId", c.get("pkid"), "code", r.s("code"), "teacherId", r.uid(),
                    "status", 1, "createTime", now());
            act(s, num(c.get("pkid")), 7, num(sign.get("pkid")), "签到");
            return done("发起签到成功");
        });
        s.api("/api/get_sign_code", r -> {
            Map<String, Object> c = inClass(s, r);
            Map<String, Object> sign = s.row("signs", "classId", c.get("pkid"), "status", 1);
            need(sign != null, r.i("status") == 2 ? "签到已结束" : "当前没有进行中的签到");
            need(s.row("signLogs", "signId", sign.get("pkid"), "userId", r.uid()) == null, "您已签到");
            return ok(m("code", sign.get("code")));
        });
        s.api("/api/sign_in", r -> {
            Map<String, Object> c = open(inClass(s, r));
            need(s.row("members", "classId", c.get("pkid"), "userId", r.uid()) != null, "您不是本班学员");
            Map<String, Object> sign = s.row("signs", "classId", c.get("pkid"), "status", 1);
            need(sign != null, "签到已结束");
            need(same(sign.get("code"), r.s("code")), "密码错误,签到失败");
            need(s.row("signLogs", "signId", sign.get("pkid"), "userId", r.uid()) == null, "您已签到");
            s.add("signLogs", "signId", sign.get("pkid"), "userId", r.uid(), "time", now());
            return done("签到成功");
        });
        s.api("/api/teacher/get_sign_user_list", r -> {
            Map<String, Object> sign = "1".equals(r.s("flag"))
                    ? s.row("signs", "classId", own(s, r).get("pkid"), "status", 1)
                    : s.row("signs", "pkid", r.s("pkId"));
            need(sign != null, "暂无签到");
            mine(s, r, sign.get("classId"));
            return ok(signInfo(s, sign));
        });
        s.api("/api/teacher/stop_sign", r -> {
            Map<String, Object> sign = s.must("signs", r.s("pkId"), "签到不存在");
            mine(s, r, sign.get("classId"));
            sign.put("status", 2);
            actSet(s, 7, sign.get("pkid"), 2, 0);
            return done("签到已结束");
        });
        s.api("/api/teacher/get_sign_list", r -> {
            List<Map<String, Object>> list = s.rows("signs", "classId", own(s, r).get("pkid"), "status", 2);
            Collections.reverse(list);
            return ok(page(list, r).stream().map(x -> signInfo(s, x)).collect(Collectors.toList()));
        });
        s.api("/api/teacher/get_user_sign_list", r -> {
            Map<String, Object> sign = s.must("signs", r.s("pkid"), "签到不存在");
            mine(s, r, sign.get("classId"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> mem : s.rows("members", "classId", sign.get("classId"))) {
                Map<String, Object> log = s.row("signLogs", "signId", sign.get("pkid"), "userId", mem.get("userId"));
                Map<String, Object> u = s.userById(mem.get("userId"));
                if (u != null && (log != null) == "1".equals(r.s("flag"))) {
                    out.add(m("statename", u.get("nickname"), "headimg", u.get("headImg"), "sex", u.get("sex"),
                            "time", log == null ? 0 : log.get("time")));
                }
            }
            return ok(out);
        });
        s.api("/api/activity/get_activity_export_sign", r -> {
            Map<String, Object> sign = s.must("signs", r.s("signId"), "签到不存在");
            mine(s, r, sign.get("classId"));
            StringBuilder csv = new StringBuilder("姓名,手机号,签到时间\n");
            for (Map<String, Object> mem : s.rows("members", "classId", sign.get("classId"))) {
                Map<String, Object> log = s.row("signLogs", "signId", sign.get("pkid"), "userId", mem.get("userId"));
                Map<String, Object> u = s.userById(mem.get("userId"));
                if (u != null) {
                    csv.append(u.get("nickname")).append(',').append(u.get("username")).append(',')
                            .append(log == null ? "未签到" : date(num(log.get("time")))).append('\n');
                }
            }
            String path = "uploads/sign/" + sign.get("pkid") + "/sign.csv";
            s.files().put(path, csv.toString().getBytes(StandardCharsets.UTF_8));
            return ok("请在电脑浏览器中打开以下地址下载签到表", m("url", s.abs(path)));
        });

        // discussions
        s.api("/api/teacher/activity/set_discuss", r -> {
            Map<String, Object> c = open(own(s, r));
            need(!r.s("title").trim().isEmpty(), "请输入讨论内容");
            Map<String, Object> d = s.add("discusses", "classId", c.get("pkid"), "bookId", c.get("bookId"), "teacherId", r.uid(),
                    "title", r.s("title"), "status", 1, "createTime", now());
            act(s, num(c.get("pkid")), 6, num(d.get("pkid")), d.get("title"));
            return done("发起讨论成功");
        });
        s.api("/api/activity/discuss_list", r -> {
            List<Map<String, Object>> list = s.rows("discusses", "classId", inClass(s, r).get("pkid"), "status", r.i("status"))
                    .stream().map(d -> {
                        Map<String, Object> x = pick(d, "pkid", "title", "createTime", "status");
                        x.put("nums", s.rows("replies", "discussId", d.get("pkid")).size());
                        return x;
                    }).collect(Collectors.toList());
            Collections.reverse(list);
            if ("2".equals(r.s("type"))) {
                list.sort(Comparator.comparing(x -> -num(x.get("nums"))));
            }
            return ok(page(list, r));
        });
        s.api("/api/activity/discuss_log_list", r -> {
            Map<String, Object> d = s.must("discusses", r.s("discussId"), "讨论不存在");
            inClass(s, r, d.get("classId"));
            List<Map<String, Object>> list = s.rows("replies", "discussId", d.get("pkid")).stream().map(x -> {
                Map<String, Object> u = s.userById(x.get("userId"));
                Map<String, Object> y = pick(x, "pkid", "replyInfo", "createTime", "likeUserId");
                y.put("likeNum", ((List<?>) x.get("likeUserId")).size());
                y.put("nickName", u == null ? "" : u.get("nickname"));
                y.put("headImg", u == null ? "" : u.get("headImg"));
                y.put("sex", u == null ? 0 : u.get("sex"));
                y.put("roles", u != null && String.valueOf(u.get("roles")).contains("teacher") ? "ROLE_TEACHER" : "ROLE_STUDENT");
                return y;
            }).collect(Collectors.toList());
            Collections.reverse(list);
            return ok(page(list, r));
        });
        s.api("/api/activity/set_discuss_log", r -> {
            Map<String, Object> d = s.must("discusses", r.s("discussId"), "讨论不存在");
            open(inClass(s, r, d.get("classId")));
            need(num(d.get("status")) == 1, "讨论已结束");
            need(!r.s("replyInfo").trim().isEmpty(), "请输入内容");
            s.add("replies", "discussId", d.get("pkid"), "userId", r.uid(), "replyInfo", r.s("replyInfo"),
                    "likeUserId", new ArrayList<String>(), "createTime", now());
            return done("发表成功");
        });
        s.api("/api/activity/set_like_num", r -> {
            Map<String, Object> x = s.must("replies", r.s("pkid"), "评论不存在");
            List<String> likes = (List<String>) x.get("likeUserId");
            need(!likes.contains(String.valueOf(r.uid())), "您已点过赞");
            likes.add(String.valueOf(r.uid()));
            return ok("点赞成功", m("likeNum", likes.size()));
        });
        s.api("/api/teacher/delete_discuss", r -> {
            Map<String, Object> x = s.must("replies", r.s("discussId"), "评论不存在");
            mine(s, r, s.must("discusses", x.get("discussId"), "讨论不存在").get("classId"));
            s.table("replies").remove(x);
            return done("删除成功");
        });
        s.api("/api/teacher/activity/close_discuss", r -> {
            Map<String, Object> d = s.must("discusses", r.s("discussId"), "讨论不存在");
            mine(s, r, d.get("classId"));
            d.put("status", 2);
            actSet(s, 6, d.get("pkid"), 2, 0);
            return done("讨论已关闭");
        });

        // responder
        s.api("/api/teacher/activity/set_answer", r -> {
            Map<String, Object> c = open(own(s, r));
            need(!r.s("title").trim().isEmpty(), "请输入抢答题目");
            need(current(s, c.get("pkid")) == null, "请先结束当前抢答");
            Map<String, Object> a = s.add("answers", "classId", c.get("pkid"), "bookId", c.get("bookId"), "title", r.s("title"),
                    "status", 1, "createTime", now(), "uniqueCode", token(), "done", new ArrayList<String>());
            act(s, num(c.get("pkid")), 3, num(a.get("pkid")), a.get("title"));
            return done("发起抢答成功");
        });
        s.api("/api/teacher/activity/get_first_answer", r -> {
            Map<String, Object> a = current(s, own(s, r).get("pkid"));
            need(a != null, "暂无抢答");
            Map<String, Object> x = pick(a, "pkid", "title", "status", "createTime", "classId", "bookId");
            Map<String, Object> u = s.userById(a.get("userId"));
            x.put("nickname", u == null ? "" : u.get("nickname"));
            x.put("userAnswerTime", a.containsKey("grabTime")
                    ? (a.containsKey("answerTime") ? num(a.get("answerTime")) : now()) - num(a.get("grabTime")) : 0);
            return ok(x);
        });
        s.api("/api/teacher/close_answer", r -> {
            Map<String, Object> a = s.must("answers", r.s("pkid"), "抢答不存在");
            mine(s, r, a.get("classId"));
            a.put("status", 2);
            actSet(s, 3, a.get("pkid"), 2, 0);
            return done("抢答已结束");
        });
        s.api("/api/teacher/activity/reset_answer", r -> {
            Map<String, Object> a = s.must("answers", r.s("pkid"), "抢答不存在");
            open(mine(s, r, a.get("classId")));
            Map<String, Object> cur = current(s, a.get("classId"));
            need(cur == null || cur == a, "请先结束当前抢答");
            for (String k : new String[]{"userId", "grabTime", "answerTime", "answerInfo"}) {
                a.remove(k);
            }
            a.put("status", 1);
            a.put("createTime", now());
            actSet(s, 3, a.get("pkid"), 1, 0);
            return done("已重新发起抢答");
        });
        s.api("/api/activity/first_answer_show", r -> {
            Map<String, Object> a = current(s, inClass(s, r).get("pkid"));
            need(a != null, "暂无抢答");
            return ok(m("firstAnswerData", Collections.singletonList(pick(a, "pkid", "title", "status")),
                    "completeUserId", a.get("done")));
        });
        s.api("/api/activity/set_answer_log", r -> {
            Map<String, Object> a = s.must("answers", r.s("ansewerId"), "抢答不存在");
            Map<String, Object> c = open(inClass(s, r, a.get("classId")));
            need(s.row("members", "classId", c.get("pkid"), "userId", r.uid()) != null, "您不是本班学员");
            List<String> done = (List<String>) a.get("done");
            need(!done.contains(String.valueOf(r.uid())), "对不起，您没有抢答权限");
            need(num(a.get("status")) != 2, "本次抢答已结束");
            need(num(a.get("status")) == 1, "对不起，您晚来一步");
            a.put("status", 3);
            a.put("userId", r.uid());
            a.put("grabTime", now());
            done.add(String.valueOf(r.uid()));
            Map<String, Object> log = s.add("answerLogs", "answerId", a.get("pkid"), "userId", r.uid(), "createTime", now());
            return ok("抢答成功", m("pkid", log.get("pkid")));
        });
        s.api("/api/activity/upd_answer_log", r -> {
            Map<String, Object> log = s.must("answerLogs", r.s("pkid"), "抢答记录不存在");
            Map<String, Object> a = s.must("answers", log.get("answerId"), "抢答不存在");
            need(same(log.get("userId"), r.uid()) && same(a.get("userId"), r.uid()), "对不起，您没有抢答权限");
            need(!r.s("answerInfo").trim().isEmpty(), "请输入答案");
            log.put("answerInfo", r.s("answerInfo"));
            a.put("answerInfo", r.s("answerInfo"));
            a.put("answerTime", now());
            return done("提交成功");
        });
        s.api("/api/activity/answer_list", r -> {
            List<Map<String, Object>> list = s.rows("answers", "classId", inClass(s, r).get("pkid"), "status", 2).stream()
                    .map(a -> pick(a, "pkid", "title", "createTime", "uniqueCode", "bookId", "classId")).collect(Collectors.toList());
            Collections.reverse(list);
            return ok(page(list, r));
        });
        s.api("/api/activity/get_answer_detail", r -> {
            Map<String, Object> a = s.row("answers", "uniqueCode", r.s("unCode"));
            need(a != null, "抢答不存在");
            inClass(s, r, a.get("classId"));
            Map<String, Object> u = s.userById(a.get("userId"));
            need(u != null, "无人抢答");
            return ok(m("stateName", u.get("nickname"), "answerInfo", a.get("answerInfo"),
                    "createTime", a.containsKey("answerTime") ? a.get("answerTime") : a.get("grabTime")));
        });

        // chat rooms
        s.api("/api/teacher/set_chatrooms", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = open(mine(s, r, d.get("classId")));
            need(!text(d.get("title")).trim().isEmpty(), "请输入直播标题");
            Map<String, Object> room = s.add("chatrooms", "classId", c.get("pkid"), "bookId", c.get("bookId"), "teacherId", r.uid(),
                    "title", d.get("title"), "chatroomTheme", d.get("description"), "img", num(d.get("img")),
                    "audio", num(d.get("audio")), "video", num(d.get("video")), "mute_status", num(d.get("mute_status")),
                    "status", 0, "createdTime", date(now()), "users", new ArrayList<>(Collections.singletonList(r.uid())));
            room.put("chatroomId", "room" + room.get("pkid"));
            return ok("创建成功", m("chatroom_id", room.get("chatroomId"), "img", room.get("img"),
                    "audio", room.get("audio"), "video", room.get("video")));
        });
        s.api("/api/get_live_light_lists", r -> {
            List<Map<String, Object>> list = s.rows("chatrooms", "classId", inClass(s, r).get("pkid"), "status", r.i("status"))
                    .stream().map(x -> {
                        Map<String, Object> y = pick(x, "title", "chatroomTheme", "createdTime", "chatroomId", "img", "audio", "video");
                        Map<String, Object> t = s.userById(x.get("teacherId"));
                        y.put("teacherName", t == null ? "" : t.get("nickname"));
                        y.put("numMembers", ((List<?>) x.get("users")).size());
                        return y;
                    }).collect(Collectors.toList());
            Collections.reverse(list);
            return ok(page(list, r));
        });
        s.api("/api/student_jion_chatrooms", r -> {
            Map<String, Object> d = r.json("data");
            Map<String, Object> c = inClass(s, r, d.get("classId"));
            List<Map<String, Object>> rooms = s.rows("chatrooms", "classId", c.get("pkid"), "status", 0);
            need(!rooms.isEmpty(), "当前没有进行中的直播");
            for (Map<String, Object> room : rooms) {
                List<Object> users = (List<Object>) room.get("users");
                if (users.stream().noneMatch(u -> same(u, r.uid()))) {
                    users.add(r.uid());
                }
            }
            return done("加入成功");
        });
        s.api("/api/teacher/get_chatroom_detail", r -> {
            Map<String, Object> room = s.row("chatrooms", "chatroomId", r.s("chatroomId"));
            need(room != null, "直播间不存在");
            inClass(s, r, room.get("classId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object id : (List<?>) room.get("users")) {
                Map<String, Object> u = s.userById(id);
                if (u != null) {
                    list.add(m("userName", u.get("username"), "nickName", u.get("nickname"), "imageUrl", s.abs(u.get("headImg")),
                            "sex", u.get("sex")));
                }
            }
            return ok(m("affiliations", list));
        });
    }

    /** The classes the user teaches, or has joined. */
    static List<Map<String, Object>> myClasses(LocalServer s, Req r) {
        if (r.teacher()) {
            return s.rows("classes", "teacherId", r.uid());
        }
        return s.rows("members", "userId", r.uid()).stream().map(x -> s.row("classes", "pkid", x.get("classId")))
                .collect(Collectors.toList());
    }

    /** The class named by the classId param, taught by the user. */
    static Map<String, Object> own(LocalServer s, Req r) {
        return mine(s, r, r.s("classId"));
    }

    static Map<String, Object> mine(LocalServer s, Req r, Object classId) {
        Map<String, Object> c = s.must("classes", classId, "班级不存在");
        need(same(c.get("teacherId"), r.uid()), "您不是本班老师");
        return c;
    }

    /** The class named by the classId param, taught or joined by the user. */
    static Map<String, Object> inClass(LocalServer s, Req r) {
        return inClass(s, r, r.s("classId"));
    }

    static Map<String, Object> inClass(LocalServer s, Req r, Object classId) {
        Map<String, Object> c = s.must("classes", classId, "班级不存在");
        need(same(c.get("teacherId"), r.uid()) || s.row("members", "classId", c.get("pkid"), "userId", r.uid()) != null,
                "您不是本班成员");
        return c;
    }

    static Map<String, Object> open(Map<String, Object> c) {
        need(num(c.get("status")) == 0, "班级已关闭");
        return c;
    }

    /** Adds an entry to the class's activity feed. */
    static void act(LocalServer s, int classId, int type, int actPkid, Object title) {
        Map<String, Object> c = s.row("classes", "pkid", classId);
        s.add("activities", "classId", classId, "bookId", c == null ? 0 : c.get("bookId"), "actType", type, "actPkid", actPkid,
                "actTitle", title, "status", 1, "otherStatus", 1, "oldtab", 0, "startTime", now(), "endTime", 0,
                "createTime", now(), "extraInfo", m("uniqueCode", ""));
    }

    /** Sets the state of a feed entry (status 1 ongoing, 2 ended; otherStatus only when above 0). */
    static void actSet(LocalServer s, int type, Object actPkid, int status, int otherStatus) {
        for (Map<String, Object> a : s.rows("activities", "actType", type, "actPkid", actPkid)) {
            a.put("status", status);
            if (otherStatus > 0) {
                a.put("otherStatus", otherStatus);
            }
            if (type == 3) {
                a.put("extraInfo", m("uniqueCode", s.must("answers", actPkid, "抢答不存在").get("uniqueCode")));
            }
        }
    }

    static Map<String, Object> current(LocalServer s, Object classId) {
        return s.where("answers", a -> same(a.get("classId"), classId) && num(a.get("status")) != 2).stream()
                .findFirst().orElse(null);
    }

    private static Map<String, Object> news(List<Map<String, Object>> rows, String timeKey, Object seen) {
        int last = rows.stream().mapToInt(x -> num(x.get(timeKey))).max().orElse(0);
        return m("flag", (int) rows.stream().filter(x -> num(x.get(timeKey)) > num(seen)).count(), "time", last);
    }

    private static Map<String, Object> signInfo(LocalServer s, Map<String, Object> sign) {
        return m("pkid", sign.get("pkid"), "startTime", date(num(sign.get("createTime"))), "createTime", sign.get("createTime"),
                "status", sign.get("status"), "totalNum", s.rows("members", "classId", sign.get("classId")).size(),
                "signNum", s.rows("signLogs", "signId", sign.get("pkid")).size());
    }

    private static List<Map<String, Object>> memberInfos(LocalServer s, Map<String, Object> c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mem : s.rows("members", "classId", c.get("pkid"))) {
            Map<String, Object> u = s.userById(mem.get("userId"));
            if (u != null) {
                Map<String, Object> x = pick(u, "pkid", "nickname", "headImg", "sex", "username", "sno", "email");
                x.put("statueName", u.get("nickname"));
                x.put("addDate", mem.get("addDate"));
                x.put("number", u.get("sno"));
                out.add(x);
            }
        }
        return out;
    }

    private static Map<String, Object> group(LocalServer s, Req r, int id, String title, List<?> ids) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (Object uid : ids) {
            Map<String, Object> u = s.userById(uid);
            if (u != null) {
                members.add(m("pkid", u.get("pkid"), "headImg", u.get("headImg"), "nickname", u.get("nickname"),
                        "stateName", u.get("nickname"), "sex", u.get("sex"), "number", u.get("sno")));
            }
        }
        return m("title", title, "count", members.size(), "groupId", id,
                "exists", ids.stream().anyMatch(x -> same(x, r.uid())) ? 1 : 0, "data", members);
    }

    /** The members named in a group request that belong to the class. */
    private static List<Object> memberIds(LocalServer s, Map<String, Object> c, Map<String, Object> d) {
        need(d.get("members") instanceof List, "请选择成员");
        List<Object> ids = new ArrayList<>();
        for (Object id : (List<?>) d.get("members")) {
            Map<String, Object> mem = s.row("members", "classId", c.get("pkid"), "userId", id);
            if (mem != null && !ids.contains(mem.get("userId"))) {
                ids.add(mem.get("userId"));
            }
        }
        return ids;
    }
}
