/*
 * Provides a search row inflated from widget_search: an input field, a clear button that empties
 * it, and a search button that passes the current text to an OnSearchListener. The bar lays its
 * children out horizontally, centres them vertically and handles clicks on both buttons itself.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvono.androidclient.tdtuku.R;

public class SearchBar extends LinearLayout implements OnClickListener
{

    private EditText         mEditText;
    private View             layout;
    private ImageView        clear;
    private ImageView        searchBtn;
    private OnSearchListener listener;

    public SearchBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public SearchBar(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflating with this view as parent adds the layout's views as children of the bar, so
        // the lookups below find them; the ids must exist in that layout.
        inflate(getContext(), R.layout.widget_search, this);
        mEditText = (EditText) findViewById(R.id.layout_search_content);
        layout = (View) mEditText.getParent();
        clear = (ImageView) findViewById(R.id.layout_search_clear);
        searchBtn = (ImageView) findViewById(R.id.layout_search_button);
        mEditText.addTextChangedListener(watcher);
        searchBtn.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    /**
     * Gives callers direct access to the field, for example to set a hint or read the text without
     * waiting for a search.
     */
    public EditText getEditText()
    {
        return mEditText;
    }

    private TextWatcher watcher = new TextWatcher()
                                {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count)
                                    {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                            int after)
                                    {
                                    }

                                    public void afterTextChanged(Editable s)
                                    {

                                }
                                };

    public void setOnSearchListener(OnSearchListener l)
    {
        this.listener = l;
    }

    @Override
    public void onClick(View v)
    {
        // The two buttons are told apart by view id, and clicks with any other id do nothing.
        switch (v.getId())
        {
            case R.id.layout_search_clear:
                // Clearing the text fires the attached TextWatcher like any other edit.
                mEditText.setText("");
                break;

            case R.id.layout_search_button:
                if (listener != null)
                {
                    // The text is passed on as typed, unchanged and possibly empty; without a
                    // listener the click does nothing.
                    listener.onSearch(mEditText.getText().toString());
                }
                break;
        }

    }

    public interface OnSearchListener
    {
        void onSearch(String keyword);
    }
}
