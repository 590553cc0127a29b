/*
 * Carries one step field record parsed from JSON. It is Serializable so that a WorkInfo holding a
 * list of these can itself be serialized. Values are read once, in the constructor.
 */
package com.dalromex.phone.info.workInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class StepFieldInfo implements Serializable{
    private long wosid;
    private long wos_wotId;
    private int wosIndex;
    private String wosName;
    private String wof_fieldName;
    /**
     * Has a getter but no setter, so it keeps the value parsed in the constructor.
     */
    private int wosPressEnd;

    public int getWosPressEnd() {
        return wosPressEnd;
    }

    /**
     * Missing keys give 0 for the numeric fields and an empty string for the text fields; the id
     * key is spelled wosid, all lower case.
     */
    public StepFieldInfo(JSONObject json){
        wosid = json.optLong("wosid");
        wos_wotId = json.optLong("wos_wotId");
        wosIndex = json.optInt("wosIndex");
        wosName = json.optString("wosName");
        wof_fieldName = json.optString("wof_fieldName");
        wosPressEnd = json.optInt("wosPressEnd");
    }

    public long getWosid() {
        return wosid;
    }

    public void setWosid(long wosid) {
        this.wosid = wosid;
    }

    public long getWos_wotId() {
        return wos_wotId;
    }

    public void setWos_wotId(long wos_wotId) {
        this.wos_wotId = wos_wotId;
    }

    public int getWosIndex() {
        return wosIndex;
    }

    public void setWosIndex(int wosIndex) {
        this.wosIndex = wosIndex;
    }

    public String getWosName() {
        return wosName;
    }

    public void setWosName(String wosName) {
        this.wosName = wosName;
    }

    public String getWof_fieldName() {
        return wof_fieldName;
    }

    public void setWof_fieldName(String wof_fieldName) {
        this.wof_fieldName = wof_fieldName;
    }
}
