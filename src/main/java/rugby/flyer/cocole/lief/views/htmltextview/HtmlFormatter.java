package rugby.flyer.cocole.lief.views.htmltextview;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/** Turns html into styled text for a TextView. */
public final class HtmlFormatter {

    private HtmlFormatter() {
    }

    /**
     * The html as styled text, pictures from the builder's image getter; trailing blank lines are
     * dropped unless the builder says otherwise. Null html gives empty text.
     */
    public static Spanned formatHtml(HtmlFormatterBuilder builder) {
        String html = builder == null || builder.getHtml() == null ? "" : builder.getHtml();
        Html.ImageGetter getter = builder == null ? null : builder.getImageGetter();
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, getter, null);
        if (builder != null && !builder.isRemoveTrailingWhiteSpace()) {
            return spanned;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (end < text.length()) {
            text.delete(end, text.length());
        }
        return text;
    }
}
