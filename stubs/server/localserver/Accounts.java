// Accounts of the local backend stand-in: SMS codes, logins, password reset, profile, log-off,
// teacher certification, and the calls the app makes when it starts.
package localserver;

import static localserver.LocalServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Accounts {

    static void register(LocalServer s) {
        s.pub("/mobile_set_msg", r -> {
            need(r.s("to").matches("[1][3-9]\\d{9}"), "请输入正确的手机号");
            // The code is only stored in smsCodes for checkCode to compare against; nothing is
            // sent to the phone, although the reply says the code was sent.
            s.smsCodes.put(r.s("to"), String.format("%04d", RANDOM.nextInt(10000)));
            return done("验证码已发送");
        });
        s.v2pub("/api/xskt/v2/check_user_exist", r -> s.users.containsKey(r.s("mobile"))
                ? m("code", 200, "msg", "用户已存在") : m("code", 404, "msg", "用户不存在"));
        s.v2pub("/api/xskt/v2/sms/login", r -> {
            String phone = r.s("mobile");
            checkCode(s, phone, r.s("smsCode"));
            Map<String, Object> user = s.users.get(phone);
            if (user == null) {
                need(Arrays.asList("student", "teacher").contains(r.s("role")), "请选择身份");
                user = newUser(s, phone, r.s("role"));
            }
            user.put("apikey", token());
            return m("code", 200, "msg", "登录成功", "data", user);
        });
        s.pub("/api_login_check_by_password_v131", r -> {
            Map<String, Object> user = s.users.get(r.s("telphone"));
            need(user != null, "账号不存在");
            need(r.s("password").equals(s.passwords.get(r.s("telphone"))), "密码错误");
            user.put("apikey", token());
            return ok("登录成功", user);
        });
        s.pub("/api_register_v131", r -> {
            String phone = r.s("telphone");
            need(phone.matches("[1][3-9]\\d{9}"), "请输入正确的手机号");
            need(!s.users.containsKey(phone), "该手机号已注册");
            checkCode(s, phone, r.s("code"));
            need(!r.s("password").isEmpty(), "请输入密码");
            newUser(s, phone, "student").put("email", r.s("email"));
            s.passwords.put(phone, r.s("password"));
            return done("注册成功");
        });
        s.pub("/api_reset_password_v131", r -> {
            need(s.users.containsKey(r.s("telphone")), "该手机号未注册");
            checkCode(s, r.s("telphone"), r.s("code"));
            need(!r.s("password").isEmpty(), "请输入密码");
            s.passwords.put(r.s("telphone"), r.s("password"));
            return done("密码重置成功");
        });
        s.api("/api/set_user_center_v101", r -> {
            Map<String, Object> user = r.user;
            user.put("sex", r.i("sex"));
            for (String k : new String[]{"sno", "nickname"}) {
                if (r.has(k)) {
                    user.put(k, r.s(k));
                }
            }
            if (r.uploads.containsKey("file")) {
                user.put("headImg", s.save(r.uploads.get("file"), "head"));
            }
            return ok("修改成功", user);
        });
        s.api("/api/user_logged_off", r -> {
            String phone = String.valueOf(r.user.get("username"));
            need(r.s("password").equals(s.passwords.get(phone)), "密码错误");
            if (r.i("isSure") != 1) {
                return err(3, "注销后账号的全部数据将被清除且无法恢复，再次点击确认注销");
            }
            s.users.remove(phone);
            s.passwords.remove(phone);
            return done("账号已注销");
        });
        s.api("/api/user/info/v2", r -> ok(r.user));
        s.api("/api/teacher/set_feedback_message", r -> {
            need(!r.s("content").trim().isEmpty(), "请输入内容");
            s.add("feedback", "userId", r.uid(), "content", r.s("content"), "createTime", now());
            return done("提交成功");
        });

        // teacher certification
        s.v2("/api/xskt/v2/teacherIsVerify", r -> {
            List<Map<String, Object>> list = s.rows("certifications", "userId", r.uid());
            return c200(list.isEmpty() ? m("userId", r.uid(), "status", 2) : list.get(list.size() - 1));
        });
        s.v2("/api/xskt/v2/get/teacher/certification/list", r -> {
            List<Map<String, Object>> list = s.rows("certifications", "userId", r.uid());
            Collections.reverse(list);
            return c200(list);
        });
        s.v2("/api/xskt/v2/upload/teacher/certification", r -> {
            need(r.uploads.containsKey("file"), "请选择图片");
            return c200(m("uri", "/" + s.save(r.uploads.get("file"), "certification")));
        });
        s.v2("/api/xskt/v2/teacher/certification", r -> {
            need(!r.s("school").isEmpty() && !r.s("certificate_file").isEmpty(), "请填写完整");
            s.add("certifications", "id", s.nextId(), "userId", r.uid(), "school", r.s("school"), "faculty", r.s("faculty"),
                    "province", r.s("province"), "certificateFile", r.s("certificate_file"), "type", r.i("type"),
                    "status", 3, "code", null, "remark", "", "createdAt", date(now()), "updatedAt", date(now()),
                    "nickname", r.user.get("nickname"), "username", r.user.get("username"));
            return m("code", 200, "msg", "提交成功，请等待审核");
        });

        // the start
        s.pub("/api/mobilemsg/get/clientversion", r -> {
            List<Map<String, Object>> v = s.table("versions");
            Map<String, Object> last = new java.util.LinkedHashMap<>(v.get(v.size() - 1));
            last.put("updateUrl", s.abs(last.get("updateUrl")));
            return last;
        });
        s.api("/api/set_channelId", r -> {
            Map<String, Object> c = s.row("channels", "userId", r.uid());
            if (c == null) {
                c = s.add("channels", "userId", r.uid());
            }
            c.put("channelId", r.s("channelId"));
            c.put("channelType", r.s("channelType"));
            return done("成功");
        });
        s.api("/api/book/get_res_ques_num", r -> {
            List<Map<String, Object>> res = new ArrayList<>();
            List<Map<String, Object>> ques = new ArrayList<>();
            for (Map<String, Object> book : s.table("books")) {
                Object id = book.get("id");
                res.add(m("bookId", id, "num", s.where("resources", x -> same(x.get("bookId"), id)
                        && (num(x.get("type")) == 1 || same(x.get("userId"), r.uid()))).size()));
                ques.add(m("bookId", id, "num", s.where("questions", x -> same(x.get("bookId"), id)
                        && (num(x.get("teacherId")) == 0 || same(x.get("teacherId"), r.uid()))).size()));
            }
            return ok(m("resourceData", res, "questionData", ques));
        });
    }

    static Map<String, Object> newUser(LocalServer s, String phone, String role) {
        Map<String, Object> user = m("apikey", "", "pkid", s.nextId(), "nickname", "用户" + phone.substring(phone.length() - 4),
                "headImg", "", "email", "", "username", phone, "schoolId", "", "schoolName", "", "sex", 0,
                "sno", "", "isTestuser", 0, "roles", new ArrayList<>(Collections.singletonList(role)));
        s.users.put(phone, user);
        return user;
    }

    /** The code must be the one last sent to this phone; it is used up by a successful check. */
    static void checkCode(LocalServer s, String phone, String code) {
        need(!code.isEmpty() && code.equals(s.smsCodes.get(phone)), "验证码错误");
        s.smsCodes.remove(phone);
    }
}
