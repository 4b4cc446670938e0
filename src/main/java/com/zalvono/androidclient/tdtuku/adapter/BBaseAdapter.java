/*
 * Keeps a list adapter's items in one list that the BaseAdapter queries read. Replace, append and
 * prepend helpers change that list, and each of them calls notifyDataSetChanged.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 mEntities 中（持有调用方传入的 list，不复制；null 视为空列表）。
 * FocusButton / FocusAdaptersDataController 通过 getDatas() 修改关注、赞、收藏状态。
 */
public abstract class BBaseAdapter<T> extends BaseAdapter {

	protected List<T> mEntities = new ArrayList<T>();

	public BBaseAdapter() {
	}

	/**
	 * 子类的设置数据入口，通常转给 setListDatas
	 */
	protected abstract void setDatas(List<T> datas);

	/**
	 * 替换全部数据并刷新
	 */
	public void setListDatas(List<T> datas) {
		// The given list becomes the storage itself, so later addDatas calls also change the
		// caller's list.
		mEntities = datas != null ? datas : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return mEntities;
	}

	/**
	 * 追加到末尾并刷新
	 */
	public void addDatas(List<T> datas) {
		if (datas != null) {
			// Null input adds nothing but still notifies the view.
			mEntities.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 插入到最前并刷新
	 */
	public void addDatasToFirst(List<T> datas) {
		if (datas != null) {
			// Index 0 puts the new items ahead of the existing ones, in their own order.
			mEntities.addAll(0, datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public T getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items are inserted before it.
		return position;
	}
}
