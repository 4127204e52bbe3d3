/*
 * Holds the settings for one html formatting call: the html source, the image getter that supplies
 * the pictures of img tags, and whether trailing white space is removed. Each setter returns the
 * same builder, so the settings chain in one expression before the builder is handed on.
 */
package rugby.flyer.cocole.lief.views.htmltextview;

import android.text.Html;

/** What {@link HtmlFormatter#formatHtml(HtmlFormatterBuilder)} turns into styled text. */
public class HtmlFormatterBuilder {

    private String html;
    private Html.ImageGetter imageGetter;
    /**
     * Starts as true, so callers that never set it get trailing white space removed.
     */
    private boolean removeTrailingWhiteSpace = true;

    public String getHtml() {
        return html;
    }

    public HtmlFormatterBuilder setHtml(String html) {
        this.html = html;
        return this;
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    /** Supplies the pictures of the html's img tags. */
    public HtmlFormatterBuilder setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        return this;
    }

    public boolean isRemoveTrailingWhiteSpace() {
        return removeTrailingWhiteSpace;
    }

    public HtmlFormatterBuilder setRemoveTrailingWhiteSpace(boolean remove) {
        this.removeTrailingWhiteSpace = remove;
        return this;
    }
}
