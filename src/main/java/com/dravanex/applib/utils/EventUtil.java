/*
 * Thin wrappers over the default EventBus. Each event is posted with its getTagStr() value as the
 * tag, so subscribers receive it by type and tag. Only subscribers registered with isSticky set
 * receive sticky events posted before they registered.
 */
package com.dravanex.applib.utils;

import com.dravanex.applib.bean.MyEvent;

import org.simple.eventbus.EventBus;

/**
 * 自定义简单事件管理
 */
public class EventUtil {
    /**
     * 注册事件监听
     */
    public static void registerEventManager(Object subscriber, boolean isSticky) {
        if (isSticky) {
            EventBus.getDefault().registerSticky(subscriber);
        } else {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消注册事件监听
     */
    public static void unRegisterEventManager(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * 发送事件
     */
    public static void sendEvent(MyEvent myEvent, boolean isSticky) {
        if (isSticky) {
            EventBus.getDefault().postSticky(myEvent, myEvent.getTagStr());
        } else {
            EventBus.getDefault().post(myEvent, myEvent.getTagStr());
        }
    }

    /**
     * 移除粘性事件
     */
    public static void removeEvent(MyEvent myEvent) {
        // Removes the sticky event stored for this class and tag, whichever instance was posted.
        EventBus.getDefault().removeStickyEvent(myEvent.getClass(), myEvent.getTagStr());
    }
}
