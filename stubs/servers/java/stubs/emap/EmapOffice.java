// Stand-in for the EMAP backend's office-document part: todos and their flows (counts, lists, corner badges,
// the offline business sync, the OA gateway events getdocflow/approval/addgoutong/createdoc/getywlx and the
// offline approval upload). A document's state per user is one of todo, goutong (asked to comment), unread,
// done, readed; approving moves the document along its nodes' submit and bohui rules.
package stubs.emap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import static stubs.emap.EmapServer.a;
import static stubs.emap.EmapServer.b64;
import static stubs.emap.EmapServer.o;
import static stubs.emap.EmapServer.obj;
import static stubs.emap.EmapServer.s;
import static stubs.emap.EmapServer.strings;

class EmapOffice {

    private final EmapServer server;
    /** The approvals done (key, user, optype): the app sends one it made online to offlineOperation again. */
    private final java.util.Set<String> applied = new java.util.HashSet<>();

    EmapOffice(EmapServer server) {
        this.server = server;
    }

    void register(Map<String, EmapServer.Handler> h) {
        h.put("todoNumber", this::todoNumber);
        h.put("todoList", this::todoList);
        h.put("myTodoList", this::myTodoList);
        h.put("secretaryList", this::secretaryList);
        h.put("cornerNum", this::cornerNum);
        h.put("batchRead", this::batchRead);
        h.put("businessData", this::businessData);
        h.put("onlineOperation", this::onlineOperation);
        h.put("offlineOperation", this::offlineOperation);
    }

    private static EmapServer.Reply unknownUser() {
        return EmapServer.Reply.fail(EmapServer.UNKNOWN_USER, "用户不存在");
    }

    private JsonArray docs() {
        return server.state.getAsJsonArray("documents");
    }

    private JsonObject doc(String unid) {
        for (JsonElement e : docs()) {
            if (s(e.getAsJsonObject(), "unid").equals(unid.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject node(JsonObject doc, String id) {
        for (JsonElement e : a(doc, "nodes")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return obj("id", "9999", "name", "流程结束", "users", new JsonArray());
    }

    private static String st(JsonObject doc, String user) {
        return s(o(doc, "todo"), user);
    }

    private static boolean pending(String st) {
        return "todo".equals(st) || "goutong".equals(st);
    }

    private static boolean matches(String st, String type) {
        return type.isEmpty() ? pending(st) || "unread".equals(st) : "todo".equals(type) ? pending(st) : type.equals(st);
    }

    private static String todoid(JsonObject doc, String user) {
        return s(doc, "unid") + "." + user;
    }

    private static String approvalsn(JsonObject doc) {
        return s(doc, "unid") + "-" + a(doc, "flowinfo").size();
    }

    private static String time(JsonObject doc) {
        JsonArray flow = a(doc, "flowinfo");
        return flow.size() == 0 ? s(doc, "time") : s(flow.get(flow.size() - 1).getAsJsonObject(), "spsj");
    }

    private static String nodeName(JsonObject doc) {
        return s(node(doc, s(doc, "curnode")), "name");
    }

    /** Documents whose state for user passes type and whose business type / title pass module / key, newest first. */
    private List<JsonObject> select(String user, String type, String module, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : docs()) {
            JsonObject d = e.getAsJsonObject();
            if ((type == null || matches(st(d, user), type))
                    && (module.isEmpty() || "0001".equals(module) || module.equals(s(d, "businesstype")))
                    && (key.isEmpty() || s(d, "title").contains(key))) {
                out.add(d);
            }
        }
        out.sort(Comparator.comparing(EmapOffice::time).reversed());
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, EmapServer.Req r) {
        int start = Math.max(1, Integer.parseInt(r.s("start"))), end = Math.min(all.size(), Integer.parseInt(r.s("end")));
        return start > end ? new ArrayList<JsonObject>() : all.subList(start - 1, end);
    }

    private EmapServer.Reply todoNumber(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        Map<String, int[]> counts = new TreeMap<>();
        for (JsonElement e : docs()) {
            JsonObject d = e.getAsJsonObject();
            String st = st(d, user);
            if (pending(st) || "unread".equals(st)) {
                int[] c = counts.computeIfAbsent(s(d, "businesstype"), k -> new int[2]);
                c[pending(st) ? 0 : 1]++;
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, int[]> c : counts.entrySet()) {
            data.add(obj("nodotype", "todo", "busitype", c.getKey(), "num", String.valueOf(c.getValue()[0])));
            data.add(obj("nodotype", "unread", "busitype", c.getKey(), "num", String.valueOf(c.getValue()[1])));
        }
        JsonArray out = new JsonArray();
        out.add(obj("syscode", "0004", "data", data));
        return EmapServer.Reply.ok(out);
    }

    /** A document seeded with isonline "no" is handled offline (from the synced business data). */
    private EmapServer.Reply todoList(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        JsonArray out = new JsonArray();
        for (JsonObject d : page(select(user, r.s("type"), r.s("module"), r.s("key")), r)) {
            out.add(obj("key", approvalsn(d), "todoid", todoid(d, user), "title", s(d, "title"), "type", st(d, user),
                    "systemcode", "0004", "businesstype", s(d, "businesstype"), "businesscode", s(d, "businesscode"),
                    "time", time(d), "creater", server.name(s(d, "creater")), "leader", "", "unid", s(d, "unid"),
                    "userid", user, "isonline", s(d, "isonline").isEmpty() ? "yes" : s(d, "isonline"), "extfield1", s(d, "servername"), "extfield2", s(d, "dbname"),
                    "curnode", nodeName(d), "maininfo", obj("servername", s(d, "servername"), "dbname", s(d, "dbname"),
                            "businessunid", s(d, "unid"), "approve", s(d, "approve"), "baseinfo", a(d, "baseinfo").toString(),
                            "subform", s(d, "subform"), "businesstype", s(d, "businesstype"), "businesscode", s(d, "businesscode"))));
        }
        return EmapServer.Reply.ok(out);
    }

    /** The documents the user drafted. */
    private EmapServer.Reply myTodoList(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        JsonArray data = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject d : select(user, null, r.s("module"), r.s("key"))) {
            if (s(d, "creater").equalsIgnoreCase(user)) mine.add(d);
        }
        for (JsonObject d : page(mine, r)) {
            data.add(obj("title", s(d, "title"), "businesstype", s(d, "businesstype"), "creater", server.name(user),
                    "time", time(d), "curnode", nodeName(d), "extfield1", s(d, "servername"), "extfield2", s(d, "dbname"),
                    "unid", s(d, "unid"), "userid", user));
        }
        JsonArray out = new JsonArray();
        out.add(obj("syscode", "0004", "data", data));
        return EmapServer.Reply.ok(out);
    }

    /** The todos of the leaders whose secretary the user is; istakeover 1 gives the ones already dealt with. */
    private EmapServer.Reply secretaryList(EmapServer.Req r) {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        String type = "1".equals(r.s("istakeover")) ? "done" : "";
        List<String[]> rows = new ArrayList<>();
        for (JsonElement p : server.state.getAsJsonArray("persons")) {
            if (!s(p.getAsJsonObject(), "secretary").equalsIgnoreCase(user)) continue;
            String leader = s(p.getAsJsonObject(), "userid");
            for (JsonObject d : select(leader, type, r.s("module"), r.s("key"))) {
                rows.add(new String[]{leader, s(d, "unid")});
            }
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(1, Integer.parseInt(r.s("start"))); i <= Math.min(rows.size(), Integer.parseInt(r.s("end"))); i++) {
            JsonObject d = doc(rows.get(i - 1)[1]);
            String leader = rows.get(i - 1)[0];
            out.add(obj("creater", server.name(s(d, "creater")), "extfield1", s(d, "servername"), "extfield2", s(d, "dbname"),
                    "curnode", nodeName(d), "time", time(d), "unid", s(d, "unid"), "todoid", todoid(d, leader),
                    "businesstype", s(d, "businesstype"), "title", s(d, "title"), "type", st(d, leader)));
        }
        return EmapServer.Reply.ok(out);
    }

    /** A module's badge counts the user's todos and unread documents of its business type. */
    private EmapServer.Reply cornerNum(EmapServer.Req r) {
        if (r.kv != null) {
            JsonObject m = module(r.s("appkey"));
            if (m == null) return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "应用不存在");
            return EmapServer.Reply.ok(obj("jid", s(m, "jid"), "appkey", s(m, "appKey"), "badge", String.valueOf(badge(m, r.s("user")))));
        }
        JsonArray result = new JsonArray();
        for (JsonElement k : a(r.json, "appKeys")) {
            JsonObject m = module(k.getAsString());
            if (m != null) result.add(obj("appkey", k.getAsString(), "badge", String.valueOf(badge(m, r.s("user")))));
        }
        return EmapServer.Reply.ok(obj("result", result));
    }

    private JsonObject module(String appKey) {
        for (JsonElement e : server.state.getAsJsonArray("modules")) {
            if (s(e.getAsJsonObject(), "appKey").equals(appKey)) return e.getAsJsonObject();
        }
        return null;
    }

    private int badge(JsonObject module, String user) {
        String type = s(o(module, "downloadUrl"), "businesstype");
        return type.isEmpty() ? 0 : select(user, "", type, "").size();
    }

    /** Marks unread documents as read. */
    private EmapServer.Reply batchRead(EmapServer.Req r) {
        String user = r.s("currname");
        if (server.person(user) == null) return unknownUser();
        for (JsonElement e : a(r.json, "dysp")) {
            JsonObject d = doc(s(e.getAsJsonObject(), "unid"));
            if (d != null && "unread".equals(st(d, user))) o(d, "todo").addProperty(user, "readed");
        }
        return EmapServer.Reply.ok();
    }

    /** One SyncDataBean2 JSON line per pending todo, gzipped, Base64; empty when there is none. */
    private EmapServer.Reply businessData(EmapServer.Req r) throws Exception {
        String user = r.s("userid");
        if (server.person(user) == null) return unknownUser();
        StringBuilder lines = new StringBuilder();
        for (JsonObject d : select(user, "todo", "", "")) {
            lines.append(obj("todoid", todoid(d, user), "type", "todo", "title", s(d, "title"), "time", time(d),
                    "userid", user, "curnode", nodeName(d), "creater", server.name(s(d, "creater")), "isonline", "no",
                    "approvalsn", approvalsn(d), "leader", new JsonArray(), "unid", s(d, "unid"), "systemcode", "0004",
                    "businesstype", s(d, "businesstype"), "extfield1", s(d, "servername"), "extfield2", s(d, "dbname"),
                    "maininfo", obj("businessunid", s(d, "unid"), "servername", s(d, "servername"), "dbname", s(d, "dbname"),
                            "businesstype", s(d, "businesstype"), "businesscode", s(d, "businesscode"),
                            "subform", s(d, "subform"), "approve", s(d, "approve"), "curnode", nodeName(d),
                            "baseinfo", a(d, "baseinfo"), "curuserinfo", curuserinfo(d, user), "flowinfo", a(d, "flowinfo")),
                    "permission", obj("flowrule", flowrule(d, user), "strbj", new JsonArray(), "optype", optype(d, user)),
                    "affix", affixes(d, true), "affixurls", new JsonArray())).append('\n');
        }
        if (lines.length() == 0) return EmapServer.Reply.ok();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new EmapServer.Reply(EmapServer.OK, "成功", Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    /** An approval made offline (Base64 of the approval JSON), or one made online sent again (done once). */
    private EmapServer.Reply offlineOperation(EmapServer.Req r) throws Exception {
        JsonElement data = r.json == null ? null : r.json.get("data");
        JsonObject approval = data != null && data.isJsonObject() ? r.json
                : new JsonParser().parse(EmapServer.unb64(r.s("data"))).getAsJsonObject();
        return applied.contains(appliedKey(o(approval, "data"))) ? EmapServer.Reply.ok() : approve(o(approval, "data"));
    }

    private static String appliedKey(JsonObject data) {
        return s(data, "key") + "/" + s(data, "currname").toLowerCase() + "/" + s(data, "optype");
    }

    /** The OA gateway, {appcode:"MOA", event, data}. */
    private EmapServer.Reply onlineOperation(EmapServer.Req r) throws Exception {
        JsonObject data = o(r.json, "data");
        String event = r.s("event");
        if ("approval".equals(event)) return approve(data);
        if ("getywlx".equals(event)) return getywlx(data);
        if ("createdoc".equals(event)) return createdoc(data);
        String user = s(data, "userid");
        if (server.person(user) == null) return unknownUser();
        JsonObject d = doc(s(data, "unid"));
        if (d == null) return EmapServer.Reply.fail(EmapServer.NO_DOC, "文档不存在");
        if ("getdocflow".equals(event)) {
            return EmapServer.Reply.ok(obj("appcode", "MOA", "event", event, "data", obj("isonline", "yes",
                    "unid", s(d, "unid"), "subform", s(d, "subform"), "type", s(d, "type"), "title", s(d, "title"),
                    "servername", s(d, "servername"), "curnode", nodeName(d), "dbname", s(d, "dbname"),
                    "businesscode", s(d, "businesscode"), "approve", s(d, "approve"), "businesstype", s(d, "businesstype"),
                    "curuserinfo", curuserinfo(d, user), "strbj", new JsonArray(), "flowrule", flowrule(d, user),
                    "baseinfo", a(d, "baseinfo"), "flowinfo", a(d, "flowinfo"), "curuser", holders(d, "todo"),
                    "affix", affixes(d, false), "optype", optype(d, user))));
        }
        if ("addgoutong".equals(event)) {
            return EmapServer.Reply.ok(obj("appcode", "MOA", "event", event, "data", obj("goutongmsg", holders(d, "goutong"))));
        }
        return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "不支持的操作");
    }

    private static JsonArray holders(JsonObject d, String state) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : o(d, "todo").entrySet()) {
            if (e.getValue().getAsString().equals(state)) out.add(e.getKey());
        }
        return out;
    }

    private JsonArray curuserinfo(JsonObject d, String user) {
        JsonArray gtr = new JsonArray();
        for (JsonElement g : holders(d, "goutong")) {
            gtr.add(obj("ldapid", g.getAsString(), "ucname", server.name(g.getAsString())));
        }
        JsonArray out = new JsonArray();
        for (JsonElement u : holders(d, "todo")) {
            JsonObject p = server.person(u.getAsString());
            out.add(obj("iscurrentuser", u.getAsString().equalsIgnoreCase(user) ? "1" : "0", "ldapid", u.getAsString(),
                    "ucname", server.name(u.getAsString()), "employeenumber", s(o(p, "hr"), "eId"), "gtr", gtr));
        }
        return out;
    }

    private static JsonArray optype(JsonObject d, String user) {
        JsonArray out = new JsonArray();
        String st = st(d, user);
        if ("todo".equals(st)) {
            out.add(obj("id", "submit", "label", "提交"));
            if (a(node(d, s(d, "curnode")), "bohui").size() > 0) out.add(obj("id", "bohui", "label", "驳回"));
            out.add(obj("id", "goutongstart", "label", "沟通"));
        } else if ("goutong".equals(st)) {
            out.add(obj("id", "goutongsubmit", "label", "沟通反馈"));
        } else if ("unread".equals(st)) {
            out.add(obj("id", "readoc", "label", "已阅"));
        }
        return out;
    }

    /** The current node's submit and bohui choices (each target's selecttype from its node: "0" its users as they are, else the user picks), for a user who holds the todo. */
    private static JsonArray flowrule(JsonObject d, String user) {
        JsonArray out = new JsonArray();
        if (!"todo".equals(st(d, user))) return out;
        JsonObject node = node(d, s(d, "curnode"));
        JsonArray submit = new JsonArray();
        for (JsonElement e : a(node, "submit")) {
            JsonObject choice = e.getAsJsonObject();
            JsonObject target = node(d, s(choice, "target"));
            submit.add(obj("id", s(choice, "id"), "type", "1", "name", s(choice, "name"), "msg", "", "strbxhbflag", "",
                    "condition", "", "conditionresult", false, "checklast", false, "curnode", s(node, "id"), "denynode", "",
                    "target", obj("id", s(target, "id"), "type", "1", "name", s(target, "name"), "strbxhbflag", "",
                            "selecttype", s(target, "selecttype").isEmpty() ? "0" : s(target, "selecttype"), "depsubtree", "", "returnsence", "", "isautodeal", false,
                            "detail", obj("defaultuser", a(target, "users"), "scopeuser", a(target, "users"),
                                    "tmprule", strings("1"), "tmpeditable", strings(""), "tmpidxeditable", strings(""),
                                    "tmpidxnew", strings(""), "tmpyoujian", new JsonArray(), "tmpsms", new JsonArray(),
                                    "tmpzdqd", new JsonArray(), "tmpissingle", new JsonArray(),
                                    "defaultzhihuiren", new JsonArray()))));
        }
        JsonArray bohui = new JsonArray();
        for (JsonElement e : a(node, "bohui")) {
            JsonObject back = node(d, e.getAsString());
            bohui.add(obj("node", s(back, "id"), "name", s(back, "name"), "strspgz", "1", "tmpeditable", "",
                    "tmpidxeditable", "", "tmpidxnew", "", "tmpyoujian", "", "tmpsms", "", "nodeuser", a(back, "users")));
        }
        out.add(obj("submit", submit, "bohui", bohui));
        return out;
    }

    private static JsonArray affixes(JsonObject d, boolean withSn) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonElement e : a(d, "affix")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject x = obj("fileid", s(f, "fileid"), "fileunid", s(d, "unid") + s(f, "fileid"),
                    "md5", EmapServer.md5(s(f, "content").getBytes(StandardCharsets.UTF_8)), "filename", s(f, "filename"),
                    "dbname", s(d, "dbname"), "servername", s(d, "servername"), "businessunid", s(d, "unid"),
                    "isbig", "0", "iscontent", "0", "atturl", "/affix/" + s(f, "fileid"), "attflag", "1", "attmsg", "");
            if (withSn) x.addProperty("approvalsn", approvalsn(d));
            out.add(x);
        }
        return out;
    }

    /** The seeded attachment whose dbname + servername + fileid is filekey, or null. */
    static JsonObject affix(JsonObject state, String filekey) {
        for (JsonElement e : state.getAsJsonArray("documents")) {
            JsonObject d = e.getAsJsonObject();
            for (JsonElement f : a(d, "affix")) {
                if ((s(d, "dbname") + s(d, "servername") + s(f.getAsJsonObject(), "fileid")).equals(filekey)) {
                    return f.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** submit, bohui, goutongstart, goutongsubmit and readoc by currname on document unid. */
    private EmapServer.Reply approve(JsonObject data) {
        String user = s(data, "currname");
        JsonObject p = server.person(user);
        if (p == null) return unknownUser();
        user = s(p, "userid");
        JsonObject d = doc(s(data, "unid"));
        if (d == null) return EmapServer.Reply.fail(EmapServer.NO_DOC, "文档不存在");
        String optype = s(data, "optype"), st = st(d, user);
        JsonObject node = node(d, s(d, "curnode")), todo = o(d, "todo");
        String label;
        if ("readoc".equals(optype) && "unread".equals(st)) {
            todo.addProperty(user, "readed");
            applied.add(appliedKey(data));
            return EmapServer.Reply.ok(obj("unid", s(d, "unid"), "curnode", nodeName(d)));
        } else if ("goutongsubmit".equals(optype) && "goutong".equals(st)) {
            todo.addProperty(user, "done");
            label = "沟通反馈";
        } else if ("goutongstart".equals(optype) && "todo".equals(st)) {
            List<String> users = dealers(data);
            if (users.isEmpty()) return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "请选择沟通人");
            for (String u : users) {
                if (!pending(st(d, u))) todo.addProperty(u, "goutong");
            }
            label = "沟通";
        } else if (("submit".equals(optype) || "bohui".equals(optype)) && "todo".equals(st)) {
            String target = s(data, "strnodeid").trim();
            boolean ok = false;
            for (JsonElement e : a(node, "submit".equals(optype) ? "submit" : "bohui")) {
                String t = e.isJsonObject() ? s(e.getAsJsonObject(), "target") : e.getAsString();
                ok |= t.equals(target);
            }
            if (!ok) return EmapServer.Reply.fail("E0004010", "流程环节不可达");
            List<String> next = dealers(data);
            if (next.isEmpty()) {
                for (JsonElement u : a(node(d, target), "users")) next.add(u.getAsString());
                if (next.isEmpty()) next.add(s(d, "creater"));
            }
            for (JsonElement u : holders(d, "todo")) todo.remove(u.getAsString());
            for (JsonElement u : holders(d, "goutong")) todo.remove(u.getAsString());
            todo.addProperty(user, "done");
            d.addProperty("curnode", target);
            if (!"9999".equals(target)) {
                for (String u : next) todo.addProperty(u, "todo");
            }
            label = "submit".equals(optype) ? "提交" : "驳回";
        } else {
            return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "当前状态不能执行此操作");
        }
        d.getAsJsonArray("flowinfo").add(obj("ldapid", user, "ucname", s(p, "username"),
                "employeenumber", s(o(p, "hr"), "eId"), "spsj", EmapServer.now(), "spyj", s(data, "strattitude").trim(),
                "nodename", s(node, "name"), "action", label));
        applied.add(appliedKey(data));
        return EmapServer.Reply.ok(obj("unid", s(d, "unid"), "curnode", nodeName(d)));
    }

    private static List<String> dealers(JsonObject data) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a(data, "strnextdealer")) {
            if (!e.getAsString().trim().isEmpty()) out.add(e.getAsString().trim());
        }
        return out;
    }

    private JsonArray templates(String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.state.getAsJsonArray("templates")) {
            if (s(e.getAsJsonObject(), key).equals(value)) out.add(e);
        }
        return out;
    }

    /** getywlx: the document types of a business type. */
    private EmapServer.Reply getywlx(JsonObject data) {
        if (server.person(s(data, "userid")) == null) return unknownUser();
        JsonArray found = templates("businesstype", s(data, "businesstype"));
        if (found.size() == 0) return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "业务类型不存在");
        JsonArray ywlx = new JsonArray();
        for (JsonElement e : found) {
            JsonObject t = e.getAsJsonObject();
            ywlx.add(obj("unid", s(t, "typeunid"), "businesstype", s(t, "businesstype"), "type", s(t, "type"),
                    "businesscode", s(t, "businesscode")));
        }
        JsonObject first = found.get(0).getAsJsonObject();
        return EmapServer.Reply.ok(obj("data", obj("dbname", s(first, "dbname"), "servername", s(first, "servername"), "ywlx", ywlx)));
    }

    /** createdoc: a new document of type typeunid, drafted by userid, held at its first node. */
    private EmapServer.Reply createdoc(JsonObject data) {
        String user = s(data, "userid");
        if (server.person(user) == null) return unknownUser();
        JsonArray found = templates("typeunid", s(data, "typeunid"));
        if (found.size() == 0) return EmapServer.Reply.fail(EmapServer.BAD_PARAM, "业务类型不存在");
        JsonObject t = found.get(0).getAsJsonObject();
        JsonArray baseinfo = new JsonArray();
        String title = s(t, "type");
        for (JsonElement e : a(data, "baseinfo")) {
            JsonObject f = e.getAsJsonObject();
            baseinfo.add(obj("cname", s(f, "name"), "datatype", "text", "html", "", "name", s(f, "name"), "value", s(f, "value")));
            if ("fldSubject".equals(s(f, "name"))) title = s(f, "value");
        }
        String first = s(a(t, "nodes").get(0).getAsJsonObject(), "id");
        JsonObject d = obj("unid", UUID.randomUUID().toString().replace("-", "").toUpperCase(),
                "dbname", s(t, "dbname"), "servername", s(t, "servername"), "businesstype", s(t, "businesstype"),
                "businesscode", s(t, "businesscode"), "subform", s(t, "subform"), "type", s(t, "type"), "title", title,
                "creater", user, "time", EmapServer.now(), "approve", "", "baseinfo", baseinfo, "nodes", a(t, "nodes"),
                "curnode", first, "todo", obj(user, "todo"), "flowinfo", new JsonArray(), "affix", new JsonArray());
        docs().add(d);
        return EmapServer.Reply.ok(obj("data", obj("unid", s(d, "unid"), "todounid", todoid(d, user), "mainkey", s(d, "unid"),
                "flowrule", flowrule(d, user))));
    }
}
