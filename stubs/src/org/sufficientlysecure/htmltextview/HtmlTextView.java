// Small replacement for html-textview's org.sufficientlysecure.htmltextview.HtmlTextView (the library
// is served by no registry here): a TextView that shows HTML with clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    private boolean removeFromHtmlSpace = true;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the trailing blank lines Html.fromHtml leaves after the last block are dropped. */
    public void setRemoveFromHtmlSpace(boolean removeFromHtmlSpace) {
        this.removeFromHtmlSpace = removeFromHtmlSpace;
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler: unlike the library, lists and code blocks get only Html's default
        // handling.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        if (removeFromHtmlSpace) {
            int end = text.length();
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
                end--;
            text.delete(end, text.length());
        }
        setText(text);
        // Links (URLSpan) open an ACTION_VIEW intent for their URL when clicked.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
