package com.zaldatia.kkl.model;

import java.io.Serializable;

/**
 * One push message as kept in the "miMessage" list in SharedPreferences. time is epoch ms.
 */
public class MiMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
