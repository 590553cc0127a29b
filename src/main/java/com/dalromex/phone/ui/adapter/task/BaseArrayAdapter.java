package com.dalromex.phone.ui.adapter.task;

/** WorkOrderManager 声明了这个适配器字段,但没有使用它 */
public class BaseArrayAdapter {
}
