/*
 * Models one dynamic form field built from a JSON field definition: its title, current content,
 * the View that shows it, and its selectable PlanBo options looked up by field name in MYSP. The
 * change flag records whether the content was edited. setContent2 raises it when a new value
 * differs, setContent1 and setChange() clear it, and checkChange also compares the text of a bound
 * EditText with content. The option list backs single-select lookups by index and by value, as
 * well as comma-split arrays.
 */
package com.dalromex.phone.model.bo;

import android.view.View;
import android.widget.EditText;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.util.baseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicBo implements Serializable {
	private View view;
	private String fieldName = "";
	private String title = "";
	private String content = "";
	private List<PlanBo> list = new ArrayList<PlanBo>();
	private boolean change = false;
	private int cfIsFormShow;
	private int cfFormShowIndex;
	private int type;

	public DynamicBo() {
	}

	public DynamicBo(JSONObject js) {
		cfIsFormShow = js.optInt("cfIsFormShow");
		cfFormShowIndex = js.optInt("cfFormShowIndex");
		fieldName = js.optString("cfFieldName");
		title = js.optString("cfChineseName");
		type = js.optInt("cfFormFieldType");
		// Options are copied from MYSP's list for cfFieldName. If there are none, the list stays
		// empty.
		List<PlanBo> rsl = MYSP.getInstance().getPlanBolist(fieldName);
		if (rsl != null && rsl.size() > 0) {
			for (PlanBo oo : rsl) {
				list.add(oo);
			}
		}
	}

	public boolean getChange() {
		return change;
	}

	/**
	 * The no-argument form clears the flag, unlike setChange(boolean).
	 */
	public void setChange() {
		change = false;
	}

	public View getView() {
		return view;
	}

	public int getcfFormShowIndex() {
		return cfFormShowIndex;
	}

	public void setcfFormShowIndex(int value) {
		cfFormShowIndex = value;
	}

	public int getcfIsFormShow() {
		return cfIsFormShow;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setChange(boolean value) {
		change = value;
	}

	public void setCfIsFormShow(int value) {
		cfIsFormShow = value;
	}

	public void setContent2(String content) {
		// Once change is true it stays true, even if content returns to its earlier value.
		// Example: with content "a", setContent2("b") sets the flag, and a later setContent2("a")
		// leaves it set.
		if (!change) {
			if (content != null) {
				change = !content.equals(this.getContent());
			} else if (this.content != null) {
				change = !this.content.equals(content);
			}
		}
		this.content = content;
	}

	public boolean checkChange() {
		boolean ret = true;
		// Without the flag, only an EditText view can report a change, and only when its text
		// differs from content. Any other view, or no view, gives false.
		if (!change) {
			if (this.getView() != null && this.getView() instanceof EditText) {
				EditText vv = (EditText) getView();
				// Concatenating with "" turns the Editable into a String.
				String avalue = vv.getText() + "";
				if (avalue.equals(content)) {
					ret = false;
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public void setContent1(String content) {
		this.content = content;
		change = false;
	}

	public List<PlanBo> getList() {
		return list;
	}

	public String getSelectValue(int index) {
		if (index < list.size()) {
			PlanBo rs = list.get(index);
			return rs.getContent();
		}
		return null;
	}

	/**
	 * Joins the option contents with commas and splits them again, so an option that contains a
	 * comma becomes several entries. Example: options "x" and "y,z" give {"x","y","z"}. With no
	 * options the result is a one-element array holding "".
	 */
	public String[] getStringArray() {
		String ar = "";
		for (PlanBo bo : list) {
			if ("".equals(ar)) {
				ar += bo.getContent();
			} else {
				ar = ar + "," + bo.getContent();
			}
		}
		return ar.split(",");
	}

	public int getSelectIndex() {
		// Falls back to 0 when content is empty or matches no option, so the first option then
		// shows as selected.
		int ret = 0;
		if (!baseUtil.isNullString(content)) {
			int n = 0;
			for (PlanBo bo : list) {
				if (content.equals(bo.getContent())) {
					ret = n;
					break;
				}
				n++;
			}
		}
		return ret;
	}

	public String[] getSelectArray() {
		// Example: content "a,b" gives {"a","b"}.
		return content.split(",");
	}

	public void setList(List<PlanBo> list) {
		this.list = list;
	}

	public void setPlanBoList(String fieldName) {
		// Options are appended after any already present, so calling this again adds the same
		// entries a second time.
		List<PlanBo> rsl = MYSP.getInstance().getPlanBolist(this.fieldName);
		if (rsl != null && rsl.size() > 0) {
			if (list == null)
				list = new ArrayList<PlanBo>();
			for (PlanBo oo : rsl) {
				this.list.add(oo);
			}
		}
	}
}
