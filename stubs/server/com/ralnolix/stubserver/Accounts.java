// Stand-in for the app's backend server (which can't be had here): accounts, sessions and SMS codes,
// agreements, WeChat binding, doctor certification and review, hospitals, messages and feedback.
package com.ralnolix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ralnolix.stubserver.StubServer.empty;
import static com.ralnolix.stubserver.StubServer.fail;
import static com.ralnolix.stubserver.StubServer.map;
import static com.ralnolix.stubserver.StubServer.ok;
import static com.ralnolix.stubserver.StubServer.page;
import static com.ralnolix.stubserver.StubServer.reply;

class Accounts {
    static class Account {
        int id, userCode, hospitalId, deptId, title, roleId = 1, state = 2;
        String mobile = "", password, name = "", sex = "", hospitalName = "", deptName = "", photeKey = "";
        String nickName = "", profilePhoto = "", wxOpenId, wxNickName = "", rejectMsg = "";
        List<Integer> notAgreed = new ArrayList<>(Arrays.asList(1));
    }

    static class Message {
        int id, type;
        Account to;
        String title, content, customMsg = "";
        long createTime = System.currentTimeMillis();
        boolean read;
    }

    static class Feedback {
        int id;
        Account from;
        String type, content, picName, reContent;
        long createTime = System.currentTimeMillis();
        /** Every field the app sent with it (network type, device and app version included). */
        final Map<String, String> sent = new HashMap<>();
    }

    static final String[][] FEEDBACK_TYPES = {{"功能异常", "1"}, {"体验建议", "2"}, {"其他问题", "3"}};
    static final String[] DEPARTMENTS = {"神经内科", "神经外科", "急诊科", "感染科", "全科医学科"};
    static final Map<String, String> REJECT_LABELS = new HashMap<>();

    static {
        String[] keys = {"name", "姓名", "sex", "性别", "hospitalName", "医院", "deptName", "科室", "title", "职称", "phote", "工作证件"};
        for (int k = 0; k < keys.length; k += 2) REJECT_LABELS.put(keys[k], keys[k + 1]);
    }

    final StubServer s;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** WeChat users seen at sign-in without an account: openid -> {nickname, headImgUrl}. */
    final Map<String, String[]> wxSeen = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    int messageSeq;
    final List<Feedback> feedbacks = new ArrayList<>();
    /** Hospitals: {id, city code, name}. */
    final List<Object[]> hospitals = new ArrayList<>();

    Accounts(StubServer s) {
        this.s = s;
        Account reviewer = create(StubServer.REVIEWER_MOBILE);
        reviewer.password = "e14fcd72fc01736928c70c08a0328de5"; // MD5 of "123456"
        reviewer.name = "审核员";
        reviewer.nickName = "审核员";
        reviewer.roleId = 2;
        reviewer.state = 1;
        reviewer.notAgreed.clear();
        seedHospitals();
        routes();
    }

    Account create(String mobile) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.userCode = 100000 + a.id;
        a.mobile = mobile;
        accounts.add(a);
        return a;
    }

    Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    Account byMobile(String mobile) {
        for (Account a : accounts) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    Account byOpenId(String openId) {
        for (Account a : accounts) if (openId != null && openId.equals(a.wxOpenId)) return a;
        return null;
    }

    Account byUserCode(int userCode) {
        for (Account a : accounts) if (a.userCode == userCode) return a;
        return null;
    }

    /** True when code is the one last sent to mobile; the code is then used up. */
    boolean takeCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    String photoUrl(String key) {
        return s.url() + "deepdoc/" + key;
    }

    Map<String, Object> user(Account a, String token) {
        return map("id", a.id, "userCode", a.userCode, "mobile", a.mobile, "name", a.name, "sex", a.sex,
                "hospitalId", a.hospitalId, "hospitalName", a.hospitalName, "deptId", a.deptId, "deptName", a.deptName,
                "title", a.title, "roleId", a.roleId, "token", token == null ? "" : token, "state", a.state,
                "phote", a.photeKey.isEmpty() ? "" : photoUrl(a.photeKey), "hasPhote", !a.photeKey.isEmpty(),
                "hasWxOpenId", a.wxOpenId != null, "hasPassword", a.password != null, "nickName", a.nickName,
                "profilePhoto", a.profilePhoto, "wxNickName", a.wxNickName,
                "notAgreeRegisterAgreementIds", new ArrayList<>(a.notAgreed));
    }

    Map<String, Object> login(Account a, String message) {
        String token = StubServer.randomHex(16);
        sessions.put(token, a);
        return ok(message, user(a, token));
    }

    Message message(Account to, int type, String title, String content, String customMsg) {
        Message m = new Message();
        m.id = ++messageSeq;
        m.to = to;
        m.type = type;
        m.title = title;
        m.content = content;
        m.customMsg = customMsg;
        messages.add(m);
        return m;
    }

    boolean replyFeedback(int feedbackId, String reply) {
        for (Feedback f : feedbacks) {
            if (f.id != feedbackId) continue;
            f.reContent = reply;
            message(f.from, 5, "意见反馈回复", reply, String.valueOf(f.id));
            return true;
        }
        return false;
    }

    private void seedHospitals() {
        String[] bj = {"东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区", "门头沟区", "房山区", "通州区", "顺义区",
                "昌平区", "大兴区", "怀柔区", "平谷区", "密云区", "延庆区"};
        for (String d : bj) hospital("110100", "北京市" + d + "人民医院");
        hospital("110100", "北京市第一中心医院");
        hospital("110100", "北京市神经疾病中心医院");
        for (String n : new String[]{"上海市第一人民医院", "上海市第六人民医院", "上海市浦东新区人民医院", "上海市闵行区中心医院"}) hospital("310100", n);
        for (String n : new String[]{"广州市第一人民医院", "广州市红十字会医院", "广州市番禺区中心医院"}) hospital("440100", n);
        for (String n : new String[]{"深圳市人民医院", "深圳市第二人民医院", "深圳市南山区人民医院"}) hospital("440300", n);
        for (String n : new String[]{"杭州市第一人民医院", "杭州市中医院", "杭州市西溪医院"}) hospital("330100", n);
    }

    private void hospital(String city, String name) {
        hospitals.add(new Object[]{hospitals.size() + 1, city, name});
    }

    private Object[] hospitalById(int id) {
        return id >= 1 && id <= hospitals.size() ? hospitals.get(id - 1) : null;
    }

    /** Fills hospital and department (id = hospitalId * 100 + n) from the ids sent. */
    private void setWorkplace(Account a, int hospitalId, int deptId) {
        Object[] h = hospitalById(hospitalId);
        a.hospitalId = hospitalId;
        a.hospitalName = h == null ? "" : (String) h[2];
        int d = deptId - hospitalId * 100;
        a.deptId = deptId;
        a.deptName = h != null && d >= 1 && d <= DEPARTMENTS.length ? DEPARTMENTS[d - 1] : "";
    }

    private void setDoctorInfo(Account a, StubServer.Req r) {
        a.name = r.p("name") == null ? a.name : r.p("name");
        a.sex = r.p("sex") == null ? a.sex : r.p("sex");
        a.title = r.i("title", a.title);
        setWorkplace(a, r.i("hospitalId", a.hospitalId), r.i("deptId", a.deptId));
    }

    private Map<String, Object> doctor(Account a) {
        return map("userCode", a.userCode, "name", a.name, "sex", a.sex, "hospitalName", a.hospitalName,
                "deptName", a.deptName, "title", a.title, "phote", a.photeKey.isEmpty() ? "" : photoUrl(a.photeKey));
    }

    private List<Message> mine(Account a) {
        List<Message> list = new ArrayList<>();
        for (int k = messages.size() - 1; k >= 0; k--) if (messages.get(k).to == a) list.add(messages.get(k));
        return list;
    }

    private Map<String, Object> messageRow(Message m) {
        return map("id", m.id, "title", m.title, "content", m.content, "createTime", m.createTime, "type", m.type,
                "customMsg", m.customMsg, "isRead", m.read ? 1 : 0);
    }

    private Map<String, Object> feedbackRow(Feedback f) {
        String typeName = "";
        for (String[] t : FEEDBACK_TYPES) if (t[1].equals(f.type)) typeName = t[0];
        return map("suggestTypeStr", typeName, "createTime", f.createTime, "suggestContent", f.content,
                "extraImgUrl", empty(f.picName) ? null : photoUrl("suggestion/" + f.picName), "reContent", f.reContent);
    }

    private static String agreement(int id) {
        if (id == 1) {
            return "<h3>用户服务协议及隐私政策</h3><p>欢迎使用本应用。本应用为医生提供临床辅助诊疗与科研随访服务。"
                    + "您在使用前应阅读并同意本协议。我们仅在提供服务所必需的范围内收集您的手机号码、执业信息及诊疗记录，"
                    + "并采取加密存储等措施保护您的信息。</p><p>数据安全服务由第三方提供，详见"
                    + "<a href=\"http://appdoc.example/agreement/yundun\">《数据安全服务协议》</a>。</p>";
        }
        return "<h3>数据安全服务协议</h3><p>本服务对应用中上传的图片与诊疗数据提供存储加密与访问审计，"
                + "未经授权任何人不得访问您的数据。</p>";
    }

    private void routes() {
        s.on("POST", "mobile/account/sendVerifyCode", false, r -> {
            String mobile = r.p("mobile");
            if (empty(mobile)) return fail("请输入手机号码");
            String code = String.format("%06d", StubServer.RANDOM.nextInt(1000000));
            codes.put(mobile.trim(), code);
            // The code is only printed to standard output in this stub, so no SMS goes out even
            // though the reply says the code was sent.
            System.out.println("[stub] SMS code for " + mobile.trim() + ": " + code);
            return ok("验证码已发送", null);
        });
        s.on("POST", "mobile/doctor/v3/login", false, r -> {
            Account a = byMobile(String.valueOf(r.p("mobile")).trim());
            if (a == null) return fail("该手机号未注册");
            if (a.password == null) return fail("该账号未设置密码，请使用验证码登录");
            if (!a.password.equalsIgnoreCase(String.valueOf(r.p("password")))) return fail("密码错误");
            return login(a, "登录成功");
        });
        s.on("POST", "mobile/doctor/v3/registerAndLogin", false, r -> {
            String openId = r.p("wxOpenId");
            if (!empty(openId)) {
                Account a = byOpenId(openId);
                if (a != null) return login(a, "登录成功");
                wxSeen.put(openId, new String[]{r.p("wxNickName"), r.p("headImgUrl")});
                return ok("请绑定手机号", map("mobile", "", "wxNickName", r.p("wxNickName"), "hasWxOpenId", false));
            }
            String mobile = String.valueOf(r.p("mobile")).trim();
            if (!takeCode(mobile, r.p("verifyCode"))) return fail("验证码错误");
            Account a = byMobile(mobile);
            return login(a == null ? create(mobile) : a, "登录成功");
        });
        s.on("POST", "mobile/doctor/v4/wxBindMobile", false, r -> {
            String mobile = String.valueOf(r.p("mobile")).trim();
            if (!takeCode(mobile, r.p("verifyCode"))) return fail("验证码错误");
            Account a = byMobile(mobile);
            if (a == null) a = create(mobile);
            Account old = byOpenId(r.p("wxOpenId"));
            if (old != null) old.wxOpenId = null;
            a.wxOpenId = r.p("wxOpenId");
            String[] seen = wxSeen.remove(a.wxOpenId);
            if (seen != null) {
                a.wxNickName = seen[0] == null ? "" : seen[0];
                if (a.nickName.isEmpty()) a.nickName = a.wxNickName;
                if (a.profilePhoto.isEmpty() && seen[1] != null) a.profilePhoto = seen[1];
            }
            return login(a, "绑定成功");
        });
        s.on("POST", "mobile/account/updatePassword", false, r -> {
            String mobile = String.valueOf(r.p("mobile")).trim();
            Account a = byMobile(mobile);
            if (a == null) return fail("该手机号未注册");
            if (!takeCode(mobile, r.p("verifyCode"))) return fail("验证码错误");
            a.password = r.p("newPassword");
            return ok("密码设置成功", null);
        });
        s.on("POST", "mobile/doctor/v3/editPassword", true, r -> {
            if (r.me.password == null || !r.me.password.equalsIgnoreCase(String.valueOf(r.p("oldPwd")))) return fail("旧密码错误");
            r.me.password = r.p("newPwd");
            return ok("密码修改成功", null);
        });
        s.on("POST", "mobile/doctor/v3/logout", false, r -> {
            if (r.token != null) sessions.remove(r.token);
            return ok("已退出登录", null);
        });
        s.on("GET", "mobile/doctor/v3/doctor", true, r -> ok(user(r.me, r.token)));
        s.on("POST", "mobile/doctor/v3/updateNickName", true, r -> {
            if (empty(r.p("nickName"))) return fail("请输入昵称");
            r.me.nickName = r.p("nickName").trim();
            return ok("昵称修改成功", null);
        });
        s.on("POST", "mobile/doctor/v4/updateProfilePhoto", true, r -> {
            if (empty(r.p("picName"))) return fail("图片名称为空");
            r.me.profilePhoto = photoUrl("profilePhoto/" + r.p("picName"));
            return ok("头像修改成功", null);
        });
        s.on("POST", "mobile/doctor/v3/bindDoctorInfo", true, r -> {
            Account other = byOpenId(r.p("wxOpenId"));
            if (other != null && other != r.me) return reply(2, "该微信已注册其他账号", other.userCode);
            r.me.wxOpenId = r.p("wxOpenId");
            r.me.wxNickName = r.p("wxNickName") == null ? "" : r.p("wxNickName");
            return ok("绑定成功", user(r.me, r.token));
        });
        s.on("POST", "mobile/doctor/v3/mergeDoctor", true, r -> {
            Account other = byUserCode(r.i("mergeUserCode", -1));
            if (other == null || other == r.me) return fail("要合并的账号不存在");
            r.me.wxOpenId = other.wxOpenId;
            r.me.wxNickName = other.wxNickName;
            other.wxOpenId = null;
            other.wxNickName = "";
            return ok("账号合并成功", user(r.me, r.token));
        });
        s.on("POST", "mobile/doctor/v3/unbind", true, r -> {
            r.me.wxOpenId = null;
            r.me.wxNickName = "";
            return ok("解绑成功", user(r.me, r.token));
        });
        s.on("GET", "mobile/authority/v4/list", true, r ->
                ok(r.me.roleId == 2 ? Arrays.asList("renzhengyisheng") : new ArrayList<>()));

        // agreements
        s.on("GET", "mobile/agreement/custom", false, r -> ok(Arrays.asList(map("id", 1, "content", agreement(1)))));
        s.on("GET", "mobile/agreement/code/{code}", false, r -> r.arg(0).equals("yundun")
                ? ok(map("id", 2, "content", agreement(2))) : fail("协议不存在"));
        s.on("POST", "mobile/agreement/agree", true, r -> {
            if (r.json != null && r.json.isJsonArray()) {
                for (JsonElement e : r.json.getAsJsonArray()) r.me.notAgreed.remove(Integer.valueOf(e.getAsInt()));
            }
            return ok("已同意", user(r.me, r.token));
        });

        // certification
        s.on("POST", "mobile/doctor/v3/doctor", true, r -> {
            setDoctorInfo(r.me, r);
            return ok("信息已保存", null);
        });
        s.on("POST", "mobile/doctorAuth/v4/firstReview", true, r -> {
            if (empty(r.p("picName"))) return fail("请上传工作证件");
            r.me.photeKey = "aiaddts/" + r.p("picName");
            r.me.state = 0;
            r.me.rejectMsg = "";
            return ok("信息提交成功，请等待认证", null);
        });
        s.on("POST", "mobile/doctorAuth/v4/review", true, r -> {
            setDoctorInfo(r.me, r);
            if (!empty(r.p("phote"))) r.me.photeKey = "aiaddts/" + r.p("phote");
            r.me.state = 0;
            r.me.rejectMsg = "";
            return ok("信息提交成功，请等待认证", null);
        });
        s.on("GET", "mobile/doctorAuth/v3/authInfo", true, r ->
                ok(map("rejectMsg", r.me.rejectMsg, "doctorInfo", user(r.me, r.token))));
        s.on("GET", "mobile/doctorAuth/v3/listUnAuthDoctor", true, r -> {
            if (r.me.roleId != 2) return fail("没有审核权限");
            List<Object> rows = new ArrayList<>();
            for (Account a : accounts) if (a.state == 0) rows.add(doctor(a));
            return ok(page(rows, r.i("pageIndex", 1), 15));
        });
        s.on("POST", "mobile/doctorAuth/v3/authInfo/code/{userCode}", true, r -> {
            if (r.me.roleId != 2) return fail("没有审核权限");
            Account a = byUserCode(r.argInt(0));
            return a == null ? fail("医生不存在") : ok(doctor(a));
        });
        s.on("POST", "mobile/doctorAuth/v3/auth", true, r -> {
            if (r.me.roleId != 2) return fail("没有审核权限");
            Account a = byUserCode(r.i("userCode", -1));
            if (a == null) return fail("医生不存在");
            if (a.state != 0) return reply(2, "该医生不在待认证状态", null);
            String reason = r.p("reason") == null ? "" : r.p("reason").trim();
            if (reason.isEmpty()) {
                a.state = 1;
                a.rejectMsg = "";
                message(a, 3, "认证通过", "您的医生认证已通过审核，现在可以使用科研版诊疗服务。", "");
                return ok("认证已通过", null);
            }
            a.state = -1;
            a.rejectMsg = reason;
            StringBuilder fields = new StringBuilder();
            for (String key : reason.split(",")) {
                if (fields.length() > 0) fields.append("、");
                fields.append(REJECT_LABELS.containsKey(key) ? REJECT_LABELS.get(key) : key);
            }
            message(a, 3, "认证未通过", "您提交的认证信息未通过审核，请修改以下信息后重新认证：" + fields, "");
            return ok("已驳回认证", null);
        });

        // hospitals and departments
        s.on("GET", "mobile/hospital/v3/hospitalList/code/name", false, r -> {
            String city = r.p("code") == null ? "" : r.p("code");
            String name = r.p("name") == null ? "" : r.p("name").trim();
            List<Object> rows = new ArrayList<>();
            for (Object[] h : hospitals) {
                if ((city.isEmpty() || city.equals(h[1])) && ((String) h[2]).contains(name)) rows.add(map("id", h[0], "name", h[2]));
            }
            int pageIndex = r.i("pageIndex", 1);
            Map<String, Object> p = page(rows, pageIndex, 15);
            return ok(map("hospitalList", p.get("list"), "isLastPage", !(Boolean) p.get("hasNextPage")));
        });
        s.on("GET", "mobile/department/v3/departmentList/{hospitalId}", false, r -> {
            List<Object> rows = new ArrayList<>();
            int hospitalId = r.argInt(0);
            if (hospitalById(hospitalId) != null) {
                for (int d = 0; d < DEPARTMENTS.length; d++) rows.add(map("id", hospitalId * 100 + d + 1, "deptName", DEPARTMENTS[d]));
            }
            return ok(rows);
        });

        // messages
        s.on("GET", "mobile/message/v3/listSysMessage", true, r -> {
            int type = r.i("msgType", 0);
            List<Object> rows = new ArrayList<>();
            for (Message m : mine(r.me)) if (type == 0 || m.type == type) rows.add(messageRow(m));
            return ok(page(rows, r.i("pageIndex", 1), r.i("pageSize", 15)));
        });
        s.on("GET", "mobile/message/v3/sysMessageCount", true, r -> {
            int unread = 0;
            for (Message m : mine(r.me)) if (!m.read) unread++;
            return ok(map("msgUnreadTotal", unread));
        });
        s.on("GET", "mobile/message/v3/message/{msgId}", true, r -> {
            for (Message m : mine(r.me)) if (m.id == r.argInt(0)) m.read = true;
            return ok(null);
        });
        s.on("GET", "mobile/message/v3/setMessageIsReadByType", true, r -> {
            for (Message m : mine(r.me)) m.read = true;
            return ok("全部已读", null);
        });
        s.on("GET", "mobile/message/v3/messageInfo/{msgId}", true, r -> {
            for (Message m : mine(r.me)) if (m.id == r.argInt(0)) return ok(messageRow(m));
            return fail("消息不存在");
        });
        s.on("POST", "mobile/message/v4/batchDelMessage", true, r -> {
            List<String> ids = Arrays.asList(String.valueOf(r.p("messageIds")).split("\\s*,\\s*"));
            messages.removeIf(m -> m.to == r.me && ids.contains(String.valueOf(m.id)));
            return ok("删除成功", null);
        });
        s.on("DELETE", "mobile/message/v4/del/all", true, r -> {
            messages.removeIf(m -> m.to == r.me);
            return ok("删除成功", null);
        });

        // feedback
        s.on("GET", "mobile/suggest/type", false, r -> {
            List<Object> rows = new ArrayList<>();
            for (String[] t : FEEDBACK_TYPES) rows.add(map("name", t[0], "value", t[1]));
            return ok(rows);
        });
        s.on("POST", "mobile/suggest/v4/add", true, r -> {
            if (empty(r.p("type"))) return fail("请选择反馈类型");
            if (r.p("content") == null || r.p("content").trim().length() < 10) return fail("请至少填写10字反馈");
            Feedback f = new Feedback();
            f.id = feedbacks.size() + 1;
            f.from = r.me;
            f.type = r.p("type");
            f.content = r.p("content").trim();
            f.picName = r.p("picName");
            for (String key : ((JsonObject) r.json).keySet()) f.sent.put(key, r.p(key));
            feedbacks.add(f);
            return ok("提交成功，感谢您的反馈", null);
        });
        s.on("GET", "mobile/suggest/list", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (int k = feedbacks.size() - 1; k >= 0; k--) if (feedbacks.get(k).from == r.me) rows.add(feedbackRow(feedbacks.get(k)));
            return ok(page(rows, r.i("pageIndex", 1), r.i("pageSize", 15)));
        });
        s.on("GET", "mobile/suggest/{customMsg}/{id}", true, r -> {
            for (Feedback f : feedbacks) if (f.from == r.me && String.valueOf(f.id).equals(r.arg(0))) return ok(feedbackRow(f));
            return fail("反馈不存在");
        });
    }
}
