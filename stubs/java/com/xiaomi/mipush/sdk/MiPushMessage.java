// Stand-in for the Xiaomi push SDK (MiPush), which is not served here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A message pushed to the app.
 */
public class MiPushMessage implements Serializable {

    private String title;
    private String content;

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
}
