package com.dravanex.car.model;

import java.io.Serializable;

/**
 * 应用设置
 */
public class AppBaseSetting implements Serializable {
    private int id;               // ID
    private String modelName;     // 属性名
    private String modelValue;   // 属性值
    private String umengEvent;   // 友盟统计事件

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    /**
     * True when modelName is a suffix of "entryUrl"; the argument order makes the literal the
     * string being tested, so a null modelName throws.
     */
    public boolean isEntryUrlSetting() {
        return "entryUrl".endsWith(modelName);
    }

    @Override
    public String toString() {
        return "AppBaseSetting [id=" + id + ", modelName=" + modelName
                + ", modelValue=" + modelValue + ", umengEvent=" + umengEvent
                + "]";
    }
}
