/*
 * Holds one phone number with a row id and a data type that defaults to 0. It is built either from
 * a bare number or from a database cursor row.
 */
package com.dalromex.phoneSdk.vo;

import android.database.Cursor;

public class CallPhoneDataVo {

  private long id;
  private String phone ;
  private int  dataType = 0;

  public long getId() {
    return id;
  }

  public String getPhone() {
    return phone;
  }

  public int getDataType()
  {
    return dataType;
  }

  public void setDataType( int val )
  {
    dataType = val;
  }

  public void setPhone(String val) {
    this.phone = val;
  }

  public void setId(long id) {
    this.id = id;
  }

  public CallPhoneDataVo(String phone) {
    this.phone = phone;
  }

  public CallPhoneDataVo(Cursor cur) {
    // Columns are looked up by name, so the cursor must include id, phone and dataType columns.
    id = cur.getLong(cur.getColumnIndex("id"));
    phone = cur.getString(cur.getColumnIndex("phone"));
    dataType = cur.getInt(cur.getColumnIndex("dataType"));
  }
}
