/*
 * Serializable holder for one application setting, kept as a name/value string pair plus the name
 * of an analytics event to report for it. isEntryUrlSetting matches only the exact, case-sensitive
 * name entryUrl. Every field starts null except id, which starts at 0.
 */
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
     * True when modelName is "entryUrl"; a null modelName gives false.
     */
    public boolean isEntryUrlSetting() {
        return "entryUrl".equals(modelName);
    }

    @Override
    public String toString() {
        // Renders every field including id, so a default-built instance prints id=0 and null for
        // each string.
        return "AppBaseSetting [id=" + id + ", modelName=" + modelName
                + ", modelValue=" + modelValue + ", umengEvent=" + umengEvent
                + "]";
    }
}
