/*
 * Pages through photos being prepared for upload, each page showing the image and, when the
 * entry's sound file exists, a player set up with its length and file. instantiateItem inflates a
 * page, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject checks by identity and destroyItem removes. setPrimaryItem records the
 * on-screen page's photo and player, which getmCurrentView, getSoundLayer and getSoundLengght
 * return; these are null until the pager has set a primary page.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.GridImageViewActivity;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter{

	private Activity mContext;
	
	/**
	 * List of entries backing the pages; it is read on every call, so a change to it shows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UploadFileEntity> mAlbumFileEntities;
	/** The page on screen (set in setPrimaryItem): its photo and its sound player. */
	private ImageView mCurrentView;
	private RecordPlayerLayout mSoundLayer;
		
	public MyPagerAdapter(Activity activity, ArrayList<UploadFileEntity> entities) {
		this.mContext = activity;
		mAlbumFileEntities = entities;
	}

	/** EditAndPreviewPic's pages: the entries GridImageViewActivity lists, which that screen edits by index. */
	public MyPagerAdapter(Activity activity, int aviaryTag, int maxCount) {
		this(activity, GridImageViewActivity.mImageEntities);
	}

	/** The caller's select/send button: the pages hold no selection control, so nothing here changes its count. */
	public void setTitleBtn(Button titleBtn) {
	}

	public ImageView getmCurrentView() {
		return mCurrentView;
	}

	public RecordPlayerLayout getSoundLayer() {
		return mSoundLayer;
	}

	public TextView getSoundLengght() {
		// Looks up the length label inside the current page's player, so it needs setPrimaryItem
		// to have run first.
		return (TextView) mSoundLayer.findViewById(R.id.sound_length);
	}
    @Override
    public int getCount() {
        return mAlbumFileEntities.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View v = LayoutInflater.from(mContext).inflate(R.layout.item_preview, null);
    	ImageView  photoView = (ImageView) v.findViewById(R.id.item_photo);
    	RecordPlayerLayout soundlayer = (RecordPlayerLayout)v.findViewById(R.id.sound_layer);
    	soundlayer.setStyle(0);
    	UploadFileEntity entity = mAlbumFileEntities.get(position);
    	
    	// The player is only ever made visible here; pages without an existing sound file keep the
    	// visibility set in the layout.
    	if(entity.getSoundFile() !=null && entity.getSoundFile().exists()){
    		soundlayer.setVisibility(View.VISIBLE);
    		soundlayer.setSoundLength(String.valueOf(entity.getRadioTime()));
    		soundlayer.setSoundFile(entity.getSoundFile());
    	}
    	String path;
    	if(entity.getTempFile()==null || StringUtils.isEmpty(entity.getTempFile().getAbsolutePath())){
    		path = "file://"+entity.getSourceImageFile().getAbsolutePath();
    	}else{
    		path = "file://"+entity.getTempFile().getAbsolutePath();
    	}
    	ImageLoader.getInstance().displayImage(path,photoView);
        container.addView(v);
        return v;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position,
    		Object object) {
    	super.setPrimaryItem(container, position, object);
    	// Runs each time the pager changes its current page, so the fields always point into the
    	// page on screen.
    	mCurrentView = (ImageView) ((View) object).findViewById(R.id.item_photo);
    	mSoundLayer = (RecordPlayerLayout) ((View) object).findViewById(R.id.sound_layer);
    }

}
