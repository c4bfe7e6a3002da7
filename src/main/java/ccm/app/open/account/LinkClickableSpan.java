/*
 * Abstract clickable span that draws its text in the colour parsed from linkColor, without
 * underline; subclasses supply onClick.
 */
package ccm.app.open.account;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkClickableSpan extends ClickableSpan {

    public String linkColor = "#0099EE";


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor(linkColor));
        ds.setUnderlineText(false);
    }

}
