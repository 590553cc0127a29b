/*
 * Part of the stand-in for the company server, written for this project: its calls, each computed from
 * data.json's data and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static server.StubServer.error;
import static server.StubServer.ok;
import static server.StubServer.rows;

class Calls {

    private final StubServer s;
    /** Registration codes by mId, printed in the log as the SMS would bring them. */
    private final Map<String, String[]> registerCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private Calls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Calls c = new Calls(s);
        s.call("getCodeValues", false, (p, u, ex) -> rows(s.list("codeValues")));
        s.call("getLongWaterLine", false, (p, u, ex) -> ok());
        s.call("sendRegisterCode", true, (p, u, ex) -> c.sendRegisterCode(p));
        s.call("RegisterNewUser", true, (p, u, ex) -> c.registerNewUser(p));
        s.call("/aiapi/getExteMessageType.json", false, (p, u, ex) -> with(ok(), "exteMessageType", u.get("loginType")));
        s.call("/aiapi/setExteMessageType.json", false, (p, u, ex) -> {
            u.addProperty("loginType", Integer.parseInt(p.get("type")));
            return with(ok(), "loginType", u.get("loginType"));
        });
        s.call("CheckBlackPhone", false, (p, u, ex) -> c.contains(s.list("blackList"), p.get("descPhone"))
                ? error(0, "号码 " + p.get("descPhone") + " 在黑名单中,不能呼叫") : error(1, "不在黑名单"));
        s.call("callbackPhone", false, (p, u, ex) -> p.get("descPhone") == null ? error(1, "号码不能为空")
                : with(ok(), "tel_x", new JsonPrimitive(s.data.getAsJsonObject("company").get("callbackLine").getAsString())));
        s.call("upCdrRecord", false, (p, u, ex) -> c.upCdrRecord(p, u));
        s.call("getFieldlist", false, (p, u, ex) -> with(ok(), "filelist", s.data.getAsJsonObject("fields").get(p.get("tableName"))));
        s.call("getCustomersPage", false, (p, u, ex) -> c.customersPage(p));
        s.call("getCustomerById", false, (p, u, ex) -> c.customerById(p));
        s.call("/api/client/customer/save_data.json", false, (p, u, ex) -> c.saveCustomer(p, u));
        s.call("/api/client/customer/get_call_record_data.json", false, (p, u, ex) -> c.customerCalls(p));
        s.call("/api/client/customer/get_cdr_memo_data_new.json", false, (p, u, ex) -> c.memos(p));
        s.call("/manage/customer/insert_phone_data.json", false, (p, u, ex) -> c.insertPhone(p));
        s.call("/manage/customer/get_third_cust_list_data.json", false, (p, u, ex) -> c.thirdCustomers(p));
        s.call("/compgpsmanager/list_data.json", false, (p, u, ex) -> rows(s.data.getAsJsonObject("company").getAsJsonArray("points")));
        s.call("upSignPhone", false, (p, u, ex) -> c.sign(p, u));
        s.call("getPhoneReportMenuList", false, (p, u, ex) -> rows(s.list("reportMenu")));
        s.call("/manage/gridfieldconfig/get_field_list.json", false, (p, u, ex) -> rows(c.filter(s.list("gridFields"),
                f -> f.get("gfcCode").getAsString().equals(p.get("code")))));
        s.call("/calltaskmanager/getcallreportlist.json", false, (p, u, ex) -> c.callReport(p));
        s.call("getExtensionList", false, (p, u, ex) -> c.extensions());
        s.call("getDeptList", false, (p, u, ex) -> rows(s.list("depts")));
        s.call("getCallTask", false, (p, u, ex) -> c.callTasks(p));
        s.call("getCallTaskDetail", false, (p, u, ex) -> c.callTaskDetail(p));
        s.call("updateCallTaskDetail", false, (p, u, ex) -> c.updateCallTaskDetail(p));
        s.call("getHintList", false, (p, u, ex) -> rows(page(c.filter(s.list("hints"),
                h -> h.get("userName").getAsString().equals(u.get("userName").getAsString()) && h.get("status").getAsInt() != 2),
                p.get("start"), p.get("limit"))));
        s.call("setHintStatus", false, (p, u, ex) -> c.setHintStatus(p));
        s.call("getVoipCdrTransfer", false, (p, u, ex) -> rows(page(c.filter(s.list("transfers"),
                t -> t.get("userName").getAsString().equals(u.get("userName").getAsString())), p.get("start"), p.get("limit"))));
        WorkOrders.register(s);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private boolean contains(JsonArray arr, String value) {
        for (JsonElement e : arr) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Rows start..start+limit-1 (start 0-based). */
    static JsonArray page(JsonArray all, String start, String limit) {
        int from = Math.max(0, num(start == null ? "0" : start, 0));
        int n = num(limit == null ? "20" : limit, 20);
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + n); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private long nextId(JsonArray arr, String key) {
        long max = 0;
        for (JsonElement e : arr) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- registration

    private JsonObject sendRegisterCode(Map<String, String> p) {
        String key = s.data.getAsJsonObject("company").get("registerSignKey").getAsString();
        String expected = md5(key + "@" + p.get("timestamp"));
        if (!expected.equals(p.get("sign"))) {
            return error(1, "签名错误");
        }
        if (p.get("phone") == null || s.user(p.get("phone")) != null) {
            return error(2, "手机号已注册");
        }
        String mId = String.valueOf(System.nanoTime());
        String code = String.format("%06d", random.nextInt(1000000));
        registerCodes.put(mId, new String[]{p.get("phone"), code});
        String sms = "[sms] 验证码 " + code + " 发给 " + p.get("phone");
        s.sms.add(sms);
        System.out.println(sms);
        return with(ok(), "mId", new JsonPrimitive(mId));
    }

    private JsonObject registerNewUser(Map<String, String> p) {
        String[] sent = registerCodes.get(p.getOrDefault("mId", ""));
        if (sent == null || !sent[0].equals(p.get("phone")) || !sent[1].equals(p.get("code"))) {
            return error(1, "验证码错误");
        }
        registerCodes.remove(p.get("mId"));
        JsonObject template = s.list("users").get(0).getAsJsonObject();
        JsonObject user = template.deepCopy();
        String pass = String.format("%06d", random.nextInt(1000000));
        user.addProperty("userName", p.get("phone"));
        user.addProperty("userPass", pass);
        user.addProperty("compLinkMan", p.get("userName"));
        user.addProperty("loginType", 2);
        s.list("users").add(user);
        return with(ok(), "pass", new JsonPrimitive(pass));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- customers

    private JsonObject customer(long id) {
        for (JsonElement e : s.list("customers")) {
            if (e.getAsJsonObject().get("custId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer row as the app reads it: its fields, its first phones as cpPhone / cpPhone1. */
    private JsonObject customerRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        row.remove("phones");
        JsonArray phones = c.getAsJsonArray("phones");
        row.addProperty("cpPhone", phones.size() > 0 ? str(phones.get(0).getAsJsonObject(), "cpPhone") : "");
        row.addProperty("cpPhone1", phones.size() > 1 ? str(phones.get(1).getAsJsonObject(), "cpPhone") : "");
        return row;
    }

    private JsonObject customersPage(Map<String, String> p) {
        String where = p.getOrDefault("sqlwhere", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("customers")) {
            JsonObject c = e.getAsJsonObject();
            String text = str(c, "custName") + " " + str(c, "custCorpName") + " " + c.getAsJsonArray("phones");
            if (where.isEmpty() || text.contains(where)) {
                found.add(c);
            }
        }
        String field = p.getOrDefault("orderField", "custStatusTime");
        Comparator<JsonObject> order = Comparator.comparing(c -> str(c, field));
        if (c0(found, field) != null && c0(found, field).getAsJsonPrimitive().isNumber()) {
            order = Comparator.comparingLong(c -> c.get(field).getAsLong());
        }
        found.sort("ASC".equalsIgnoreCase(p.get("orderType")) ? order : order.reversed());
        JsonArray all = new JsonArray();
        found.forEach(all::add);
        JsonArray customers = new JsonArray();
        JsonArray phones = new JsonArray();
        for (JsonElement e : page(all, p.get("start"), p.get("limit"))) {
            JsonObject c = e.getAsJsonObject();
            customers.add(customerRow(c));
            for (JsonElement ph : c.getAsJsonArray("phones")) {
                JsonObject row = ph.getAsJsonObject().deepCopy();
                row.add("cp_custId", c.get("custId"));
                phones.add(row);
            }
        }
        JsonObject reply = with(ok(), "rows_customer", customers);
        reply.add("rows_customerphone", phones);
        reply.addProperty("total", found.size());
        return reply;
    }

    private static JsonElement c0(List<JsonObject> list, String field) {
        return list.isEmpty() ? null : list.get(0).get(field);
    }

    private JsonObject customerById(Map<String, String> p) {
        JsonObject c = customer(num(p.getOrDefault("custId", "0"), 0));
        JsonArray rows = new JsonArray();
        if (c != null) {
            rows.add(customerRow(c));
        }
        return with(ok(), "rows_customer", rows);
    }

    /** Changes the customer's fields named in keys and keeps the memo fields as a follow-up record. */
    private JsonObject saveCustomer(Map<String, String> p, JsonObject user) {
        JsonObject c = customer(num(p.getOrDefault("custId", "0"), 0));
        if (c == null) {
            return error(1, "客户不存在");
        }
        JsonObject memo = new JsonObject();
        for (String key : p.getOrDefault("keys", "").split(",")) {
            if (key.isEmpty() || !p.containsKey(key)) {
                continue;
            }
            if (isField("voip_customer", key)) {
                c.addProperty(key, p.get(key));
            } else {
                memo.addProperty(key, p.get(key));
            }
        }
        c.addProperty("custStatusTime", System.currentTimeMillis());
        if (memo.size() > 0) {
            memo.addProperty("cmmId", nextId(s.list("memos"), "cmmId"));
            memo.add("custId", c.get("custId"));
            memo.addProperty("phone", p.getOrDefault("cpPhone", customerRow(c).get("cpPhone").getAsString()));
            memo.add("exteName", user.get("compLinkMan"));
            memo.addProperty("cmmTime", now());
            s.list("memos").add(memo);
        }
        return with(ok(), "id", c.get("custId"));
    }

    private boolean isField(String table, String name) {
        for (JsonElement f : s.data.getAsJsonObject("fields").getAsJsonArray(table)) {
            if (f.getAsJsonObject().get("cfFieldName").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject insertPhone(Map<String, String> p) {
        JsonObject c = customer(num(p.getOrDefault("o.customerId", "0"), 0));
        String phone = p.getOrDefault("o.phone", "").trim();
        if (c == null) {
            return error(1, "客户不存在");
        }
        if (phone.isEmpty()) {
            return error(2, "电话号码不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("cpPhone", phone);
        row.addProperty("cpType", p.getOrDefault("o.type", "其它"));
        row.addProperty("cpLinkMan", p.getOrDefault("o.linkMan", ""));
        c.getAsJsonArray("phones").add(row);
        return ok();
    }

    /** Follow-up records of a phone (or the one record cmmid), newest first, paged by page (from 1) and rows. */
    private JsonObject memos(Map<String, String> p) {
        JsonArray found = filter(s.list("memos"), m -> p.containsKey("cmmid")
                ? str(m, "cmmId").equals(p.get("cmmid")) : str(m, "phone").equals(p.get("phone")));
        JsonArray newest = new JsonArray();
        for (int i = found.size() - 1; i >= 0; i--) {
            newest.add(found.get(i));
        }
        int rows = num(p.getOrDefault("rows", "10"), 10);
        int page = Math.max(1, num(p.getOrDefault("page", "1"), 1));
        return rows(page(newest, String.valueOf((page - 1) * rows), String.valueOf(rows)));
    }

    private JsonObject thirdCustomers(Map<String, String> p) {
        List<String> phones = java.util.Arrays.asList(p.getOrDefault("phones", "").split(","));
        JsonArray found = filter(s.list("thirdCustomers"), t -> phones.contains(str(t, "tdcut_phone")));
        return found.size() == 0 ? error(1, "没有第三方客户") : rows(found);
    }

    // ---------------------------------------------------------------- calls

    /** Stores a call record the app uploads; its recording is on the FTP server by then. */
    private JsonObject upCdrRecord(Map<String, String> p, JsonObject user) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Long.parseLong(p.get("id")));
        r.add("userName", user.get("userName"));
        r.add("exteName", user.get("compLinkMan"));
        r.addProperty("phoneNum", p.getOrDefault("phoneNum", ""));
        r.addProperty("peer", num(p.getOrDefault("peer", "1"), 1));
        r.addProperty("startTime", Long.parseLong(p.get("startTime")));
        r.addProperty("endTime", Long.parseLong(p.get("endTime")));
        r.addProperty("recordFile", p.getOrDefault("recordFile", ""));
        JsonArray records = s.list("callRecords");
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAsJsonObject().get("id").getAsLong() == r.get("id").getAsLong()
                    && str(records.get(i).getAsJsonObject(), "userName").equals(str(r, "userName"))) {
                records.remove(i);
            }
        }
        records.add(r);
        return ok();
    }

    private static int talk(JsonObject r) {
        return (int) ((r.get("endTime").getAsLong() - r.get("startTime").getAsLong()) / 1000);
    }

    private String customerName(String phone) {
        for (JsonElement e : s.list("customers")) {
            for (JsonElement ph : e.getAsJsonObject().getAsJsonArray("phones")) {
                if (str(ph.getAsJsonObject(), "cpPhone").equals(phone)) {
                    return str(e.getAsJsonObject(), "custName");
                }
            }
        }
        return "";
    }

    /** A customer's calls (start from 1, limit), newest first. */
    private JsonObject customerCalls(Map<String, String> p) {
        JsonArray found = filter(s.list("callRecords"), r -> str(r, "phoneNum").equals(p.get("phone")));
        JsonArray rows = new JsonArray();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = found.size() - 1; i >= 0; i--) {
            JsonObject r = found.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            int t = talk(r);
            row.addProperty("calledName", customerName(str(r, "phoneNum")));
            row.add("phoneNum", r.get("phoneNum"));
            row.addProperty("talkTime", t);
            row.addProperty("talkTime_", t / 60 + "分" + t % 60 + "秒");
            row.add("recordFile", r.get("recordFile"));
            row.addProperty("peer_", r.get("peer").getAsInt() == 2 ? "呼入" : "呼出");
            row.add("callinName", r.get("exteName"));
            row.addProperty("startTime_", fmt.format(new Date(r.get("startTime").getAsLong())));
            rows.add(row);
        }
        JsonArray paged = page(rows, String.valueOf(num(p.getOrDefault("start", "1"), 1) - 1), p.get("limit"));
        return paged.size() == 0 ? with(error(0, "没有通话记录"), "rows", paged) : rows(paged);
    }

    /** The user's calls between sstartTime and sendTime, by number and minimum talk time, paged by page (from 1) and rows. */
    private JsonObject callReport(Map<String, String> p) {
        long from = time(p.get("sstartTime"), 0);
        long to = time(p.get("sendTime"), Long.MAX_VALUE);
        int minTalk = num(p.getOrDefault("sctdTimes", "0"), 0);
        String phone = p.getOrDefault("sphoneNum", "");
        JsonArray found = filter(s.list("callRecords"), r -> str(r, "userName").equals(p.get("scdrExtension"))
                && r.get("startTime").getAsLong() >= from && r.get("startTime").getAsLong() <= to
                && talk(r) >= minTalk && str(r, "phoneNum").contains(phone));
        JsonArray rows = new JsonArray();
        for (int i = found.size() - 1; i >= 0; i--) {
            JsonObject r = found.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            boolean in = r.get("peer").getAsInt() == 2;
            row.addProperty("cdrPeer", in ? 2 : 1);
            row.add(in ? "cdrCallinPhone" : "cdrPhoneNum", r.get("phoneNum"));
            row.addProperty(in ? "cdrCallinName" : "cdrCalledName", customerName(str(r, "phoneNum")));
            row.addProperty("cdrTalktime", talk(r));
            row.add("exteName", r.get("exteName"));
            row.add("cdrStartTime", r.get("startTime"));
            row.add("cdrRecordFile", r.get("recordFile"));
            rows.add(row);
        }
        int n = num(p.getOrDefault("rows", "10"), 10);
        int page = Math.max(1, num(p.getOrDefault("page", "1"), 1));
        return rows(page(rows, String.valueOf((page - 1) * n), String.valueOf(n)));
    }

    private static long time(String text, long dflt) {
        if (text == null || text.trim().isEmpty()) {
            return dflt;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(text.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        return dflt;
    }

    private JsonObject extensions() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.list("users")) {
            JsonObject row = new JsonObject();
            row.add("id", e.getAsJsonObject().get("userName"));
            row.addProperty("name", str(e.getAsJsonObject(), "compLinkMan") + "(" + str(e.getAsJsonObject(), "userName") + ")");
            rows.add(row);
        }
        return rows(rows);
    }

    // ---------------------------------------------------------------- call tasks

    private JsonObject task(String ctkId) {
        for (JsonElement e : s.list("callTasks")) {
            if (str(e.getAsJsonObject(), "ctkId").equals(ctkId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Tasks (or the one ctkId) with their counts: numbers in all, handed out so far. */
    private JsonObject callTasks(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("callTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (p.containsKey("ctkId") && !str(t, "ctkId").equals(p.get("ctkId"))) {
                continue;
            }
            JsonObject row = t.deepCopy();
            row.remove("numbers");
            int sent = 0;
            for (JsonElement n : t.getAsJsonArray("numbers")) {
                sent += n.getAsJsonObject().has("handedOut") ? 1 : 0;
            }
            row.addProperty("ctkNum", t.getAsJsonArray("numbers").size());
            row.addProperty("ctkSendNum", sent);
            row.addProperty("ctkTransferNum", 0);
            out.add(row);
        }
        return rows(page(out, p.get("start"), p.get("limit")));
    }

    /** The task's numbers not handed out yet (isUpdate=1 hands them out at once). */
    private JsonObject callTaskDetail(Map<String, String> p) {
        JsonObject t = task(p.get("ctkId"));
        if (t == null) {
            return error(1, "任务不存在");
        }
        JsonArray rows = filter(t.getAsJsonArray("numbers"), n -> !n.has("handedOut"));
        if ("1".equals(p.get("isUpdate"))) {
            rows.forEach(n -> n.getAsJsonObject().addProperty("handedOut", true));
        }
        return with(ok(), "rows", rows);
    }

    private JsonObject updateCallTaskDetail(Map<String, String> p) {
        List<String> ids = java.util.Arrays.asList(p.getOrDefault("ctdIds", "").split(","));
        for (JsonElement e : s.list("callTasks")) {
            for (JsonElement n : e.getAsJsonObject().getAsJsonArray("numbers")) {
                if (ids.contains(str(n.getAsJsonObject(), "ctdId"))) {
                    n.getAsJsonObject().addProperty("handedOut", true);
                }
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- sign-in, reminders

    /** A sign-in needs a position; with a photo it keeps the photo's file. */
    private JsonObject sign(Map<String, String> p, JsonObject user) {
        if (coordinate(p.get("lat")) == 0 || coordinate(p.get("lon")) == 0) {
            return error(1, "没有位置,不能签到");
        }
        JsonObject sign = new JsonObject();
        for (String k : new String[]{"lat", "lon", "addr", "status", "compName", "memo", "file"}) {
            if (p.containsKey(k)) {
                sign.addProperty(k, p.get(k));
            }
        }
        sign.add("userName", user.get("userName"));
        sign.addProperty("time", now());
        if (!s.data.has("signs")) {
            s.data.add("signs", new JsonArray());
        }
        s.list("signs").add(sign);
        return ok();
    }

    private static double coordinate(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject setHintStatus(Map<String, String> p) {
        for (JsonElement e : s.list("hints")) {
            if (str(e.getAsJsonObject(), "id").equals(p.get("id"))) {
                e.getAsJsonObject().addProperty("status", num(p.getOrDefault("status", "2"), 2));
                return ok();
            }
        }
        return error(1, "提醒不存在");
    }
}
