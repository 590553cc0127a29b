/*
 * Builds and immediately shows a PopupMenu anchored to a view, with one item per string, and
 * reports the clicked position to the callback.
 */
package com.dalromex.phone.util.dialog;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.dalromex.phone.util.InterfaceDialog;

/** 在 anchor 处弹出菜单,点击回调菜单项的序号 */
public class DialogPopupMemu {

	public DialogPopupMemu(Context context, View anchor, final InterfaceDialog cb, String[] items) {
		PopupMenu menu = new PopupMenu(context, anchor);
		for (int i = 0; i < items.length; i++) {
			// Each item's id and order are its array index, so the id read back on click is its
			// position in items.
			menu.getMenu().add(0, i, i, items[i]);
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Sends the index as a string with no extra object; returning true marks the click
				// as handled.
				cb.CallDialog(String.valueOf(item.getItemId()), null);
				return true;
			}
		});
		menu.show();
	}
}
