/*
 * Part of the stand-in for the company server, written for this project. Work orders: types with fields
 * and steps (woStepId is the current step's wosIndex, from 0), saving, submitting to the next step's
 * handler, returning, undoing a step, ending, attachments, and the lists by state (proc 1 waiting for
 * the user, 3 handled by the user, 2 ended).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static server.Calls.num;
import static server.Calls.str;
import static server.Calls.with;
import static server.StubServer.error;
import static server.StubServer.ok;
import static server.StubServer.rows;

class WorkOrders {

    private final StubServer s;

    private WorkOrders(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        WorkOrders w = new WorkOrders(s);
        s.call("/workordermanager/GetWorkOrderType.json", false, (p, u, ex) -> w.types());
        s.call("getColumnList", false, (p, u, ex) -> {
            JsonObject t = w.type(p.getOrDefault("tablename", "").replace("voip_workorder_", ""));
            return t == null ? StubServer.error(1, "没有这个工单类型") : rows(t.getAsJsonArray("fields"));
        });
        s.call("getWorkOrderFieldCode", false, (p, u, ex) -> w.fieldCodes(p.get("wotId")));
        s.call("getWorkOrderList", false, (p, u, ex) -> p.containsKey("woId") ? w.one(p.get("woId")) : w.list(p, u));
        s.call("/workordermanager/UpdateWorkOrder.json", false, (p, u, ex) -> w.update(p, u));
        s.call("/workordermanager/getdeptpersontree.json", false, (p, u, ex) -> w.handlers(p));
        s.call("/workordermanager/endworkorder.json", false, (p, u, ex) -> w.change(p, o -> o.addProperty("ended", true)));
        s.call("/workordermanager/back_step.json", false, (p, u, ex) -> w.stepBack(p, null));
        s.call("/workordermanager/returnworkorder.json", false, (p, u, ex) -> w.stepBack(p, p.getOrDefault("returnMemo", "")));
        s.call("/manage/workorderattachment/upload.json", false, (p, u, ex) -> w.attach(p, u));
    }

    private JsonObject type(String wotId) {
        for (JsonElement e : s.list("workOrderTypes")) {
            if (str(e.getAsJsonObject(), "wotId").equals(wotId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject order(String woId) {
        for (JsonElement e : s.list("workOrders")) {
            if (str(e.getAsJsonObject(), "woId").equals(woId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject types() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.list("workOrderTypes")) {
            JsonObject row = new JsonObject();
            row.add("wotId", e.getAsJsonObject().get("wotId"));
            row.add("wotName", e.getAsJsonObject().get("wotName"));
            rows.add(row);
        }
        return rows(rows);
    }

    /** One row per step and field, and the code lists under "<field>_<wotId>". */
    private JsonObject fieldCodes(String wotId) {
        JsonObject t = type(wotId);
        if (t == null) {
            return error(1, "没有这个工单类型");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("steps")) {
            JsonObject step = e.getAsJsonObject();
            for (JsonElement f : step.getAsJsonArray("fields")) {
                JsonObject row = new JsonObject();
                row.add("wosid", step.get("wosid"));
                row.add("wos_wotId", t.get("wotId"));
                row.add("wosIndex", step.get("wosIndex"));
                row.add("wosName", step.get("wosName"));
                row.add("wof_fieldName", f);
                row.add("wosPressEnd", step.get("wosPressEnd"));
                rows.add(row);
            }
        }
        JsonArray codes = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("codes")) {
            JsonObject code = e.getAsJsonObject().deepCopy();
            code.addProperty("codeFieldName", str(code, "codeFieldName") + "_" + str(t, "wotId"));
            codes.add(code);
        }
        return with(rows(rows), "rowscode", codes);
    }

    /** The order with its type, customer and handler names. */
    private JsonObject full(JsonObject o) {
        JsonObject row = o.deepCopy();
        JsonObject t = type(str(o, "wo_wotId"));
        row.add("wotName", t.get("wotName"));
        for (JsonElement e : s.list("customers")) {
            if (str(e.getAsJsonObject(), "custId").equals(str(o, "wo_custId"))) {
                row.add("custName", e.getAsJsonObject().get("custName"));
                row.add("custCorpName", e.getAsJsonObject().get("custCorpName"));
            }
        }
        return row;
    }

    private JsonObject one(String woId) {
        JsonObject o = order(woId);
        JsonArray rows = new JsonArray();
        if (o != null) {
            rows.add(full(o));
        }
        return rows(rows);
    }

    private String handler(JsonObject o) {
        int step = o.get("woStepId").getAsInt();
        return step == 0 ? str(o, "woCreate_exteId") : str(o, "woStep" + (step + 1) + "_exteId");
    }

    private JsonObject list(Map<String, String> p, JsonObject user) {
        String me = str(user, "userName");
        int proc = num(p.getOrDefault("proc", "1"), 1);
        String memo = p.getOrDefault("smemo", "");
        JsonArray found = new JsonArray();
        JsonArray all = s.list("workOrders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            boolean ended = o.get("ended").getAsBoolean();
            boolean mine = me.equals(handler(o));
            boolean took = o.getAsJsonArray("handled").contains(new JsonPrimitive(me)) || mine;
            boolean keep = proc == 1 ? !ended && mine : proc == 3 ? !ended && !mine && took : ended && took;
            if (keep && (memo.isEmpty() || str(o, "woQuestion").contains(memo))) {
                found.add(full(o));
            }
        }
        return rows(Calls.page(found, p.get("start"), p.get("limit")));
    }

    /** Saves a new or existing order; with ispost=1 it goes on to the next step's handler. */
    private JsonObject update(Map<String, String> p, JsonObject user) {
        JsonObject o = order(p.getOrDefault("woId", "0"));
        if (o == null) {
            JsonObject t = type(p.getOrDefault("wo_wotId", ""));
            if (t == null) {
                return error(1, "没有这个工单类型");
            }
            o = new JsonObject();
            long id = 1;
            for (JsonElement e : s.list("workOrders")) {
                id = Math.max(id, e.getAsJsonObject().get("woId").getAsLong() + 1);
            }
            o.addProperty("woId", id);
            o.add("wo_wotId", t.get("wotId"));
            o.addProperty("wo_custId", num(p.getOrDefault("wo_custId", "0"), 0));
            o.addProperty("woStepId", 0);
            o.addProperty("woCreate_exteId", num(str(user, "userName"), 0));
            o.addProperty("woCreateTime", System.currentTimeMillis());
            o.addProperty("ended", false);
            o.add("handled", new JsonArray());
            s.list("workOrders").add(o);
        }
        for (JsonElement f : type(str(o, "wo_wotId")).getAsJsonArray("fields")) {
            String name = str(f.getAsJsonObject(), "cfFieldName");
            if (p.containsKey(name)) {
                o.addProperty(name, p.get(name));
            }
        }
        if ("1".equals(p.get("ispost"))) {
            int next = o.get("woStepId").getAsInt() + 1;
            if (next >= type(str(o, "wo_wotId")).getAsJsonArray("steps").size()) {
                return error(2, "已经是最后一步");
            }
            o.getAsJsonArray("handled").add(str(user, "userName"));
            o.addProperty("woStep" + (next + 1) + "_exteId", num(p.getOrDefault("next_exteId", "0"), 0));
            o.addProperty("woStepId", next);
        }
        return with(ok(), "woId", o.get("woId"));
    }

    /** The extensions that may handle step wosIndex (isdept 1 rows are the departments). */
    private JsonObject handlers(Map<String, String> p) {
        JsonObject t = type(p.getOrDefault("wotId", ""));
        int index = num(p.getOrDefault("wosIndex", "0"), 0);
        if (t == null || index >= t.getAsJsonArray("steps").size()) {
            return error(1, "没有下一步");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement h : t.getAsJsonArray("steps").get(index).getAsJsonObject().getAsJsonArray("handlers")) {
            JsonObject u = s.user(h.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("isdept", 0);
            row.addProperty("exteId", num(h.getAsString(), 0));
            row.add("exteName", u.get("compLinkMan"));
            for (JsonElement d : s.list("depts")) {
                if (str(d.getAsJsonObject(), "id").equals(str(u, "deptId"))) {
                    row.add("deptName", d.getAsJsonObject().get("name"));
                }
            }
            rows.add(row);
        }
        return rows(rows);
    }

    private JsonObject change(Map<String, String> p, java.util.function.Consumer<JsonObject> how) {
        JsonObject o = order(p.getOrDefault("woId", ""));
        if (o == null) {
            return error(1, "工单不存在");
        }
        how.accept(o);
        return ok();
    }

    /** Back one step (undo, or return with a reason). */
    private JsonObject stepBack(Map<String, String> p, String memo) {
        JsonObject o = order(p.getOrDefault("woId", ""));
        if (o == null || o.get("woStepId").getAsInt() == 0) {
            return error(1, o == null ? "工单不存在" : "已经是第一步");
        }
        o.addProperty("woStepId", o.get("woStepId").getAsInt() - 1);
        if (memo != null) {
            o.addProperty("returnMemo", memo);
        }
        return ok();
    }

    private JsonObject attach(Map<String, String> p, JsonObject user) {
        JsonObject o = order(p.getOrDefault("woId", ""));
        if (o == null || !p.containsKey("file")) {
            return error(1, o == null ? "工单不存在" : "没有文件");
        }
        if (!o.has("attachments")) {
            o.add("attachments", new JsonArray());
        }
        JsonObject a = new JsonObject();
        a.addProperty("file", p.get("file"));
        a.addProperty("name", p.getOrDefault("name", ""));
        a.add("userName", user.get("userName"));
        o.getAsJsonArray("attachments").add(a);
        return ok();
    }
}
