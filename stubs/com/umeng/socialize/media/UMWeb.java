/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a remote service not rebuilt here:
 * a web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title = "";
    private String description = "";
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "url=" + url + " title=" + title + " content=" + description + " icon=" + thumb;
    }
}
