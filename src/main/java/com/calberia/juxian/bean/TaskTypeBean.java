/*
 * A task type's code and label plus a checked flag. Unlike the JSON beans, every field has a
 * setter, so it is filled and toggled in code.
 */
package com.calberia.juxian.bean;

/**
 * 任务类型
 */
public class TaskTypeBean {
    private int code;
    private String type;
    private boolean checked;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
