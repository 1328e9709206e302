package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Every append returns this builder, so calls can be chained.
 */
public class SpannableBuilder extends SpannableStringBuilder {

    private SpannableBuilder() {
        super();
    }

    public static SpannableBuilder create() {
        return new SpannableBuilder();
    }

    /**
     * Appends text and places a span over the appended part
     *
     * @param what Text to append, ignored when empty
     * @param span Span to place over <code>what</code>. Pass 'null' to append without a span
     * @return this builder
     */
    public SpannableBuilder appendWithSpan(CharSequence what, Object span) {
        // Whitespace-only text and the text "null" are also skipped, by the rules of
        // StringUtils.isEmpty.
        if (!StringUtils.isEmpty(what)) {
            append(what);
            if (span != null) {
                int endPosition = length();
                // Counted back from the new end. With length 10 after appending "link" (4 chars),
                // the span covers 6 to 10.
                int startPosition = endPosition - what.length();
                // EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span.
                setSpan(span, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    /**
     * Appends a character, skipping '\0'
     *
     * @param what Character to append
     */
    @Override
    public SpannableBuilder append(char what) {
        if (what != '\0') {
            super.append(what);
        }
        return this;
    }

    /**
     * Appends a CharSequence
     *
     * @param what           Ignored when null
     */
    @Override
    public SpannableBuilder append(CharSequence what) {
        if (what != null) {
            super.append(what);
        }
        return this;
    }


    /**
     * Appends text as a link whose clicks are passed to the given listener
     *
     * @param what           Final value to be displayed
     * @param clickListener  Receives clicks on the link
     */
    public SpannableBuilder appendLink(CharSequence what, final View.OnClickListener clickListener) {
        if (!StringUtils.isEmpty(what)) {
            // Overriding onClick sends clicks to the listener instead of the URLSpan default of
            // opening the text. A null listener throws only when the link is clicked.
            URLSpan span = new URLSpan(what.toString()) {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                }
            };
            return appendWithSpan(what, span);
        }
        return this;
    }
}
