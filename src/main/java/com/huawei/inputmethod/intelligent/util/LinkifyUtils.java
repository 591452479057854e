/*
 * Turns numbered marker pairs LINK_BEGIN_n ... LINK_END_n in a SpannableStringBuilder into styled
 * links: each pair is replaced by its inner text, which gets a medium typeface span and, when a
 * listener is given, a clickable span reporting n. The builder is rewritten in place and then set
 * on the TextView.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.R;

/**
 * The class <code>LinkifyUtils</code> to deal link methods.
 */
public class LinkifyUtils {
    private LinkifyUtils() {
    }

    /**
     * The method <code>linkifyText</code> to linkfy text.
     *
     * @param textView The TextView object.
     * @param stringBuilder The SpannableStringBuilder for deal special string.
     * @param clickListener The Listener of click.
     * @return Deal text result
     */
    public static boolean linkifyText(
            TextView textView, SpannableStringBuilder stringBuilder, OnClickListener clickListener) {
        // A null listener only suppresses the clickable spans; the typeface is still applied.
        if (textView == null || stringBuilder == null) {
            return false;
        }

        textView.setHighlightColor(textView.getContext().getColor(android.R.color.transparent));
        int index = 0;
        // Markers are searched counting up from 0, so pairs must be numbered consecutively; the
        // first missing begin marker ends the loop.
        while (true) {
            String begin = "LINK_BEGIN_" + index;
            String end = "LINK_END_" + index;
            Context context = textView.getContext();
            // Re-read each pass because the previous replacement shifted later offsets.
            String regionInfo = stringBuilder.toString();
            StringBuilder regionInfoBuilder = new StringBuilder(regionInfo);
            int startIndex = regionInfoBuilder.indexOf(begin);
            if (startIndex == -1) {
                textView.setText(stringBuilder);
                return true;
            }
            startIndex += begin.length();

            int endIndex = regionInfoBuilder.indexOf(end);
            if (endIndex == -1) {
                // An unmatched begin marker stops processing and stays visible, along with later
                // markers.
                break;
            }

            String content = regionInfoBuilder.substring(startIndex, endIndex);

            // Example: in "Read LINK_BEGIN_0termsLINK_END_0." the 12-char begin marker sits at 5,
            // content spans 17..22, and replacing 5..32 with the content yields "Read terms.".
            stringBuilder.replace(startIndex - begin.length(), endIndex + end.length(), content);
            // The end offset reduces to endIndex minus the begin length, so in the example the
            // span covers 5..10, exactly "terms".
            stringBuilder.setSpan(new TypefaceSpan("HwChinese-medium"),
                    startIndex - begin.length(), endIndex - startIndex + startIndex - begin.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickListener != null) {
                stringBuilder.setSpan(new CustomClickableSpan(context, index, clickListener),
                        startIndex - begin.length(), endIndex - startIndex + startIndex - begin.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod forwards touches to ClickableSpan.onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            index++;
        }

        textView.setText(stringBuilder);
        return true;
    }

    private static class CustomClickableSpan extends ClickableSpan {
        private int index;

        private Context context;

        private OnClickListener listener;

        CustomClickableSpan(Context context, int index, OnClickListener listener) {
            this.context = context;
            this.index = index;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports the marker number, not a character offset.
                listener.onLinkClicked(index);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                return;
            }

            super.updateDrawState(textPaint);
            // super applies the default link colour and underline; here the underline is removed
            // and the colour replaced with the app's link colour resolved against the context
            // theme.
            textPaint.setUnderlineText(false);
            if (context != null && context.getResources() != null && context.getTheme() != null) {
                textPaint.setColor(
                        context.getResources().getColor(R.color.attr_text_color_link, context.getTheme()));
            }
        }
    }

    /**
     * The interface for deal clickable string.
     */
    public interface OnClickListener {
        /**
         * The method <code>onLinkClicked</code> to defined action of clicking link.
         *
         * @param position The position of click.
         */
        void onLinkClicked(int position);
    }
}
