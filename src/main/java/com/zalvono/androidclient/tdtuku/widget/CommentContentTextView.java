/*
 * A TextView that draws plain text mixed with image spans itself and wraps it to the available
 * width. fillObjectList is the only place that fills mObjectList: it splits the text into
 * one-code-point strings and SpanObject entries in text order, then requests a layout. onMeasure
 * calls measureContentHeight, which groups those objects into LINE rows in mContentList and
 * records the widest row. onDraw paints each row, strings with mTextPaint and spans as ImageSpan
 * drawables fitted to the row height. Rows separated by mLineSpacing are drawn only after
 * fillObjectList and a measure pass.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 支持表情和文本混排并自动换行的TextView
 */
public class CommentContentTextView extends TextView{

    /**
     * Width of the widest line of the last measure pass.
     */
    private float mLineWidthMax = -1;
    
    /**
     * Code-point strings and SpanObjects in text order, built by fillObjectList and read by
     * measureContentHeight.
     */
    private ArrayList<Object> mObjectList = new ArrayList<Object>();
    
    /**
     * Rows built by measureContentHeight and painted by onDraw; an empty list makes onDraw draw
     * nothing.
     */
    ArrayList<LINE> mContentList = new ArrayList<LINE> ();
    
    /**
     * 文本画笔
     */
    private TextPaint mTextPaint = new TextPaint();
    
    /**
     * 文本大小
     */
    private float mTextSize ;
    
    /**
     * 行间距
     */
    private float mLineSpacing ;
    
    /**
     * Stays 0 until setMaxWidth is called; when positive it caps the measured width.
     */
    private int mMaxWidth;
    
    /**
     * Floor for the measured height, kept from setMinHeight.
     */
    private int mMinHeight;
    
    public CommentContentTextView(Context context) {
        super(context);
        mTextPaint.setAntiAlias(true);
        // Line spacing is 5 dp, converted to px once per view.
        mLineSpacing = DensityUtil.dip2px(context, 5);
    }
    
    public CommentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setAntiAlias(true);
        mLineSpacing = DensityUtil.dip2px(context, 5);

    }
    
    public CommentContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setAntiAlias(true);
        mLineSpacing = DensityUtil.dip2px(context, 5);

    }
    
    @Override
    public void setMinHeight(int minHeight) {
        super.setMinHeight(minHeight);
        mMinHeight = minHeight;
    }
    
    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        mMaxWidth = maxpixels;
    }
    
    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
    }
    
    /**
     * 把文本拆分为单个字符和span对象，填充绘制用的列表
     * @param text 要显示的文本
     */
    public void fillObjectList(CharSequence text) {
        mObjectList.clear();
        ArrayList<SpanObject> iList = new ArrayList<SpanObject>();
        // Spans are collected only from a SpannableStringBuilder; any other CharSequence is
        // treated entirely as plain characters.
        if (text instanceof SpannableStringBuilder) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) text;
            // Every CharacterStyle span is collected, and measure and draw cast each one to
            // ImageSpan, so the text may carry only ImageSpans as character styles.
            CharacterStyle[] characterStyles = ssb.getSpans(0, ssb.length(), CharacterStyle.class);
            for (int i = 0; i < characterStyles.length; i++) {
                int start = ssb.getSpanStart(characterStyles[i]);
                int end = ssb.getSpanEnd(characterStyles[i]);
                SpanObject spanObject = new SpanObject();
                spanObject.span = characterStyles[i];
                spanObject.start = start;
                spanObject.end = end;
                spanObject.source = ssb.subSequence(start, end);
                iList.add(spanObject);
            }
        }

        SpanObject []sAry = new SpanObject[iList.size()];
        iList.toArray(sAry);
        // Sorting by start lets the walk below meet the spans in text order.
        Arrays.sort(sAry, 0, sAry.length, new SpanObjectComparator());
        iList.clear();
        for (int i = 0; i < sAry.length; i++) {
            iList.add(sAry[i]);
        }
        String string = text.toString();
        // i walks the text and j points at the next span. Characters before that span's start
        // become one string per code point, and on reaching the start the span is added and i
        // jumps to its end. Example: "ab" plus an image over 2 to 5, then "c", gives a, b,
        // SpanObject, c.
        for (int i = 0, j = 0; i < text.length();) {

            if (j < iList.size()) {
                SpanObject spanObject = iList.get(j);
                if (i < spanObject.start) {
                    Integer codePoint = string.codePointAt(i);
                    char[] toChars = Character.toChars(codePoint);
                    // A surrogate pair advances i by 2 and stays one string, so an emoji is never
                    // split.
                    if (Character.isSupplementaryCodePoint(codePoint))
                        i += 2;// 保证i+2 与 i+1 的字符不重复读取
                    else
                        i++;
                    mObjectList.add(new String(toChars));
                }else if (i >= spanObject.start){
                    mObjectList.add(spanObject);
                    j++;
                    i = spanObject.end;
                }
            } else {
                Integer codePoint = string.codePointAt(i);
                char[] toChars = Character.toChars(codePoint);
                if (Character.isSupplementaryCodePoint(codePoint))
                    i += 2;
                else
                    i++;
                mObjectList.add(new String(toChars));
            }

        }
        requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 0;
        int desiredHeight = 0;
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        desiredWidth = widthSize;
        if(mMaxWidth > 0){
            desiredWidth = Math.min(desiredWidth, mMaxWidth);
        }
        mTextSize =  getTextSize();
        // The paint takes the TextView's current text size on every measure.
        mTextPaint.setTextSize(mTextSize);
        
        // measure the content height for the available width
        desiredHeight = measureContentHeight(desiredWidth);
        int leftPadding = getCompoundPaddingLeft();
        int rightPadding = getCompoundPaddingRight();
        // Shrinks the width to the widest row plus the paddings, so short text gets a narrow view.
        desiredWidth = Math.min(desiredWidth, (int) mLineWidthMax + leftPadding + rightPadding);
        
        switch(heightMode) {
        case MeasureSpec.EXACTLY:
            // With an exact height the given size minus paddings is used. In the other modes the
            // content height is kept, so after the paddings are added back the total equals the
            // given size or the content height, but never less than mMinHeight.
            desiredHeight = heightSize - getCompoundPaddingTop() - getCompoundPaddingBottom();
            break;
        case MeasureSpec.AT_MOST:
        case MeasureSpec.UNSPECIFIED:
            break;
        }
        desiredHeight += getCompoundPaddingTop() + getCompoundPaddingBottom();
        desiredHeight = Math.max(desiredHeight, mMinHeight);
        
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(mContentList.isEmpty()){
            return;
        }
        mTextPaint.setColor(getCurrentTextColor());
        
        int leftPadding = getCompoundPaddingLeft();
        int topPadding = getCompoundPaddingTop();
        // The first row starts one spacing below the top padding, matching the spacing that
        // measureContentHeight adds first.
        float yStart = topPadding + 0 + mLineSpacing;
        float xStart = leftPadding;
        for(LINE l : mContentList){
            xStart = leftPadding;
            for(int i = 0 ; i < l.objectList.size() ; i++){
                Object object = l.objectList.get(i);
                int obwidth = (int)l.widthList.get(i);
                if(object instanceof String){
                    // The baseline is the row bottom minus the descent, so text sits on the bottom
                    // of a row that may be taller because of an image.
                    canvas.drawText((String)object, xStart, yStart + l.lineHeight
                            - mTextPaint.getFontMetrics().descent, mTextPaint);
                    xStart += obwidth;
                }else if(object instanceof SpanObject){
                    Object span = ((SpanObject)object).span;
                    ImageSpan imageSpan = (ImageSpan)span;
                    Drawable d = imageSpan.getDrawable();
                    // Each image is stretched to its measured width and the full row height.
                    d.setBounds((int) (xStart),(int)( yStart),(int)( xStart + obwidth) ,(int)( yStart + l.lineHeight));
                    d.draw(canvas);
                    xStart += obwidth;
                }
            }
            
            yStart += l.lineHeight + mLineSpacing;
        }
    }
    
    /**
     * 测量文本高度，同时按可用宽度拆分行
     * @param desiredWidth 可用宽度
     */
    private int measureContentHeight(int desiredWidth) {
        // Rebuilds the rows from scratch and returns the content height without paddings: one
        // spacing at the top, plus each row's height and spacing.
        mContentList.clear();
        mLineWidthMax = 0;
        float width = 0;
        float widthDrew = 0;
        float obHeight = 0;
        float height = 0;
        float lineHeight = 0;
        boolean isFilled = false;
        mTextPaint.getFontMetrics();

        int leftPadding = getCompoundPaddingLeft();
        int rightPadding = getCompoundPaddingRight();
        height += mLineSpacing ;
        
        widthDrew = 0;
        LINE line = new LINE();
        for (int i = 0; i < mObjectList.size(); i++) {

            Object object = mObjectList.get(i);

            if(object instanceof String){
                // A newline closes the row at this object, and it is never added to a row itself.
                if(((String)object).toCharArray()[0] == '\n'){
                    isFilled = true;
                }
                width = mTextPaint.measureText((String)object);
                // The height of a text object counts as the text size.
                obHeight = mTextSize;
                if(obHeight > lineHeight){
                    lineHeight = obHeight;
                }
            }
            if(object instanceof SpanObject){
                ImageSpan span = (ImageSpan)((SpanObject)object).span;
                Drawable drawable = span.getDrawable();
                Rect bounds = drawable.getBounds();
                // Images take their size from the drawable's current bounds.
                width = bounds.right - bounds.left;
                obHeight = bounds.bottom - bounds.top;
                if(obHeight > lineHeight){
                    lineHeight = obHeight;
                }
            }
            // Example: with 100 px available and 30 px characters, three fit (90 px), and the
            // fourth sees 10 < 30 and starts a new row.
            if((desiredWidth - leftPadding - rightPadding - widthDrew) < width || isFilled){
                isFilled = false;
                mContentList.add(line);
                if(widthDrew > mLineWidthMax){
                    mLineWidthMax = widthDrew;
                }
                widthDrew = 0;
                height += line.lineHeight + mLineSpacing;
                // The new row's height starts from the object that opened it, not from the
                // previous row.
                lineHeight = obHeight;
                line = new LINE();
            }
            widthDrew += width;
            if(object instanceof String){
                if(((String)object).toCharArray()[0] != '\n'){
                    line.objectList.add(object);
                    line.widthList.add((int)width);
                    line.lineHeight = (int) lineHeight;
                }
            }else{
                line.objectList.add(object);
                line.widthList.add((int)width);
                line.lineHeight = (int) lineHeight;
            }
        }
        if(widthDrew > mLineWidthMax){
            mLineWidthMax = widthDrew;
        }
        // A non-empty trailing row is added, together with its height and one more spacing.
        if(line != null && line.objectList.size() > 0){
            mContentList.add(line);
            height += (mLineSpacing + lineHeight);
        }

        return (int) height;
    }
    
    
    /**
     * One row: the objects and their int pixel widths as parallel lists, plus the row height used
     * for drawing.
     */
    class LINE{
        public LINE(){
        }
        public ArrayList<Object> objectList = new ArrayList<Object>();
        public ArrayList<Integer> widthList = new ArrayList<Integer>();
        public int lineHeight;
        public String toString() {
            StringBuilder sb = new StringBuilder("height:" + lineHeight + "   ");
            for (int i = 0; i < objectList.size(); i++) {
                sb.append(objectList.get(i) + ":" + String.valueOf(widthList.get(i)));
            }
            return sb.toString();
        }
    }
    
    class SpanObjectComparator implements Comparator<SpanObject> {
        @Override
        public int compare(SpanObject lhs, SpanObject rhs) {
            // Sorts by ascending start offset.
            return lhs.start - rhs.start;
        }
    }  

    /**
     * An ImageSpan with its [start, end) range in the text and the characters it covers.
     */
    class SpanObject{
        
        public Object span;
        public int start;
        public int end;
        public CharSequence source;
        
    }
}
