/*
 * Base list adapter whose subclasses attach MutlClick instances to item views; each instance
 * remembers a position and passes clicks, with the clicked view, to the one registered listener,
 * dropping them when none is set.
 */
package com.zalvono.androidclient.tdtuku.common;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class MutlClickAdapter extends BaseAdapter{

	protected onMutlClickListener listener;

	public interface onMutlClickListener{
		public void onViewClick(View view,int position);
	}
	
	public class MutlClick implements View.OnClickListener{

		private int position;

		/**
		 * The requestCode argument is stored as the position reported to the listener.
		 */
		public MutlClick(int requestCode){
			position = requestCode ;
		}

		public void onClick(View v) {
			if(listener != null){
				listener.onViewClick(v,position);
			}
		}
	}

	public void addMutlClickListener(onMutlClickListener listener){
		this.listener = listener;
	}

}
