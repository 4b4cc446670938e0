/*
 * Inline span that shows a text tag, inflated from a layout and drawn into a bitmap. The
 * constructor inflates the tag and sets its text. getDrawable, through which DynamicDrawableSpan
 * gets its image, measures the tag at its natural size, lays it out and wraps its drawing cache in
 * a BitmapDrawable.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

public class WidgetDrawableSpan extends DynamicDrawableSpan {

    /**
     * UNSPECIFIED lets the tag measure to its content's own width and height.
     */
    private final static int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private final Context context;
    private final Resources rec;
    private final TextView tag;

    private String text;

    public WidgetDrawableSpan(Context context, String text) {
        this.context = context;
        rec = this.context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        tag = (TextView) inflater.inflate(R.layout.a_tag_view, null);
        // Since the inflated root is a TextView, findViewById can match only the root itself, so
        // the root must carry the textView id.
        TextView item = (TextView) tag.findViewById(R.id.textView);
        item.setText(text);
        this.text = text;
    }

    @Override
    public Drawable getDrawable() {
        tag.measure(measureSpec, measureSpec);
        final int width = tag.getMeasuredWidth();
        final int height = tag.getMeasuredHeight();
        tag.layout(0, 0, width, height);
        tag.setDrawingCacheEnabled(true);
        tag.buildDrawingCache(true);
        final Bitmap bitmap = tag.getDrawingCache();
        Drawable dr = new BitmapDrawable(rec, bitmap);
        int intrinsicWidth = dr.getIntrinsicWidth();
        int intrinsicHeight = dr.getIntrinsicHeight();
        // The span's size is taken from the drawable bounds, so they are set to the bitmap's
        // intrinsic size.
        dr.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        return dr;
    }

    public String getString() {
        return text;
    }

}
