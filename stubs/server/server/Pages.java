/*
 * Part of the stand-in for the company server, written for this project: its plain web pages (the app's
 * home, client and work-order tabs, the customer pages).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Pages {

    static String page(String path, Map<String, String> p, StubServer s) {
        String title;
        String body = "";
        switch (path) {
            case "/mobile/index.html": title = "首页"; body = "<p>" + s.data.getAsJsonObject("company").get("compName").getAsString() + "</p>"; break;
            case "/mobile/client.html": title = "客户"; body = "<p>共 " + s.list("customers").size() + " 个客户</p>"; break;
            case "/mobile/workorder.html": title = "工单"; body = "<p>共 " + s.list("workOrders").size() + " 张工单</p>"; break;
            case "/ai/customer/infomobile.html":
            case "/ai/customer/custinfo.html": {
                JsonObject c = customer(s, p.get("id"), p.get("phone"));
                title = "客户详情";
                body = c == null ? "<p>没有这个客户</p>" : "<p>" + c.get("custName").getAsString() + " " + c.get("custCorpName").getAsString() + "</p>";
                break;
            }
            default: title = path.substring(path.lastIndexOf('/') + 1);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "<button onclick=\"AndroidAction.exec(JSON.stringify({action:'close'}))\">关闭</button></body></html>";
    }

    private static JsonObject customer(StubServer s, String id, String phone) {
        for (JsonElement e : s.list("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("custId").getAsString().equals(id)) {
                return c;
            }
            for (JsonElement ph : c.getAsJsonArray("phones")) {
                if (ph.getAsJsonObject().get("cpPhone").getAsString().equals(phone)) {
                    return c;
                }
            }
        }
        return null;
    }
}
