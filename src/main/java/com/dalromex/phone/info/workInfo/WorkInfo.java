/*
 * Groups a column list, a step field list and a code-to-value map under one wotId. The constructor
 * creates all three empty, and the getters hand out the live collections for callers to fill.
 */
package com.dalromex.phone.info.workInfo;

import com.dalromex.phone.info.tableColumnVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkInfo implements Serializable {
    private long wotId;
    private List<tableColumnVo> FieldList;
    private List<StepFieldInfo> workstep_field_List;
    private Map<String,String> step_field_code_List;

    public WorkInfo(){
        FieldList = new ArrayList<tableColumnVo>();
        workstep_field_List = new ArrayList<StepFieldInfo>();
        step_field_code_List = new HashMap<String,String>();
    }

    /**
     * Returns null when aCode has no entry in the map.
     */
    public String getStep_field_codeVaue(String aCode){
        return step_field_code_List.get(aCode);
    }

    public Map<String, String> getStep_field_code_List() {
        return step_field_code_List;
    }

    /**
     * True only once wotId is nonzero and both lists hold at least one entry; the code map is not
     * checked.
     */
    public boolean IsWorkInfoOk(){
        return wotId!=0&&FieldList.size()>0&&workstep_field_List.size()>0;
    }

    public long getWotId() {
        return wotId;
    }

    public void setWotId(long wotId) {
        this.wotId = wotId;
    }

    public List<tableColumnVo> getFieldList() {
        return FieldList;
    }

    public List<StepFieldInfo> getWorkstep_field_List() {
        return workstep_field_List;
    }
}
