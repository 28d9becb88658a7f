/*
 * Carries a tag string, a message object and a callback object as one event value. tagStr starts
 * as an empty string rather than null, and each setter returns the same instance so that calls can
 * be chained, as in new MyEvent("x").setMsgObj(o).
 */
package com.dravanex.applib.bean;

/**
 * 用于EventBus的传递信息
 * 
 */
public class MyEvent {

    /**
     * 扩张tag
     */
    private String tagStr = "";

    /**
     * 附加信息
     */
    private Object msgObj;

    /**
     * 回调的对象
     */
    private Object callbackObj;

    public MyEvent() {

    }

    public MyEvent(String tagStr) {
        this.tagStr = tagStr;
    }

    public String getTagStr() {
        return tagStr;
    }

    public MyEvent setTagStr(String tagStr) {
        this.tagStr = tagStr;
        return this;
    }

    public Object getMsgObj() {
        return msgObj;
    }

    public MyEvent setMsgObj(Object msgObj) {
        this.msgObj = msgObj;
        return this;
    }

    public Object getCallbackObj() {
        return callbackObj;
    }

    public MyEvent setCallbackObj(Object callbackObj) {
        this.callbackObj = callbackObj;
        return this;
    }

    @Override
    public String toString() {
        // Fields are joined with their own toString, so a null message or callback prints as
        // "null".
        return "MyEvent [tagStr=" + tagStr + ", msgObj=" + msgObj + ", callbackObj=" + callbackObj + "]";
    }

}
