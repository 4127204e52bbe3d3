// Stand-in for the in-house video player module (com.example.qiwan.video_player.jzvd), which no registry
// serves: only the members this SDK uses. Decoding is out of scope: this is a plain stand-in.
package com.example.qiwan.video_player.jzvd;

/** What a Jzvd plays: one URL (or file path) and whether to loop it. */
public class JZDataSource {
    public String url;
    public String title = "";
    /** When true the player restarts the clip on completion instead of stopping. */
    public boolean looping = false;

    public JZDataSource(String url) {
        this.url = url;
    }

    public JZDataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getCurrentUrl() {
        return url;
    }
}
