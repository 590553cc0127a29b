/*
 * Reads an id and a name from JSON once and exposes them read-only; absent keys give 0 and an
 * empty string.
 */
package com.dalromex.phone.info.workInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class WorkTypeInfo implements Serializable {

    private long wotId;
    private String wotName;

    public WorkTypeInfo(JSONObject obj){
        wotId = obj.optLong("wotId");
        wotName = obj.optString("wotName");
    }

    public long getWotId() {
        return wotId;
    }

    public String getWotName() {
        return wotName;
    }
}
