package com.zalvono.androidclient.tdtuku.adapter;

/**
 * Implemented by adapters of draggable grids: one call moves an item, the other hides the slot
 * being dragged.
 */
public interface DragGridBaseAdapter {
	/**
	 * 重新排列数据
	 * @param oldPosition
	 * @param newPosition
	 */
    public void reorderItems(int oldPosition, int newPosition);
    
    /**
     * 设置某个item隐藏
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
}
