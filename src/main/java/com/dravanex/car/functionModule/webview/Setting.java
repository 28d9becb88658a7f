/*
 * Holds two process-wide strings that start empty. Builder writes straight into the static fields,
 * so nothing is built, each setter takes effect at once for the whole process, and the last call
 * wins.
 */
package com.dravanex.car.functionModule.webview;

public class Setting {

    static String appNameInWebView = "";
    static String jsMethodNameOfInject = "";

    private Setting() {//私有构造函数；防止通过new方式实例化对象
    }

    public static class Builder {
        /**
         * 设置 当前app 在web 端的标识 即：打开web时，web端的user Agent
         */
        public Builder setAppNameInWebView(String appNameInWebView) {
            Setting.appNameInWebView = appNameInWebView;
            return this;
        }

        /**
         * 设置 当前webview，js 注入时所使用的变量名
         */
        public Builder setJsMethodNameOfInject(String jsMethodNameOfInject) {
            Setting.jsMethodNameOfInject = jsMethodNameOfInject;
            return this;
        }
    }

}
