// Stand-in for the app's backend server (which can't be had here): home content (banners, disease
// list, version check, news), the check-item catalogue, research patients and treatment courses,
// clinical (guest) submissions, diagnosis results and the history lists.
//
// Result rule of this stand-in: every answered param counts one point (a ticked item without params
// counts one); the total gives the headline likelihood (>= 6 高度疑似, >= 3 疑似, else 依据不足) and
// the check type with the most points is named as its main basis; the differential diagnoses are the
// disease's fixed list; each check type of the catalogue becomes one result tab listing what was
// answered, and its next checks are the catalogue items of that type left unanswered.
package com.ralnolix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ralnolix.stubserver.StubServer.empty;
import static com.ralnolix.stubserver.StubServer.fail;
import static com.ralnolix.stubserver.StubServer.map;
import static com.ralnolix.stubserver.StubServer.ok;
import static com.ralnolix.stubserver.StubServer.page;

class Clinic {
    static class Patient {
        int id, diseaseId, age;
        Accounts.Account doctor;
        String name, provinceCode, cityCode, sex;
    }

    static class Course {
        int id, diseaseId;
        Patient patient;
        String onsetDate, onsetStyle, treatmentDate;
        long createTime = System.currentTimeMillis();
        boolean done;
    }

    /** A research visit (medical order) or a clinical guest submission. */
    static class Order {
        int id, diseaseId;
        Course course;
        Accounts.Account doctor;
        String name, age, sex, headline;
        long createTime = System.currentTimeMillis(), treatmentTime;
        JsonArray checks;
        List<Object> results;
    }

    /** {id, code, name, family, group (0 clinical, 1 research)} */
    static final Object[][] DISEASES = {{18, "NMY2", "脑膜炎", "NMY", 0}, {17, "XY2", "眩晕", "XY", 0},
            {46, "NXGB", "脑血管病", "NXGB", 0}, {43, "headache", "头痛", "HEAD", 0}, {1, "NMY", "脑膜炎", "NMY", 1}, {9, "XY", "眩晕", "XY", 1}};
    static final Map<String, String[]> DIFFERENTIALS = new HashMap<>();
    static final String ONSET_OPTIONS = "急性起病:1|亚急性起病:2|慢性起病:3";
    static final String[] REGIONS = {"110000", "北京市", "110100", "北京市", "310000", "上海市", "310100", "上海市",
            "440000", "广东省", "440100", "广州市", "440300", "深圳市", "440400", "珠海市", "440600", "佛山市",
            "441900", "东莞市", "330000", "浙江省", "330100", "杭州市", "330200", "宁波市", "330300", "温州市",
            "330600", "绍兴市"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static {
        DIFFERENTIALS.put("NMY", new String[]{"病毒性脑膜炎", "细菌性脑膜炎", "结核性脑膜炎"});
        DIFFERENTIALS.put("XY", new String[]{"良性阵发性位置性眩晕", "前庭神经炎", "梅尼埃病", "后循环缺血"});
        DIFFERENTIALS.put("NXGB", new String[]{"缺血性脑卒中", "脑出血", "短暂性脑缺血发作"});
        DIFFERENTIALS.put("HEAD", new String[]{"偏头痛", "紧张型头痛", "继发性头痛"});
    }

    final StubServer s;
    /** Catalogue per family: check types -> items -> params (nested). */
    final Map<String, List<Object>> catalogue = new HashMap<>();
    /** Every param of the catalogue by id. */
    final Map<String, Map<String, Object>> params = new HashMap<>();
    final List<Patient> patients = new ArrayList<>();
    final List<Course> courses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Order> guests = new ArrayList<>();
    int seq = 1000, typeSeq, patientSeq, courseSeq, orderSeq, guestSeq;
    String version = "1.2.0", versionTitle = "", versionContent = "";
    int forceUpdate;
    /** How many news items the list offers (a test may change it). */
    int newsCount = 20;
    /** When the catalogue last changed (fixed: it is the same on every start until a test bumps it). */
    long catalogueTime = 1767225600000L;

    Clinic(StubServer s) {
        this.s = s;
        buildCatalogue();
        routes();
    }

    void setVersion(String version, int forceUpdate, String title, String content) {
        this.version = version;
        this.forceUpdate = forceUpdate;
        versionTitle = title;
        versionContent = content;
    }

    void bumpCatalogue() {
        catalogueTime = Math.max(System.currentTimeMillis(), catalogueTime + 1);
    }

    static Object[] disease(int id) {
        for (Object[] d : DISEASES) if ((int) d[0] == id) return d;
        return null;
    }

    static String region(String code) {
        for (int k = 0; k < REGIONS.length; k += 2) if (REGIONS[k].equals(code)) return REGIONS[k + 1];
        return code == null ? "" : code;
    }

    static String clean(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    static String onsetStyleName(String value) {
        for (String pair : ONSET_OPTIONS.split("\\|")) if (pair.endsWith(":" + value)) return pair.substring(0, pair.indexOf(':'));
        return "";
    }

    static long dayMillis(String day, long fallback) {
        try {
            return LocalDate.parse(day, DAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return fallback;
        }
    }

    static String day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().format(DAY);
    }

    // ---- catalogue ----

    private Map<String, Object> t(String code, String name, int required, Object... items) {
        typeSeq++;
        return map("id", typeSeq, "code", code, "name", name, "levelCode", String.valueOf(typeSeq), "required", required,
                "itemList", new ArrayList<>(Arrays.asList(items)));
    }

    private Map<String, Object> it(String name, int required, int style, int isOpen, Object... paramList) {
        int id = ++seq;
        return map("id", id, "code", "I" + id, "name", name, "required", required, "style", style, "isOpen", isOpen,
                "paramList", new ArrayList<>(Arrays.asList(paramList)));
    }

    /** A param: specFlag R/C/RD/S/N; style 3 = full-width choice or long text, 4 = no label, 5 = exclusive. */
    private Map<String, Object> p(String flag, String name, int style, int required, String unit, Object... children) {
        int id = ++seq;
        Map<String, Object> m = map("id", id, "code", "P" + id, "paramName", name, "required", required, "style", style,
                "specFlag", flag, "unit", unit, "value", "", "isOpen", 0, "paramList", new ArrayList<>(Arrays.asList(children)));
        params.put(String.valueOf(id), m);
        return m;
    }

    private Map<String, Object> p(String flag, String name) {
        return p(flag, name, 0, 0, "");
    }

    private void buildCatalogue() {
        catalogue.put("NMY", Arrays.asList(
                t("NMY_SYMPTOM", "症状体征", 1,
                        it("发热", 1, 0, 1, p("R", "体温<37.3℃"), p("R", "37.3~38.5℃"), p("R", "≥38.5℃")),
                        it("头痛", 0, 0, 0, p("C", "持续性"), p("C", "阵发性"), p("C", "剧烈"), p("C", "无", 5, 0, "")),
                        it("脑膜刺激征", 0, 0, 0, p("RD", "阳性", 0, 0, "", p("C", "颈项强直"), p("C", "克氏征阳性"), p("C", "布氏征阳性")),
                                p("RD", "阴性")),
                        it("意识障碍", 0, 2, 0),
                        it("呕吐", 0, 2, 0)),
                t("NMY_CSF", "脑脊液检查", 0,
                        it("脑脊液压力", 0, 0, 0, p("N", "压力", 4, 0, "mmH<sub>2</sub>O")),
                        it("脑脊液常规", 0, 0, 1, p("N", "白细胞计数", 0, 0, "×10<sup>6</sup>/L"), p("N", "蛋白", 0, 0, "g/L"),
                                p("N", "葡萄糖", 0, 0, "mmol/L")),
                        it("外观", 0, 0, 0, p("RD", "清亮"), p("RD", "微浑"), p("RD", "浑浊"))),
                t("NMY_HISTORY", "病史", 0,
                        it("前驱感染", 0, 0, 0, p("RD", "有", 0, 0, "", p("S", "感染部位", 0, 0, "")), p("RD", "无")),
                        it("补充说明", 0, 0, 0, p("S", "其他病史", 3, 0, "")))));
        catalogue.put("XY", Arrays.asList(
                t("XY_FEATURE", "眩晕特点", 1,
                        it("发作形式", 1, 0, 1, p("R", "持续性"), p("R", "发作性")),
                        it("持续时间", 0, 0, 0, p("R", "数秒"), p("R", "数分钟至数小时", 3, 0, ""), p("R", "数天")),
                        it("诱发因素", 0, 0, 0, p("C", "头位变化"), p("C", "站立"), p("C", "无明显诱因", 5, 0, "")),
                        it("伴随症状", 0, 0, 0, p("C", "耳鸣"), p("C", "听力下降"), p("C", "恶心呕吐"), p("C", "头痛"))),
                t("XY_EXAM", "体格检查", 1,
                        it("眼震", 0, 0, 0, p("RD", "有", 0, 0, "", p("R", "水平"), p("R", "垂直"), p("R", "旋转")), p("RD", "无")),
                        it("Dix-Hallpike试验", 0, 0, 0, p("R", "阳性"), p("R", "阴性")),
                        it("血压", 0, 0, 0, p("N", "收缩压", 0, 0, "mmHg"), p("N", "舒张压", 0, 0, "mmHg"))),
                t("XY_AUX", "辅助检查", 0,
                        it("纯音测听异常", 0, 2, 0),
                        it("头颅MRI", 0, 0, 0, p("S", "检查结果", 3, 0, "")))));
        catalogue.put("NXGB", Arrays.asList(
                t("NXGB_CLINICAL", "临床表现", 1,
                        it("肢体无力", 0, 0, 1, p("C", "左侧"), p("C", "右侧"), p("C", "无", 5, 0, "")),
                        it("言语障碍", 0, 0, 0, p("R", "失语"), p("R", "构音障碍")),
                        it("意识状态", 1, 0, 0, p("RD", "清醒"), p("RD", "嗜睡"), p("RD", "昏迷")),
                        it("起病至就诊时间", 0, 0, 0, p("N", "时间", 4, 0, "小时"))),
                t("NXGB_IMAGING", "影像学检查", 0,
                        it("头颅CT", 0, 0, 0, p("RD", "出血", 0, 0, "", p("N", "出血量", 0, 0, "ml")), p("RD", "梗死"), p("RD", "未见异常")),
                        it("NIHSS评分", 0, 0, 0, p("N", "评分", 4, 0, "分"))),
                t("NXGB_RISK", "危险因素", 0,
                        it("既往史", 0, 0, 0, p("C", "高血压"), p("C", "糖尿病"), p("C", "房颤"), p("C", "吸烟")),
                        it("其他", 0, 0, 0, p("S", "其他危险因素", 3, 0, "")))));
        catalogue.put("HEAD", Arrays.asList(
                t("HEAD_FEATURE", "头痛特征", 1,
                        it("部位", 1, 0, 1, p("C", "单侧"), p("C", "双侧"), p("C", "枕部")),
                        it("性质", 0, 0, 0, p("R", "搏动性"), p("R", "压迫性"), p("R", "刺痛")),
                        it("程度", 0, 0, 0, p("N", "VAS评分", 4, 1, "分")),
                        it("持续时间", 0, 0, 0, p("R", "<4小时"), p("R", "4~72小时"), p("R", ">72小时"))),
                t("HEAD_ACCOMPANY", "伴随症状", 0,
                        it("伴随症状", 0, 0, 1, p("C", "恶心"), p("C", "畏光"), p("C", "畏声"), p("C", "无", 5, 0, "")),
                        it("先兆", 0, 0, 0, p("RD", "有", 0, 0, "", p("C", "视觉先兆"), p("C", "感觉先兆")), p("RD", "无"))),
                t("HEAD_WARNING", "警示征象", 0,
                        it("突发剧烈头痛", 0, 2, 0), it("伴发热", 0, 2, 0), it("神经系统阳性体征", 0, 2, 0))));
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> checkTypes(int diseaseId) {
        Object[] d = disease(diseaseId);
        return d == null ? new ArrayList<>() : (List<Map<String, Object>>) (List<?>) catalogue.get(d[3]);
    }

    // ---- results ----

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        return out;
    }

    /** Applies the rule at the top of this file; returns the TreatmentResultShow list. */
    @SuppressWarnings("unchecked")
    List<Object> results(Order order) {
        Object[] d = disease(order.diseaseId);
        Map<String, List<String>> answers = new HashMap<>();
        Map<String, Integer> points = new HashMap<>();
        Set<String> answeredItems = new HashSet<>();
        int total = 0;
        for (JsonElement e : order.checks) {
            JsonObject type = e.getAsJsonObject();
            String code = text(type, "code");
            for (JsonObject item : list(type, "rdCheckItemList")) {
                answeredItems.add(text(item, "checkitemId"));
                List<String> said = new ArrayList<>();
                for (JsonObject param : list(item, "rdParamList")) {
                    Map<String, Object> p = params.get(text(param, "paramId"));
                    String name = p == null ? text(param, "code") : (String) p.get("paramName");
                    String flag = text(param, "specFlag");
                    said.add(flag.equals("S") || flag.equals("N")
                            ? name + " " + text(param, "value") + (p == null ? "" : ((String) p.get("unit")).replaceAll("<[^>]+>", "")) : name);
                }
                int n = Math.max(1, said.size());
                total += n;
                points.merge(code, n, Integer::sum);
                answers.computeIfAbsent(code, k -> new ArrayList<>()).add(text(item, "name") + (said.isEmpty() ? "" : "（" + String.join("、", said) + "）"));
            }
        }
        String top = null;
        int best = 0;
        List<Object> tabs = new ArrayList<>();
        for (Map<String, Object> type : checkTypes(order.diseaseId)) {
            String code = (String) type.get("code");
            int n = points.getOrDefault(code, 0);
            if (n > best) {
                best = n;
                top = (String) type.get("name");
            }
            List<String> next = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) type.get("itemList")) {
                if (!answeredItems.contains(String.valueOf(item.get("id")))) next.add((String) item.get("name"));
            }
            List<String> said = answers.getOrDefault(code, new ArrayList<>());
            String suggest = "<p>已填写 " + n + " 项：" + (said.isEmpty() ? "无" : String.join("；", said)) + "</p><p>"
                    + (said.isEmpty() ? "本项尚未填写，建议补充相关检查。" : "请结合临床表现综合判断。") + "</p><p>参考资料：<a href=\""
                    + s.url() + "files/guide.pdf\">诊疗指南.pdf</a></p>";
            tabs.add(map("context", type.get("name") + "：" + n + " 项", "name", type.get("name"), "suggest", suggest,
                    "nextCheck", next.isEmpty() ? null : String.join("|", next)));
        }
        String level = total >= 6 ? "高度疑似" : total >= 3 ? "疑似" : "依据不足，建议完善检查";
        order.headline = d[2] + "：" + level + "（共填写 " + total + " 项" + (top == null ? "" : "，主要依据：" + top) + "）";
        List<Object> summary = new ArrayList<>();
        summary.add(map("context", order.headline, "name", "诊断结果", "suggest", null, "nextCheck", null));
        for (String diff : DIFFERENTIALS.get(d[3])) summary.add(map("context", diff, "name", "鉴别诊断", "suggest", null, "nextCheck", null));
        return Arrays.asList(map("itemType", 1, "treatmentTime", order.treatmentTime, "itemList", summary),
                map("itemType", 2, "treatmentTime", order.treatmentTime, "itemList", tabs));
    }

    private Map<String, Object> saved(Order o) {
        o.results = results(o);
        return ok("提交成功", map("medicalOrderId", o.id, "resultList", Arrays.asList(o.headline)));
    }

    // ---- research patients ----

    Patient patient(StubServer.Req r, int id) {
        for (Patient p : patients) if (p.id == id && p.doctor == r.me) return p;
        return null;
    }

    Course course(StubServer.Req r, int id) {
        for (Course c : courses) if (c.id == id && c.patient.doctor == r.me) return c;
        return null;
    }

    Course latest(Patient p) {
        Course last = null;
        for (Course c : courses) if (c.patient == p) last = c;
        return last;
    }

    Map<String, Object> patientRow(Patient p) {
        Course c = latest(p);
        long days = 0;
        if (c != null && dayMillis(c.onsetDate, -1) >= 0) days = ChronoUnit.DAYS.between(LocalDate.parse(c.onsetDate, DAY), LocalDate.now());
        return map("id", p.id, "name", p.name, "age", p.age, "sex", p.sex, "diseaseCourse", (int) days,
                "onsetStyleName", c == null ? "" : onsetStyleName(c.onsetStyle), "provinceName", region(p.provinceCode),
                "cityName", region(p.cityCode), "status", c == null ? 3 : c.done ? 2 : 1, "longTreatmentId", c == null ? 0 : c.id);
    }

    /** Unwrapped replies carry code and message beside list/hasNextPage. */
    static Map<String, Object> unwrapped(Map<String, Object> page) {
        Map<String, Object> m = map("code", 1, "message", "");
        m.putAll(page);
        return m;
    }

    private static boolean matches(String filter, String value) {
        return empty(filter) || (value != null && value.contains(filter.trim()));
    }

    private Order guest(StubServer.Req r) {
        for (Order o : guests) if (o.id == r.argInt(0) && o.doctor == r.me) return o;
        return null;
    }

    // ---- news ----

    static final String[] NEWS_TOPICS = {"脑膜炎", "眩晕", "脑血管病", "头痛", "癫痫"};
    static final String[] NEWS_KINDS = {"诊疗指南解读", "典型病例讨论", "最新研究进展", "患者教育要点"};

    String newsTitle(int n) {
        return NEWS_TOPICS[(n - 1) % NEWS_TOPICS.length] + NEWS_KINDS[(n - 1) / NEWS_TOPICS.length];
    }

    String newsPage(String id) {
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return null;
        }
        if (n < 1 || n > 20) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + newsTitle(n) + "</title></head><body><h2>" + newsTitle(n)
                + "</h2><img src=\"" + s.url() + "files/image/news" + n + ".png\" width=\"100%\"/><p>本期围绕" + NEWS_TOPICS[(n - 1) % NEWS_TOPICS.length]
                + "的临床诊疗要点展开，介绍病史采集、体格检查与辅助检查的重点，以及常见鉴别诊断思路。</p></body></html>";
    }

    // ---- routes ----

    private void routes() {
        s.on("GET", "mobile/carouselPicture/carouselPictureList/{type}", false, r -> ok(Arrays.asList(
                map("pictureUrl", s.url() + "files/image/banner1.png", "linkUrl", s.url() + "files/news/1.html"),
                map("pictureUrl", s.url() + "files/image/banner2.png", "linkUrl", ""))));
        s.on("GET", "mobile/disease/v4/listAll", false, r -> {
            List<Object> clinical = new ArrayList<>(), research = new ArrayList<>();
            for (Object[] d : DISEASES) ((int) d[4] == 0 ? clinical : research).add(map("id", d[0], "name", d[2], "code", d[1]));
            return ok(Arrays.asList(map("identifyingName", "临床版", "diseaseVOList", clinical),
                    map("identifyingName", "科研版", "diseaseVOList", research)));
        });
        s.on("GET", "mobile/appVersion/v4/detectVersionUpdate", false, r -> {
            boolean newer = compareVersions(version, String.valueOf(r.p("version"))) > 0;
            return ok(newer ? map("forceUpdate", forceUpdate, "title", versionTitle, "content", versionContent,
                    "downloadUrl", s.url() + "files/deepdoc.apk") : map("forceUpdate", 0, "title", "", "content", "", "downloadUrl", ""));
        });
        s.on("GET", "mobile/check/verify", false, r -> ok(String.valueOf(catalogueTime)));
        s.on("GET", "mobile/disease/all/checkInfo", false, r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Object[] d : DISEASES) data.put(String.valueOf(d[0]), checkTypes((int) d[0]));
            return ok(data);
        });
        s.on("GET", "mobile/disease/v4/treatment/{diseaseCode}/attributes", false, r -> {
            for (Object[] d : DISEASES) {
                if (d[1].equals(r.arg(0))) return ok(Arrays.asList(map("title", "发病日期", "options", ""),
                        map("title", "就诊日期", "options", ""), map("title", "起病方式", "options", ONSET_OPTIONS)));
            }
            return ok(new ArrayList<>());
        });
        s.on("GET", "mobile/information/v3/getInformationList", false, r -> {
            List<Object> rows = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int n = 1; n <= newsCount; n++) {
                rows.add(map("id", n, "title", newsTitle(n), "pictureUrl", s.url() + "files/image/news" + n + ".png",
                        "linkUrl", s.url() + "files/news/" + n + ".html", "createTime", now - n * 86400000L));
            }
            return ok(page(rows, r.i("pageIndex", 1), r.i("pageSize", 15)));
        });

        // research patients and courses
        s.on("GET", "mobile/patient/v3/patients/{diseaseId}", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (int k = patients.size() - 1; k >= 0; k--) {
                Patient p = patients.get(k);
                if (p.doctor == r.me && p.diseaseId == r.argInt(0) && matches(r.p("patientName"), p.name)) rows.add(patientRow(p));
            }
            return unwrapped(page(rows, r.i("pageIndex", 1), r.i("pageSize", 15)));
        });
        s.on("POST", "mobile/patient/v3/add/{diseaseId}", true, r -> {
            if (disease(r.argInt(0)) == null) return fail("疾病不存在");
            String id = String.valueOf(r.p("idCardNumber")).trim();
            LocalDate birth;
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (Exception e) {
                return fail("身份证号码格式不正确");
            }
            if (id.length() != 18 || !Character.isDigit(id.charAt(16))) return fail("身份证号码格式不正确");
            Patient p = new Patient();
            p.id = ++patientSeq;
            p.doctor = r.me;
            p.diseaseId = r.argInt(0);
            p.name = r.p("name");
            p.provinceCode = r.p("provinceCode");
            p.cityCode = r.p("cityCode");
            p.age = (int) ChronoUnit.YEARS.between(birth, LocalDate.now());
            p.sex = (id.charAt(16) - '0') % 2 == 1 ? "1" : "0";
            patients.add(p);
            return ok("添加成功", map("id", p.id, "name", p.name, "age", p.age, "sex", p.sex));
        });
        s.on("POST", "mobile/treatment/v3/add", true, r -> {
            Patient p = patient(r, r.i("patientId", -1));
            if (p == null) return fail("患者不存在");
            Course c = new Course();
            c.id = ++courseSeq;
            c.patient = p;
            c.diseaseId = p.diseaseId;
            c.onsetDate = clean(r.p("onsetDate"));
            c.onsetStyle = clean(r.p("onsetStyle"));
            c.treatmentDate = clean(r.p("treatmentDate"));
            courses.add(c);
            return ok("疗程已创建", map("id", c.id));
        });
        s.on("POST", "mobile/medicalOrder/v3/order/{longTreatmentId}", true, r -> {
            Course c = course(r, r.argInt(0));
            if (c == null) return fail("疗程不存在");
            JsonArray last = new JsonArray();
            for (Order o : orders) if (o.course == c) last = o.checks;
            return ok(map("oldRdCheckTypeList", last));
        });
        s.on("POST", "mobile/check/v3/saveCheckInfo/{longTreatmentId}", true, r -> {
            Course c = course(r, r.argInt(0));
            if (c == null) return fail("疗程不存在");
            if (c.done) return fail("该疗程已结束");
            Order o = new Order();
            o.id = ++orderSeq;
            o.course = c;
            o.doctor = r.me;
            o.diseaseId = c.diseaseId;
            // The course's first visit is on the visit date picked when the course started.
            o.treatmentTime = orders.stream().anyMatch(x -> x.course == c) ? o.createTime : dayMillis(c.treatmentDate, o.createTime);
            o.checks = r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
            orders.add(o);
            return saved(o);
        });
        s.on("GET", "mobile/medicalOrder/v3/result/{medicalOrderId}", true, r -> {
            for (Order o : orders) if (o.id == r.argInt(0) && o.doctor == r.me) return ok(o.results);
            return fail("诊疗记录不存在");
        });
        s.on("GET", "mobile/medicalOrder/v3/rdcheckInfo/{medicalOrderId}", true, r -> {
            for (Order o : orders) if (o.id == r.argInt(0) && o.doctor == r.me) return ok(o.checks);
            return fail("诊疗记录不存在");
        });
        s.on("POST", "mobile/treatment/v3/done/{treatmentId}", true, r -> {
            Course c = course(r, r.argInt(0));
            if (c == null) return fail("疗程不存在");
            c.done = true;
            return ok("疗程已结束", null);
        });
        s.on("POST", "mobile/treatment/v3/delete/{treatmentId}", true, r -> {
            Course c = course(r, r.argInt(0));
            if (c == null) return fail("疗程不存在");
            courses.remove(c);
            orders.removeIf(o -> o.course == c);
            return ok("疗程已删除", null);
        });
        s.on("GET", "mobile/treatment/v3/list/{patientId}", true, r -> {
            List<Object> rows = new ArrayList<>();
            Patient p = patient(r, r.argInt(0));
            for (int k = courses.size() - 1; k >= 0 && p != null; k--) {
                Course c = courses.get(k);
                if (c.patient != p) continue;
                List<Object> visits = new ArrayList<>();
                for (Order o : orders) {
                    if (o.course == c) visits.add(map("id", o.id, "treatmentTime", o.treatmentTime, "result", o.headline));
                }
                rows.add(map("id", c.id, "onsetDate", c.onsetDate, "onsetStyleName", onsetStyleName(c.onsetStyle),
                        "status", c.done ? 2 : 1, "createTime", c.createTime, "orderList", visits));
            }
            return map("code", 1, "message", "", "list", rows);
        });
        s.on("GET", "mobile/patient/v4/listHistory", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (int k = patients.size() - 1; k >= 0; k--) {
                Patient p = patients.get(k);
                Course c = latest(p);
                if (p.doctor != r.me || c == null || !matches(r.p("patientName"), p.name)) continue;
                if (!empty(r.p("diseaseId")) && !String.valueOf(p.diseaseId).equals(r.p("diseaseId").trim())) continue;
                rows.add(map("id", p.id, "diseaseId", p.diseaseId, "diseaseName", disease(p.diseaseId) == null ? "" : disease(p.diseaseId)[2],
                        "name", p.name, "sex", p.sex, "age", p.age, "createTime", c.createTime));
            }
            return unwrapped(page(rows, r.i("pageIndex", 1), 15));
        });

        // clinical (guest) submissions
        s.on("POST", "mobile/guest/score", true, r -> {
            if (r.json == null || !r.json.isJsonObject()) return fail("提交内容为空");
            JsonObject body = r.json.getAsJsonObject();
            Order o = new Order();
            o.diseaseId = r.i("diseaseId", -1);
            if (disease(o.diseaseId) == null) return fail("疾病不存在");
            o.id = ++guestSeq;
            o.doctor = r.me;
            o.name = text(body, "name");
            o.age = text(body, "age");
            String sex = text(body, "sex");
            o.sex = sex.equals("男") || sex.equals("1") ? "1" : "0";
            o.treatmentTime = dayMillis(text(body, "treatmentDate"), o.createTime);
            JsonElement checks = body.get("rdCheckTypeList");
            o.checks = checks != null && checks.isJsonArray() ? checks.getAsJsonArray() : new JsonArray();
            guests.add(o);
            return saved(o);
        });
        s.on("GET", "mobile/guest/results/{guestMedicalOrderId}", true, r -> {
            Order o = guest(r);
            return o == null ? fail("诊疗记录不存在") : ok(Arrays.asList(map("results", o.results)));
        });
        s.on("GET", "mobile/guest/guestRdCheckInfo/{patientId}", true, r -> {
            Order o = guest(r);
            if (o == null) return fail("诊疗记录不存在");
            List<Object> types = new ArrayList<>();
            for (JsonElement e : o.checks) {
                JsonObject type = e.getAsJsonObject();
                List<Object> items = new ArrayList<>();
                for (JsonObject item : list(type, "rdCheckItemList")) {
                    List<Object> ps = new ArrayList<>();
                    for (JsonObject p : list(item, "rdParamList")) {
                        ps.add(map("code", text(p, "code"), "paramId", Integer.parseInt(text(p, "paramId")),
                                "specFlag", text(p, "specFlag"), "value", text(p, "value")));
                    }
                    items.add(map("name", text(item, "name"), "code", text(item, "code"),
                            "checkItemId", Integer.parseInt(text(item, "checkitemId")), "guestRdParamList", ps));
                }
                types.add(map("name", text(type, "name"), "code", text(type, "code"),
                        "checkTypeId", Integer.parseInt(text(type, "checktypeId")), "guestRdCheckItemList", items));
            }
            return ok(types);
        });
        s.on("GET", "mobile/record/v4/list", true, r -> {
            String begin = r.p("beginDate"), end = r.p("endDate"), diseaseId = r.p("diseaseId");
            List<Object> rows = new ArrayList<>();
            for (int k = guests.size() - 1; k >= 0; k--) {
                Order o = guests.get(k);
                String day = day(o.createTime);
                if (o.doctor != r.me || !matches(r.p("patientName"), o.name)) continue;
                if (!empty(diseaseId) && !String.valueOf(o.diseaseId).equals(diseaseId.trim())) continue;
                if ((!empty(begin) && day.compareTo(begin.trim()) < 0) || (!empty(end) && day.compareTo(end.trim()) > 0)) continue;
                rows.add(map("id", o.id, "diseaseId", o.diseaseId, "diseaseName", disease(o.diseaseId)[2], "name", o.name,
                        "sex", o.sex, "age", o.age, "createTime", o.createTime));
            }
            return unwrapped(page(rows, r.i("pageIndex", 1), 15));
        });
    }

    /** Compares dotted version numbers, e.g. "1.10.0" > "1.2.0". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int u = k < x.length ? parse(x[k]) : 0, v = k < y.length ? parse(y[k]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
