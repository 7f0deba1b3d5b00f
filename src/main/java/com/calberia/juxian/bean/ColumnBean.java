/*
 * A column's numeric code and name. ManagerLiveFragment fills them from the JSON id and name and
 * passes them on as extras.
 */
package com.calberia.juxian.bean;

/**
 * 栏目
 */
public class ColumnBean {
    private int columnCode;
    private String columnName;

    public int getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(int columnCode) {
        this.columnCode = columnCode;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
