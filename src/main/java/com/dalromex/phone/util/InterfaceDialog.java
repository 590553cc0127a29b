/*
 * Callback a dialog invokes with its result text and an object.
 */
package com.dalromex.phone.util;

public interface InterfaceDialog {
	public void CallDialog(String res, Object obj);
}
