/*
 * Abstract contract for an entity that exposes a numeric id and a display name.
 */
package com.dalromex.phone.util.dialog;

/**
 * 基本的数据接口，描述一个实体内容
 */
public abstract class baseDialogInfo  {

    public abstract long getId();

    public abstract String getName();
}
