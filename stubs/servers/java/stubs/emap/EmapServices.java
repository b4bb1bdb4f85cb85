// Stand-in for the EMAP backend's other services: app versions, devices, exception and operation logs,
// departments and persons, the module list and its banners, HR records (person, pay slips, team), feedback,
// canteen booking, schedules and news, all answered from and written to the seeded state.
package stubs.emap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static stubs.emap.EmapServer.a;
import static stubs.emap.EmapServer.b64;
import static stubs.emap.EmapServer.o;
import static stubs.emap.EmapServer.obj;
import static stubs.emap.EmapServer.s;
import static stubs.emap.EmapServer.unb64;

class EmapServices {

    /** Calls answered without a user token. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("appInfo", "reportDeviceInfo", "exceptionReport",
            "multiVersionAppInfo"));

    private final EmapServer server;
    private final JsonObject state;
    private final Map<String, String> smsCodes = new HashMap<>();

    EmapServices(EmapServer server) {
        this.server = server;
        this.state = server.state;
        for (String list : new String[]{"devices", "exceptions", "operations"}) {
            if (!state.has(list)) state.add(list, new JsonArray());
        }
    }

    void register(Map<String, EmapServer.Handler> h) {
        h.put("appInfo", this::appInfo);
        h.put("multiVersionAppInfo", this::versions);
        h.put("reportDeviceInfo", r -> log("devices", r));
        h.put("exceptionReport", r -> log("exceptions", r));
        h.put("bindDevice", r -> bind(r, true));
        h.put("unBindDevice", r -> bind(r, false));
        h.put("operationLog", this::operationLog);
        h.put("departmentInfo", this::departments);
        h.put("personInfo", this::persons);
        h.put("employeeInfo", this::employees);
        h.put("appList", this::apps);
        h.put("permission", this::permission);
        h.put("rotationImages", this::banners);
        h.put("empHRInfo", this::hr);
        h.put("salaryHRInfo", this::hr);
        h.put("teamHRInfo", this::hr);
        h.put("feedBackSubmit", this::feedbackSubmit);
        h.put("feedBackList", this::feedbackList);
        h.put("feedBackInfo", this::feedbackInfo);
        h.put("addFeedBackInfo", this::feedbackReply);
        h.put("canteenData", this::canteenData);
        h.put("canteenBook", this::canteenBook);
        h.put("canteenAutoBook", this::canteenAutoBook);
        h.put("scheduleList", this::scheduleList);
        h.put("scheduleCreate", this::absences);
        h.put("scheduleDetail", this::scheduleDetail);
        h.put("scheduleReply", this::scheduleReply);
        h.put("personByLDAP", this::personsByEmail);
        h.put("scheduleAffix", this::scheduleAffix);
        h.put("merpNews", this::news);
    }

    private static EmapServer.Reply fail(String desc) {
        return EmapServer.Reply.fail(EmapServer.BAD_PARAM, desc);
    }

    private static EmapServer.Reply unknownUser() {
        return EmapServer.Reply.fail(EmapServer.UNKNOWN_USER, "用户不存在");
    }

    private static JsonArray filter(JsonArray in, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) out.add(e);
        }
        return out;
    }

    private static JsonObject first(JsonArray in, String key, String value) {
        JsonArray f = filter(in, key, value);
        return f.size() == 0 ? null : f.get(0).getAsJsonObject();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The newest seeded version of the package when it is newer than the caller's, else empty. */
    private EmapServer.Reply appInfo(EmapServer.Req r) {
        JsonObject newest = null;
        for (JsonElement e : filter(state.getAsJsonArray("versions"), "packageName", r.s("packageName"))) {
            if (newest == null || compareVersions(s(e.getAsJsonObject(), "appVersion"), s(newest, "appVersion")) > 0) {
                newest = e.getAsJsonObject();
            }
        }
        if (newest == null || r.s("appVersion").isEmpty() || compareVersions(s(newest, "appVersion"), r.s("appVersion")) <= 0) {
            return EmapServer.Reply.ok();
        }
        return EmapServer.Reply.ok(newest);
    }

    private EmapServer.Reply versions(EmapServer.Req r) {
        return EmapServer.Reply.ok(filter(state.getAsJsonArray("versions"), "packageName", r.s("packageName")));
    }

    /** Kept as reported. */
    private EmapServer.Reply log(String list, EmapServer.Req r) {
        JsonObject entry = r.json.deepCopy();
        entry.addProperty("time", EmapServer.now());
        state.getAsJsonArray(list).add(entry);
        return EmapServer.Reply.ok();
    }

    /** A user's devices; binding answers where the push server is. */
    private EmapServer.Reply bind(EmapServer.Req r, boolean bind) throws IOException {
        JsonObject p = server.person(r.s("userid"));
        if (p == null) return unknownUser();
        JsonArray devices = a(p, "devices");
        devices.remove(new com.google.gson.JsonPrimitive(r.s("deviceId")));
        p.add("devices", devices);
        if (bind) devices.add(r.s("deviceId"));
        server.writeDevices();
        if (!bind) return EmapServer.Reply.ok();
        JsonObject push = o(state, "push");
        return EmapServer.Reply.ok(obj("xmppHost", s(push, "host"), "xmppPort", push.get("port")));
    }

    /** logdata is Base64 of gzipped lines "userId,anchorId,time". */
    private EmapServer.Reply operationLog(EmapServer.Req r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(r.s("logdata"))))) {
            out.write(EmapServer.readAll(in));
        }
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) state.getAsJsonArray("operations").add(line.trim());
        }
        return EmapServer.Reply.ok();
    }

    private static JsonArray changedSince(JsonArray in, String time) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (s(e.getAsJsonObject(), "lastupdatetime").compareTo(time) > 0) out.add(e);
        }
        return out;
    }

    private EmapServer.Reply departments(EmapServer.Req r) {
        return EmapServer.Reply.ok(changedSince(state.getAsJsonArray("departments"), r.s("time")));
    }

    private EmapServer.Reply persons(EmapServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : changedSince(state.getAsJsonArray("persons"), r.s("time"))) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("userid", s(p, "userid"), "username", s(p, "username"), "orgid", s(p, "orgid"),
                    "status", s(p, "status"), "isldap", s(p, "isldap"), "lastupdatetime", s(p, "lastupdatetime"),
                    "ordersn", s(p, "ordersn"), "deleteflag", s(p, "deleteflag")));
        }
        return EmapServer.Reply.ok(out);
    }

    private EmapServer.Reply employees(EmapServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : changedSince(state.getAsJsonArray("persons"), r.s("time"))) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("userid", s(p, "userid"), "username", s(p, "username"), "orgid", s(p, "orgid"),
                    "email", s(p, "email"), "phone", s(p, "phone"), "eId", s(o(p, "hr"), "eId")));
        }
        return EmapServer.Reply.ok(out);
    }

    private JsonArray modulesOf(String user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("modules")) {
            JsonArray users = a(e.getAsJsonObject(), "users");
            boolean allowed = users.size() == 0;
            for (JsonElement u : users) allowed |= u.getAsString().equalsIgnoreCase(user);
            if (allowed) out.add(e);
        }
        return out;
    }

    /** String body username=U&resources=Android&rtpwebid=crc; uri and downloadUrl URL-encoded. */
    private EmapServer.Reply apps(EmapServer.Req r) throws Exception {
        if (server.person(r.s("username")) == null) return unknownUser();
        JsonArray apps = new JsonArray();
        for (JsonElement e : modulesOf(r.s("username"))) {
            JsonObject m = e.getAsJsonObject();
            JsonObject download = o(m, "downloadUrl");
            apps.add(obj("appKey", s(m, "appKey"), "appId", s(m, "appId"), "name", s(m, "name"),
                    "uri", URLEncoder.encode(s(m, "uri"), "UTF-8"),
                    "downloadUrl", download.size() == 0 ? "" : URLEncoder.encode(download.toString(), "UTF-8"),
                    "weight", s(m, "weight"), "tag", s(m, "tag"), "terminal", "Android", "description", s(m, "description"),
                    "exProps", o(m, "exProps"), "jid", s(m, "jid"), "logoUrl", s(m, "logoUrl")));
        }
        return EmapServer.Reply.ok(obj("apps", apps));
    }

    /** The app keys the user may open. */
    private EmapServer.Reply permission(EmapServer.Req r) {
        if (server.person(r.s("userid")) == null) return unknownUser();
        JsonArray keys = new JsonArray();
        for (JsonElement e : modulesOf(r.s("userid"))) keys.add(s(e.getAsJsonObject(), "appKey"));
        return EmapServer.Reply.ok(keys);
    }

    private EmapServer.Reply banners(EmapServer.Req r) {
        JsonArray images = new JsonArray();
        for (JsonElement e : filter(state.getAsJsonArray("banners"), "code", r.s("code"))) {
            JsonObject b = e.getAsJsonObject();
            images.add(obj("id", b.get("id").getAsInt(), "imageurl", s(b, "imageurl"), "linkurl", s(b, "linkurl"),
                    "title", s(b, "title"), "ext1", s(b, "ext1"), "ext2", s(b, "ext2")));
        }
        return EmapServer.Reply.ok(obj("count", images.size(), "images", images));
    }

    private JsonObject byEid(String eId) {
        for (JsonElement e : state.getAsJsonArray("persons")) {
            if (s(o(e.getAsJsonObject(), "hr"), "eId").equals(eId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray payslips(String eId, String year, String month, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(state.getAsJsonArray("payslips"), "eId", eId)) {
            JsonObject ps = e.getAsJsonObject();
            if ((year.isEmpty() || s(ps, "year").equals(year)) && (month.isEmpty() || s(ps, "month").equals(month))
                    && (key == null || s(ps, key).equals(value))) {
                out.add(ps);
            }
        }
        return out;
    }

    private static JsonArray distinct(JsonArray in, String key) {
        TreeSet<String> values = new TreeSet<>();
        for (JsonElement e : in) values.add(s(e.getAsJsonObject(), key));
        return (JsonArray) EmapServer.json(values.descendingSet());
    }

    private static JsonObject total(String year, JsonArray slips) {
        double gross = 0, net = 0;
        for (JsonElement e : slips) {
            gross += e.getAsJsonObject().get("gross").getAsDouble();
            net += e.getAsJsonObject().get("net").getAsDouble();
        }
        return obj("year", year, "months", slips.size(), "gross", gross, "net", net, "payslips", slips);
    }

    private static JsonArray curve(JsonArray slips) {
        JsonArray out = new JsonArray();
        for (JsonElement e : slips) {
            JsonObject ps = e.getAsJsonObject();
            out.add(obj("month", s(ps, "month"), "net", ps.get("net")));
        }
        return out;
    }

    /** {oprid, method, param}. */
    private EmapServer.Reply hr(EmapServer.Req r) {
        String method = r.s("method");
        JsonObject param = o(r.json, "param");
        if ("getUserInfo".equals(method)) {
            JsonObject p = server.person(s(param, "eName"));
            if (p == null || !p.has("hr")) return unknownUser();
            JsonObject hr = o(p, "hr");
            java.time.Period since = java.time.Period.between(LocalDate.parse(s(hr, "seniorityPayDt")), LocalDate.now());
            return EmapServer.Reply.ok(obj("eId", s(hr, "eId"), "nameFormal", s(p, "username"), "nameAc", s(hr, "nameAc"),
                    "sex", s(hr, "sex"), "phone", s(p, "phone"), "email", s(p, "email"), "deptId", s(p, "orgid"),
                    "deptDesc", s(hr, "deptDesc"), "jobCode", s(hr, "jobCode"), "jobCodeDesc", s(hr, "jobCodeDesc"),
                    "supvLvlId", s(hr, "supvLvlId"), "supvLvlDesc", s(hr, "supvLvlDesc"), "birthDate", s(hr, "birthDate"),
                    "emplType", s(hr, "emplType"), "psimagever", s(hr, "psimagever"), "seniorityPayDtMap",
                    obj("year", since.getYears(), "month", since.getMonths(), "day", since.getDays())));
        }
        if ("getParentDepts".equals(method)) {
            JsonArray chain = new JsonArray();
            JsonObject d = first(state.getAsJsonArray("departments"), "orgid", s(param, "deptid"));
            int level = param.has("level") ? param.get("level").getAsInt() : 3;
            while (d != null && chain.size() < level) {
                chain.add(obj("deptid", s(d, "orgid"), "deptDesc", s(d, "orgname")));
                d = first(state.getAsJsonArray("departments"), "orgid", s(d, "orgparentid"));
            }
            return EmapServer.Reply.ok(chain);
        }
        String eId = s(param, "eId");
        JsonObject p = byEid(eId);
        if (p == null) return unknownUser();
        JsonObject hr = o(p, "hr");
        String year = s(param, "year"), month = s(param, "month");
        switch (method) {
            case "getEmployeePhoto":
                return EmapServer.Reply.ok(obj("employeePhoto", s(hr, "photo"), "psimagever", s(hr, "psimagever")));
            case "getPersonalTagList":
                return EmapServer.Reply.ok(a(hr, "tags"));
            case "getResumeInfo":
                return EmapServer.Reply.ok(a(hr, "resume"));
            case "getPhoneInfo":
            case "getUserPhone":
                return EmapServer.Reply.ok(obj("eId", eId, "phone", s(p, "phone")));
            case "updatePhone":
                if (!s(param, "phone").matches("1\\d{10}")) return fail("手机号码格式不正确");
                p.addProperty("phone", s(param, "phone"));
                return EmapServer.Reply.ok(obj("eId", eId, "phone", s(p, "phone")));
            case "getPayslipInit": {
                JsonArray all = payslips(eId, "", "", null, null);
                return EmapServer.Reply.ok(obj("years", distinct(all, "year"), "emplRcds", distinct(all, "emplRcd"),
                        "latest", all.size() == 0 ? null : all.get(all.size() - 1)));
            }
            case "getPayslipByCalPrd":
                return EmapServer.Reply.ok(payslips(eId, year, month, null, null));
            case "getPayslipByRcd":
                return EmapServer.Reply.ok(payslips(eId, year, month, "emplRcd", s(param, "emplRcd")));
            case "sendSms": {
                if (!s(param, "phone").equals(s(p, "phone"))) return fail("手机号码与登记的不一致");
                String code = String.format("%06d", new Random().nextInt(1000000));
                smsCodes.put(eId, code);
                System.out.println("EMAP stand-in: SMS code for " + s(p, "phone") + " is " + code);
                return EmapServer.Reply.ok();
            }
            case "validateSmsCode":
                if (!s(param, "code").equals(smsCodes.remove(eId))) return fail("验证码错误");
                return EmapServer.Reply.ok();
            case "updateMsgFlag":
                hr.addProperty("msgFlag", "Y".equals(s(param, "msgFlag")) ? "Y" : "N");
                return EmapServer.Reply.ok(obj("msgFlag", s(hr, "msgFlag")));
            case "searchMsgFlag":
                return EmapServer.Reply.ok(obj("msgFlag", hr.has("msgFlag") ? s(hr, "msgFlag") : "N"));
            case "getAnnualPayslipInit": {
                JsonArray all = payslips(eId, "", "", null, null);
                return EmapServer.Reply.ok(obj("years", distinct(all, "year"), "paygroups", distinct(all, "paygroup")));
            }
            case "getAnnualPayslipByYear":
                return EmapServer.Reply.ok(total(year, payslips(eId, year, "", null, null)));
            case "getAnnualPayslipByPaygroup":
                return EmapServer.Reply.ok(total(year, payslips(eId, year, "", "paygroup", s(param, "paygroup"))));
            case "getAnnualIncomeCurveByYear": {
                if (year.isEmpty()) {
                    JsonArray years = distinct(payslips(eId, "", "", null, null), "year");
                    year = years.size() == 0 ? "" : years.get(0).getAsString();
                }
                return EmapServer.Reply.ok(obj("year", year, "curve", curve(payslips(eId, year, "", null, null))));
            }
            case "getAnnualIncomeCurveByEmplRcd":
                return EmapServer.Reply.ok(obj("year", year, "curve", curve(payslips(eId, year, "", "emplRcd", s(param, "emplRcd")))));
            case "getEmployeeTeam":
            case "getTeamUnderlings": {
                boolean team = "getEmployeeTeam".equals(method);
                JsonArray members = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("persons")) {
                    JsonObject m = e.getAsJsonObject();
                    if (team ? s(m, "orgid").equals(s(p, "orgid")) : s(o(m, "hr"), "supervisor").equals(eId)) {
                        members.add(obj("eId", s(o(m, "hr"), "eId"), "name", s(m, "username"),
                                "jobCodeDesc", s(o(m, "hr"), "jobCodeDesc"), "phone", s(m, "phone"), "email", s(m, "email")));
                    }
                }
                return EmapServer.Reply.ok(obj("deptid", s(p, "orgid"), "deptDesc", s(hr, "deptDesc"), "members", members));
            }
            default:
                return fail("方法不存在");
        }
    }

    private String imageUrl(String key) {
        return "http://127.0.0.1:" + server.port + "/emap/img/" + key;
    }

    /** Stores [{imgname, imgdata (Base64)}] and gives back [{imgname, imgurl}]. */
    private JsonArray images(String json, String prefix) {
        JsonArray out = new JsonArray();
        if (json.trim().isEmpty()) return out;
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject img = e.getAsJsonObject();
            String key = prefix + "-" + server.images.size() + "-" + s(img, "imgname");
            server.images.put(key, Base64.getMimeDecoder().decode(s(img, "imgdata")));
            out.add(obj("imgname", s(img, "imgname"), "imgurl", imageUrl(key)));
        }
        return out;
    }

    private static JsonObject suggestOut(JsonObject f) {
        return obj("userid", s(f, "userid"), "suggestid", s(f, "suggestid"), "suggest", b64(s(f, "suggest")),
                "suggestdate", s(f, "suggestdate"), "suggesttype", s(f, "suggesttype"), "fbstautscode", s(f, "fbstautscode"),
                "fbstauts", s(f, "fbstauts"), "images", a(f, "images"));
    }

    private EmapServer.Reply suggests(String user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(state.getAsJsonArray("feedback"), "userid", user)) out.add(suggestOut(e.getAsJsonObject()));
        return EmapServer.Reply.ok(obj("suggests", out));
    }

    private EmapServer.Reply feedbackSubmit(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        String text = unb64(r.s("suggest"));
        if (text.trim().isEmpty()) return fail("请输入反馈内容");
        String id = "S" + (state.getAsJsonArray("feedback").size() + 1);
        state.getAsJsonArray("feedback").add(obj("suggestid", id, "userid", user, "suggest", text,
                "suggestdate", EmapServer.now(), "suggesttype", r.s("suggesttype"), "fbstautscode", "1", "fbstauts", "待回复",
                "images", images(r.s("images"), id), "replies", new JsonArray()));
        return suggests(user);
    }

    private EmapServer.Reply feedbackList(EmapServer.Req r) {
        if (server.person(r.s("userid")) == null) return unknownUser();
        return suggests(r.s("userid"));
    }

    private EmapServer.Reply feedbackInfo(EmapServer.Req r) {
        JsonObject f = first(state.getAsJsonArray("feedback"), "suggestid", r.s("suggestid"));
        if (f == null) return fail("反馈不存在");
        JsonArray replies = new JsonArray();
        for (JsonElement e : a(f, "replies")) {
            JsonObject x = e.getAsJsonObject();
            replies.add(obj("fbuser", s(x, "fbuser"), "feedback", b64(s(x, "feedback")), "fbdate", s(x, "fbdate"),
                    "type", s(x, "type"), "images", a(x, "images")));
        }
        return EmapServer.Reply.ok(obj("suggestObj", suggestOut(f), "feedbackObj", replies));
    }

    /** A text reply, or an image reply; a reply by someone else marks the suggestion answered. */
    private EmapServer.Reply feedbackReply(EmapServer.Req r) {
        JsonObject f = first(state.getAsJsonArray("feedback"), "suggestid", r.s("suggestid"));
        if (f == null) return fail("反馈不存在");
        String user = r.s("fbuser");
        if (server.person(user) == null) return unknownUser();
        JsonArray imgs = images(r.s("images"), s(f, "suggestid"));
        String text = r.s("sugfeedbackcont").isEmpty() ? "" : unb64(r.s("sugfeedbackcont"));
        if (text.isEmpty() && imgs.size() == 0) return fail("请输入反馈内容");
        f.getAsJsonArray("replies").add(obj("fbuser", user, "feedback", text, "fbdate", EmapServer.now(),
                "type", imgs.size() > 0 ? "2" : "1", "images", imgs));
        if (!user.equalsIgnoreCase(s(f, "userid"))) {
            f.addProperty("fbstautscode", "2");
            f.addProperty("fbstauts", "已回复");
        }
        return EmapServer.Reply.ok();
    }

    // ---- canteen: bookings[user]["yyyy-M"] = {month: "1" booked / "2" not, days: {"yyyy-MM-dd": "1"|"2"}} ----

    private JsonObject canteen() {
        return o(state, "canteen");
    }

    private JsonObject booking(String user, int year, int month) {
        JsonObject all = o(canteen(), "bookings");
        canteen().add("bookings", all);
        JsonObject mine = o(all, user);
        all.add(user, mine);
        JsonObject m = mine.has(year + "-" + month) ? o(mine, year + "-" + month) : obj("month", "2", "days", new JsonObject());
        mine.add(year + "-" + month, m);
        return m;
    }

    private boolean workday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY
                && !o(canteen(), "holidays").has(d.toString());
    }

    private String bookState(String user, LocalDate d) {
        JsonObject m = booking(user, d.getYear(), d.getMonthValue());
        return !workday(d) ? "2" : o(m, "days").has(d.toString()) ? s(o(m, "days"), d.toString()) : s(m, "month");
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    /** The month grid (Monday to Sunday weeks), as Base64(gzip(Base64(JSON))); paging reaches from last month to next month. */
    private EmapServer.Reply canteenData(EmapServer.Req r) throws Exception {
        String user = r.s("loginLdap");
        JsonObject card = o(o(canteen(), "cards"), user);
        JsonObject p = server.person(user);
        if (p == null || card.size() == 0) return fail("未开通饭卡");
        LocalDate today = LocalDate.now(), next = today.plusMonths(1).withDayOfMonth(1);
        LocalDate firstDay = LocalDate.of(Integer.parseInt(r.s("year")), Integer.parseInt(r.s("month")), 1);
        JsonArray dates = new JsonArray();
        LocalDate d = firstDay.minusDays(firstDay.getDayOfWeek().getValue() - 1);
        LocalDate end = firstDay.plusMonths(1).minusDays(1);
        end = end.plusDays(7 - end.getDayOfWeek().getValue());
        for (; !d.isAfter(end); d = d.plusDays(1)) {
            boolean selected = d.getMonth() == firstDay.getMonth(), overdue = !d.isAfter(today);
            boolean canDo = selected && workday(d) && !overdue;
            dates.add(obj("date", d.toString(), "dateNo", String.valueOf(d.getDayOfMonth()),
                    "isCurrentMonth", yn(d.getMonth() == today.getMonth() && d.getYear() == today.getYear()),
                    "isSelectedMonth", yn(selected), "weekday", String.valueOf(d.getDayOfWeek().getValue()),
                    "isWorkDay", yn(workday(d)), "dayDesc", s(o(canteen(), "holidays"), d.toString()),
                    "isToday", yn(d.equals(today)), "bookState", bookState(user, d), "isOverDue", yn(overdue),
                    "canDo", yn(canDo), "whichOpt", canDo ? "1" : "0"));
        }
        LocalDate pre = firstDay.minusMonths(1), nxt = firstDay.plusMonths(1);
        JsonObject bean = obj("todayInfo", obj("date", today.toString(), "canBookingYear", String.valueOf(next.getYear()),
                        "canBookingMonth", String.valueOf(next.getMonthValue()), "canBookingDining", "Y",
                        "nextMonthBookState", s(booking(user, next.getYear(), next.getMonthValue()), "month")),
                "userinfo", obj("diningCardNo", s(card, "diningCardNo"), "name", s(p, "username"), "loginLdap", user,
                        "ye", s(card, "ye"), "yyc", s(card, "yyc"), "ytc", s(card, "ytc"), "wyc", s(card, "wyc"),
                        "dining_auto", s(card, "dining_auto")),
                "selectedMonth", obj("year", String.valueOf(firstDay.getYear()), "month", String.valueOf(firstDay.getMonthValue()),
                        "monthBookState", s(booking(user, firstDay.getYear(), firstDay.getMonthValue()), "month")),
                "dates", dates, "preOrNext", obj("pre", yn(!pre.isBefore(today.withDayOfMonth(1).minusMonths(1))),
                        "next", yn(!nxt.isAfter(next))));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(b64(bean.toString()).getBytes(StandardCharsets.UTF_8));
        }
        return new EmapServer.Reply(EmapServer.OK, "成功", Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    /** A whole month (from next month on: opttype 2 book, 3 cancel) or single days (2 book, 1 cancel). */
    private EmapServer.Reply canteenBook(EmapServer.Req r) {
        String user = r.s("loginLdap");
        if (o(o(canteen(), "cards"), user).size() == 0) return fail("未开通饭卡");
        int year = Integer.parseInt(r.s("year")), month = Integer.parseInt(r.s("month"));
        JsonObject m = booking(user, year, month);
        if ("month".equals(r.s("type"))) {
            if (LocalDate.of(year, month, 1).isBefore(LocalDate.now().plusMonths(1).withDayOfMonth(1))) {
                return fail("该月已不能整月预订");
            }
            m.addProperty("month", "2".equals(r.s("opttype")) ? "1" : "2");
            m.add("days", new JsonObject());
            return EmapServer.Reply.ok();
        }
        JsonArray days = r.json.get("days").isJsonArray() ? r.json.getAsJsonArray("days")
                : new JsonParser().parse(r.s("days")).getAsJsonArray();
        for (JsonElement e : days) {
            LocalDate d = LocalDate.of(year, month, Integer.parseInt(s(e.getAsJsonObject(), "day")));
            if (!workday(d) || !d.isAfter(LocalDate.now())) return fail(d + " 不能预订");
        }
        for (JsonElement e : days) {
            LocalDate d = LocalDate.of(year, month, Integer.parseInt(s(e.getAsJsonObject(), "day")));
            o(m, "days").addProperty(d.toString(), "2".equals(s(e.getAsJsonObject(), "opttype")) ? "1" : "2");
        }
        return EmapServer.Reply.ok();
    }

    private EmapServer.Reply canteenAutoBook(EmapServer.Req r) {
        JsonObject card = o(o(canteen(), "cards"), r.s("loginLdap"));
        if (card.size() == 0) return fail("未开通饭卡");
        card.addProperty("dining_auto", "Y".equals(r.s("type")) ? "Y" : "N");
        return EmapServer.Reply.ok();
    }

    // ---- schedules: attendees [{userid, responseType}], organizer (the first of requiredAttendees) ----

    private static final Map<String, String> RESPONSES = new HashMap<>();

    static {
        RESPONSES.put("1", "Accept");
        RESPONSES.put("2", "Tentative");
        RESPONSES.put("3", "Decline");
    }

    private String response(JsonObject sc, String user) {
        if (s(sc, "organizer").equalsIgnoreCase(user)) return "Organizer";
        JsonObject at = first(a(sc, "attendees"), "userid", user);
        return at == null ? null : s(at, "responseType");
    }

    private JsonObject schedule(JsonObject sc, String user) {
        JsonArray attendees = new JsonArray(), people = new JsonArray();
        people.add(obj("userid", s(sc, "organizer"), "responseType", "Organizer"));
        people.addAll(a(sc, "attendees"));
        for (JsonElement e : people) {
            JsonObject at = e.getAsJsonObject();
            JsonObject p = server.person(s(at, "userid"));
            attendees.add(obj("requiredAttendee", s(p, "username") + " <" + s(p, "email") + ">", "responseType", s(at, "responseType")));
        }
        JsonArray files = new JsonArray();
        for (JsonElement e : a(sc, "attachments")) {
            JsonObject f = e.getAsJsonObject();
            files.add(obj("attachmentid", s(f, "attachmentid"), "filename", s(f, "filename"), "filetype", s(f, "filetype"),
                    "filecontentid", s(f, "filecontentid")));
        }
        return obj("itemId", s(sc, "itemId"), "subject", b64(s(sc, "subject")), "start", s(sc, "start"), "end", s(sc, "end"),
                "location", b64(s(sc, "location")), "body", b64(s(sc, "body")), "myResponseType", response(sc, user),
                "requiredAttendees", attendees, "attachments", files, "reminderIsSet", s(sc, "reminderIsSet"),
                "reminderMinutesBeforeStar", s(sc, "reminderMinutesBeforeStar"), "importance", s(sc, "importance"),
                "sensitivity", s(sc, "sensitivity"), "dateTimeReceived", s(sc, "dateTimeReceived"),
                "calendarItemType", s(sc, "calendarItemType"));
    }

    /** The user's meetings (not declined) starting in [start, end). */
    private EmapServer.Reply scheduleList(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("schedules")) {
            JsonObject sc = e.getAsJsonObject();
            String rt = response(sc, user);
            if (rt != null && !"Decline".equals(rt) && s(sc, "start").compareTo(r.s("start")) >= 0
                    && s(sc, "start").compareTo(r.s("end")) < 0) {
                out.add(schedule(sc, user));
            }
        }
        return EmapServer.Reply.ok(out);
    }

    /** The user's leave (type 2) and trips (type 1) overlapping [starttime, endtime]. */
    private EmapServer.Reply absences(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        Map<String, JsonArray> byType = new java.util.TreeMap<>();
        for (JsonElement e : filter(state.getAsJsonArray("absences"), "userid", user)) {
            JsonObject x = e.getAsJsonObject();
            if ((r.s("type").isEmpty() || r.s("type").equals(s(x, "type"))) && s(x, "endtime").compareTo(r.s("starttime")) >= 0
                    && s(x, "starttime").compareTo(r.s("endtime")) <= 0) {
                byType.computeIfAbsent(s(x, "type"), k -> new JsonArray())
                        .add(obj("starttime", s(x, "starttime"), "endtime", s(x, "endtime"), "remark", s(x, "remark")));
            }
        }
        JsonArray datas = new JsonArray();
        for (Map.Entry<String, JsonArray> t : byType.entrySet()) datas.add(obj("type", t.getKey(), "times", t.getValue()));
        JsonArray out = new JsonArray();
        out.add(obj("userid", user, "datas", datas));
        return EmapServer.Reply.ok(out);
    }

    private JsonObject scheduleOf(EmapServer.Req r) {
        JsonObject sc = first(state.getAsJsonArray("schedules"), "itemId", r.s("itemId").isEmpty() ? r.s("itemid") : r.s("itemId"));
        return sc == null || response(sc, r.s("userid")) == null ? null : sc;
    }

    private EmapServer.Reply scheduleDetail(EmapServer.Req r) {
        JsonObject sc = scheduleOf(r);
        return sc == null ? fail("日程不存在") : EmapServer.Reply.ok(schedule(sc, r.s("userid")));
    }

    /** status 1 accept, 2 tentative, 3 decline. */
    private EmapServer.Reply scheduleReply(EmapServer.Req r) {
        JsonObject sc = scheduleOf(r);
        JsonObject at = sc == null ? null : first(a(sc, "attendees"), "userid", r.s("userid"));
        if (at == null || !RESPONSES.containsKey(r.s("status"))) return fail("日程不存在或不能回复");
        at.addProperty("responseType", RESPONSES.get(r.s("status")));
        return EmapServer.Reply.ok();
    }

    private EmapServer.Reply personsByEmail(EmapServer.Req r) {
        JsonArray out = new JsonArray();
        for (String mail : r.s("emails").split(",")) {
            JsonObject p = first(state.getAsJsonArray("persons"), "email", mail.trim());
            if (p != null) out.add(obj("userid", s(p, "userid"), "username", s(p, "username"), "email", s(p, "email")));
        }
        return EmapServer.Reply.ok(out);
    }

    private EmapServer.Reply scheduleAffix(EmapServer.Req r) {
        JsonObject sc = scheduleOf(r);
        JsonObject f = sc == null ? null : first(a(sc, "attachments"), "attachmentid", r.s("attachmentid"));
        if (f == null) return fail("附件不存在");
        return EmapServer.Reply.ok(obj("attachment", obj("filedata", b64(s(f, "content")), "attachmentid", s(f, "attachmentid"),
                "filename", s(f, "filename"), "filetype", s(f, "filetype"), "filecontentid", s(f, "filecontentid"))));
    }

    /** News categories, or one page (pageno from 0) of a category's items. */
    private EmapServer.Reply news(EmapServer.Req r) {
        JsonObject news = o(state, "news");
        if ("category".equals(r.s("action"))) return EmapServer.Reply.ok(obj("items", a(news, "categories")));
        JsonArray items = filter(a(news, "items"), "category", r.s("category"));
        int size = Integer.parseInt(r.s("pagesize")), from = Integer.parseInt(r.s("pageno")) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(items.size(), from + size); i++) out.add(items.get(i));
        return EmapServer.Reply.ok(obj("items", out));
    }
}
