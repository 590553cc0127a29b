/*
 * Holds one grid column's settings read from a JSON object and exposes each value through a getter
 * and setter pair. JSON is read only in the constructor. After that, the setters change only the
 * copy in memory, and nothing here writes the values back to JSON.
 */
package com.dalromex.phone.info.ReportInfo;

import org.json.JSONObject;

public class GridFiledInfo {

    private long gfcId;
    private long gfcCompanyId;
    private String gfcField;
    private String gfcTitle;
    private String gfcCode;
    private int gfcIndex;
    private int gfcIsShow;
    private int gfcWidth;

    /**
     * Reads each key with the org.json opt accessors, so a missing or unconvertible key never
     * throws. Numbers fall back to 0 and strings to the empty string, so an object without
     * gfcIsShow yields 0 here.
     */
    public GridFiledInfo(JSONObject obj){
        gfcId = obj.optLong("gfcId");
        gfcCompanyId = obj.optLong("gfcCompanyId");
        gfcField = obj.optString("gfcField");
        gfcTitle = obj.optString("gfcTitle");
        gfcCode = obj.optString("gfcCode");
        gfcIndex = obj.optInt("gfcIndex");
        gfcIsShow = obj.optInt("gfcIsShow");
        gfcWidth = obj.optInt("gfcWidth");
    }

    public long getGfcId() {
        return gfcId;
    }

    public void setGfcId(long gfcId) {
        this.gfcId = gfcId;
    }

    public long getGfcCompanyId() {
        return gfcCompanyId;
    }

    public void setGfcCompanyId(long gfcCompanyId) {
        this.gfcCompanyId = gfcCompanyId;
    }

    public String getGfcField() {
        return gfcField;
    }

    public void setGfcField(String gfcField) {
        this.gfcField = gfcField;
    }

    public String getGfcTitle() {
        return gfcTitle;
    }

    public void setGfcTitle(String gfcTitle) {
        this.gfcTitle = gfcTitle;
    }

    public String getGfcCode() {
        return gfcCode;
    }

    public void setGfcCode(String gfcCode) {
        this.gfcCode = gfcCode;
    }

    public int getGfcIndex() {
        return gfcIndex;
    }

    public void setGfcIndex(int gfcIndex) {
        this.gfcIndex = gfcIndex;
    }

    public int getGfcIsShow() {
        return gfcIsShow;
    }

    public void setGfcIsShow(int gfcIsShow) {
        this.gfcIsShow = gfcIsShow;
    }

    public int getGfcWidth() {
        return gfcWidth;
    }

    public void setGfcWidth(int gfcWidth) {
        this.gfcWidth = gfcWidth;
    }
}
