/*
 * Declares a public and an internal setter for a view's empty view.
 */
package com.dalromex.phone.common.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
