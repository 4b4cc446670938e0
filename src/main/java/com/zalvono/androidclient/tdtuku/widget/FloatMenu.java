/*
 * A vertical layout with a floating button and two text items inside a layer: the button opens and
 * closes the layer, and tapping either item hides the layer and passes that TextView to an
 * optional ItemClickListener. isExpanded tracks whether the layer is open across clicks.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

public class FloatMenu extends LinearLayout implements View.OnClickListener {

	private View layer;
	private ImageView imgBtn;
	private TextView tvone;
	private TextView tvtwo;
	private boolean isExpanded = false;
	private ItemClickListener listener;
	
	 
	public FloatMenu(Context context) {
		super(context);
		initView();
	}

	public FloatMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both constructors call this, and the inflated layout must hold all four ids or the listener
	 * setup below throws.
	 */
	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		
		inflate(getContext(), R.layout.layout_float_menu, this);
		layer = findViewById(R.id.float_menu_layer);
		tvone = (TextView) findViewById(R.id.float_menu_one);
		tvtwo = (TextView) findViewById(R.id.float_menu_two);
		imgBtn = (ImageView) findViewById(R.id.float_menu_button);
		imgBtn.setOnClickListener(this);
		tvone.setOnClickListener(this);
		tvtwo.setOnClickListener(this);
	}

	public interface ItemClickListener{
		void onItemClick(View item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.float_menu_one:itemAction();if(listener != null) listener.onItemClick(tvone);break;
		case R.id.float_menu_two:itemAction();if(listener != null) listener.onItemClick(tvtwo);break;
		case R.id.float_menu_button:
			// The flag flips first, so the first tap opens the layer and the second hides it
			// again.
			isExpanded = !isExpanded;
			if (isExpanded) {
				layer.setVisibility(View.VISIBLE);
			} else {
				layer.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

	}

	private void itemAction() {
		// Toggles rather than clears the flag, so it matches the hidden layer only when the menu
		// was open at the time of the tap.
		isExpanded = !isExpanded;
		layer.setVisibility(View.INVISIBLE);
	}
	
	public void setOnItemClickListener(ItemClickListener l){
		this.listener = l;
	}
}
