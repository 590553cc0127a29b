/*
 * Parses an id and a display name from JSON.
 */
package com.dalromex.phone.info.workInfo;

import org.json.JSONObject;

public class WorkUserInfo {
    private long exteId;
    private String exteName;

    public WorkUserInfo(JSONObject obj){
        this.exteId = obj.optLong("exteId");
        // Puts the department in parentheses before the name: deptName "A" and exteName "B" give
        // "(A)B", and missing keys give "()".
        this.exteName = "("+obj.optString("deptName")+")"+obj.optString("exteName");
    }

    public long getExteId() {
        return exteId;
    }

    public void setExteId(long exteId) {
        this.exteId = exteId;
    }

    public String getExteName() {
        return exteName;
    }

    public void setExteName(String exteName) {
        this.exteName = exteName;
    }
}
