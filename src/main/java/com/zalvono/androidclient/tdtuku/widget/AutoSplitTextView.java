/*
 * Inserts line breaks into the view's text so that each line fits the width between the left and
 * right compound paddings. Each character is measured with the view's paint, and an ImageSpan
 * counts as the right edge of its drawable's bounds. onDraw works out the width and, the first
 * time it draws after each invalidate, swaps the text for the result of autoAddSplit before
 * drawing. When the text currently lays out as one line, it is cut where it overflows and ends in
 * "..." instead of wrapping.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    /**
     * True once the current text has been split; invalidate clears it, so the next onDraw splits
     * again.
     */
    boolean isAutoSplit = false;

    /**
     * Content width in px, recomputed on every draw; canMarquee reads it, and while it is 0
     * canMarquee returns false.
     */
    int width = 0;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        isAutoSplit = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth() - getCompoundPaddingRight() - getCompoundPaddingLeft();
        if (!isAutoSplit) {
            // The flag is set only after setText, so any invalidate that setText triggers cannot
            // leave it cleared and cause endless re-splitting.
            setText(autoAddSplit(getText(), getPaint(), width));
            isAutoSplit = true;
        }
        super.onDraw(canvas);
    }

    /**
     * 自动分割文本
     * 
     * @param content 需要分割的文本
     * @param p 画笔，用来根据字体测量文本的宽度
     * @param width 最大的可显示的宽度px
     * @return 正确分割后的文本
     */
    private CharSequence autoAddSplit(CharSequence content, Paint p, int width) {
        // Counts characters of the growing text: it goes up by one for each inserted newline, and
        // the loop bound end <= length relies on this.
        int length = content.length();
        int maxLineWidth = width;
        boolean isSingleLine = false;
        // Reads the line count of the layout from the previous pass, so single-line mode depends
        // on how the text was last laid out.
        if (getLineCount() == 1) {
            isSingleLine = true;
        }
        CharSequence text = null;
        // A SpannedString is copied into a SpannableStringBuilder so that its ImageSpans keep
        // their positions across inserts; any other text becomes a StringBuilder, and insert
        // handles both types.
        if (content instanceof SpannedString) {
            text = new SpannableStringBuilder(content);
        } else {
            text = new StringBuilder(content);
        }

        float textWidth = p.measureText(content.toString());

        // Multi-line text that fits in one width is returned unchanged; single-line text always
        // goes through the loop.
        if (textWidth <= maxLineWidth && !isSingleLine) {
            // 如果整个文本宽度没有超出最大宽度，则不需要处理
        } else {
            if (isSingleLine && canMarquee()) {
                // Leaves room for the "..." when the first laid-out line is already wider than the
                // content width.
                maxLineWidth -= p.measureText("...");
            }
            ImageSpan imgSpans[] = null;
            if (content instanceof SpannedString) {
                // The cast holds because a SpannedString was copied into a SpannableStringBuilder
                // above.
                imgSpans = ((SpannableStringBuilder) text)
                        .getSpans(0, content.length(), ImageSpan.class);
            }
            int spansIndex = 0;
            // Widths are indexed by i over the original content, while end - 1 indexes the text,
            // which runs ahead of i by the number of newlines inserted so far.
            float[] widths = new float[content.length()];
            p.getTextWidths(content, 0, content.length(), widths);
            float lineWidth = 0;
            int end = 1;
            boolean tag = false;
            for (int i = 0; i < widths.length && end <= length; i++, end++) {

                // 如果在表情内部，则后续所有宽度为0，直到表情结尾
                if (tag) {
                    widths[i] = 0;
                }

                // 如果content是SpannedString的实例，则判断是否为表情并设置lineWidth
                if (content instanceof SpannedString) {
                    // content含有span对象（这里用的是ImageSpan对象）
                    if (imgSpans != null && spansIndex < imgSpans.length) {
                        // Span positions are read from the text, which is why they are compared
                        // with end - 1 rather than i: the first character of a span takes the
                        // whole image width, and tag zeroes its remaining characters until end
                        // reaches the span's end.
                        if (end - 1 == ((SpannableStringBuilder) text).getSpanStart(imgSpans[spansIndex])) {
                            // end是表情的开头
                            tag = true;
                            int imgWidth = imgSpans[spansIndex].getDrawable().getBounds().right;
                            widths[i] = imgWidth;// 设置表情的宽度
                        }
                        if (end == ((SpannableStringBuilder) text)
                                .getSpanEnd(imgSpans[spansIndex])) {
                            // end是表情的结尾
                            tag = false;
                            spansIndex++;
                        }
                    }
                }
                lineWidth += widths[i];
                // A newline already in the text starts a new line, so the width count restarts.
                if (text.charAt(end - 1) == '\n') {
                    // 已有的换行符开始新的一行
                    lineWidth = 0;
                }
                if (lineWidth > maxLineWidth) {
                    if (isSingleLine) {
                        this.insert(text, end - 1, "...\n");
                        // Example: with end = 10, "...\n" goes in at 9 to 12, and subSequence(0,
                        // 12) keeps the "..." but drops the newline and everything after it.
                        return text.subSequence(0, end + 2);
                    } else {
                        this.insert(text, end - 1, "\n");
                        length++;// 因为加了个回车，所以多加了个字符
                        lineWidth = 0;
                        // With i-- and the loop's i++, i stays on the same character while end
                        // moves past the inserted newline, so that character is measured again at
                        // the start of the new line.
                        i--;// 因为在下一行的头部再次测量刚才的那个字符
                    }
                }
            }
            content = text;
        }
        return content;
    }

    private void insert(CharSequence cs, int where, String text) {
        if (cs instanceof SpannableStringBuilder) {
            ((SpannableStringBuilder) cs).insert(where, text);
        } else {
            ((StringBuilder) cs).insert(where, text);
        }
    }

    private boolean canMarquee() {
        // True only when the width is positive and the first laid-out line is wider than it.
        return width > 0 ? (getLayout().getLineWidth(0) > width) : false;
    }
}
