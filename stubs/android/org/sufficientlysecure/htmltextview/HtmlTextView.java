// Stand-in for html-textview's org.sufficientlysecure.htmltextview.HtmlTextView (not served by
// Maven Central): a TextView that shows HTML through android.text.Html.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    /** imageGetter supplies the drawables of img tags; null shows none. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler, unlike html-textview, whose own one renders lists, code and tables.
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
