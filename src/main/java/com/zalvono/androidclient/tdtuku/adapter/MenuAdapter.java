/*
 * Backs a settings-style menu list. The constructor reads parallel text and icon-name arrays from
 * resources into MenuEntity rows, then fills row 5's message with the app version and row 6's with
 * the current cache-directory size. getView reuses inflated rows through ViewHolder: it first
 * restores the info label's original layout, background, padding, colors and gravity, then applies
 * the styling for that position. deleteCacheData removes the cache files, and refresh then resets
 * row 6 to "0.00M", redraws and shows a toast; refreshCacheData recomputes the real size instead.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.MenuEntity;
import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.MethodUtils;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<MenuEntity> items;
	/**
	 * Read once at construction. getView uses it for row 5 and falls through to the default branch
	 * when it is empty.
	 */
	private String versionName;
	
	public MenuAdapter(Context context)
	{
		this.context = context;
		versionName = PhoneInfoUtils.getVersion(context);
		initDatas(context);
	}
	
	/**
	 * The two resource arrays are parallel: entry i of menu_icons names the drawable for entry i
	 * of menu_texts. So menu_icons must be at least as long as menu_texts, and the use of indexes
	 * 5 and 6 below needs at least seven entries.
	 */
	private void initDatas(Context context)
	{
		Resources res = context.getResources();
		String[] texts = res.getStringArray(R.array.menu_texts);
		String[] icons = res.getStringArray(R.array.menu_icons);
		items = new ArrayList<MenuEntity>();
		
		int len = texts.length;
		for(int i=0;i<len;i++)
		{
			MenuEntity entity = new MenuEntity();
			entity.setText(texts[i]);
			// getIdentifier resolves the icon by name at runtime and yields 0 when no drawable of
			// that name exists.
			entity.setResID(res.getIdentifier(icons[i], "drawable", context.getPackageName()));
			items.add(entity);
		}
		
		items.get(5).setMessage(versionName);
		
		refreshCacheData(context);
	}
	
	/**
	 * Sums the lengths of the top-level entries of the cache directory and formats the total in
	 * megabytes with two decimals; for example 1572864 bytes gives 1572864/1024/1024 = 1.5, shown
	 * as "1.50M". It does not call notifyDataSetChanged, so the new value appears only on the next
	 * redraw.
	 */
	public void refreshCacheData(Context context)
	{
		File cache = StorageUtils.getCacheDirectory(context);
		long size = 0;
		File[] files = cache.listFiles();
		for(File f : files)
			size += f.length();
		items.get(6).setMessage(String.format("%.2fM", (float)size/1024/1024));
	}
	
	/**
	 * Deletes each direct child of the cache directory; File.delete does not remove a directory
	 * that still has contents, and its return value is not checked.
	 */
	public void deleteCacheData(Context context)
	{
		File cache = StorageUtils.getCacheDirectory(context);
		File[] files = cache.listFiles();
		for(File f : files)
			f.delete();
	}
	
	/**
	 * Writes "0.00M" without measuring the directory, so the value matches the disk only when
	 * deleteCacheData has run first.
	 */
	public void refresh()
	{
		items.get(6).setMessage("0.00M");
		notifyDataSetChanged();
		ToastUtils.show(context, R.string.clear_cache_success);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_menu, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder) convertView.getTag();
		
		MenuEntity item = items.get(position);
		
		// Recycled rows may have been restyled by positions 7 or 8, so every attribute those
		// branches change is reset to the values captured in ViewHolder before this position is
		// styled.
		vh.info.setLayoutParams(vh.infoParams);
		vh.info.setBackgroundDrawable(vh.infoBackground);
		vh.info.setPadding(vh.infoPadding[0], vh.infoPadding[1], vh.infoPadding[2], vh.infoPadding[3]);
		vh.info.setTextColor(vh.infoColors);
		vh.info.setGravity(vh.infoGravity);
		vh.type.setVisibility(View.VISIBLE);
		vh.info.setText(item.getText());
		// Row 6 shows its cached-size message and row 5 the version name, each colored over its
		// full length by Utils.getColorRText; row 0 shows the check selector drawable instead of
		// text.
		if(position == 6)
		{
			vh.type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.type.setText(Utils.getColorRText(context, item.getMessage(), 0,
					item.getMessage().length()));
		}
		else if(position == 5 && !StringUtils.isEmpty(versionName))
		{
			vh.type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.type.setText(Utils.getColorRText(context, versionName, 0,
					versionName.length()));
		}
		else if(position == 0)
		{
			vh.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_check1, 0, 0, 0);
			vh.type.setText(null);
		}
		else if (position == 7)
		{
			// Row 7 stretches the label across the full width, centers its text and hides the
			// check view.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vh.info.setLayoutParams(layout);
			vh.info.setGravity(Gravity.CENTER);
			vh.type.setVisibility(View.GONE);
		}
		else if (position == 8)
		{
			// Row 8 uses a centered label four fifths of the screen width, computed with integer
			// division (a width of 1080 gives 1080/5*4 = 864), with the end background and white
			// text.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(PhoneInfoUtils.getWidth() / 5 * 4, LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vh.info.setLayoutParams(layout);
			vh.info.setBackgroundResource(R.drawable.icon_end);
			vh.info.setTextColor(context.getResources().getColor(R.color.white));
			vh.info.setGravity(Gravity.CENTER);
			vh.type.setVisibility(View.GONE);
		}
		else
		{
			vh.type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.type.setText(null);
		}
		
		UserMgr.getInstance().isLogin();
			// The checked state comes from the notice-update setting and is applied to the check
			// view of every row, including rows where that view is hidden or has no drawable.
			boolean isChecked =  MethodUtils.getNoticeUpdateConfig(context);
			vh.type.setChecked(isChecked);
		return convertView;
	}
	
	
	/**
	 * Holds the row's views plus the info label's attributes as first inflated, which getView
	 * restores on each bind.
	 */
	static class ViewHolder
	{
		View menuitem;
		TextView info;
		CheckedTextView type;
		LayoutParams infoParams;
		Drawable infoBackground;
		int[] infoPadding;
		ColorStateList infoColors;
		int infoGravity;
		
		public ViewHolder(View v)
		{
			menuitem = v.findViewById(R.id.menuitem);
			info = (TextView) v.findViewById(R.id.item_menu_info);
			type = (CheckedTextView) v.findViewById(R.id.item_menu_type);
			infoParams = info.getLayoutParams();
			infoBackground = info.getBackground();
			infoPadding = new int[] { info.getPaddingLeft(), info.getPaddingTop(),
					info.getPaddingRight(), info.getPaddingBottom() };
			infoColors = info.getTextColors();
			infoGravity = info.getGravity();
		}
	}
}
