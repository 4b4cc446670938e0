/*
 * Holds one page of live broadcast records mapped from JSON through Gson's SerializedName keys.
 * The records are split into ended broadcasts, with their total count, and broadcasts still
 * running, alongside an overall live flag and a live id.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LivePageEntity  extends BaseEntity {
	
	private static final long serialVersionUID = -6024161836210097608L;
	
	//此次直播总标识
	private int  hasLive;
	
	//直播标识Id
	private String liveId;
    /**
     * 历史记录数
     */
	@SerializedName("endTotal")
	private int historyLiveCount;
	
	/**
	 * 历史直播记录
	 */
    @SerializedName("end")
    private List<PublishItemEntity> historyLives;
    /**
     * 直播记录
     */
    @SerializedName("notEnd")
    private List<PublishItemEntity> livings;
    
	public int getHistoryLiveCount() {
		return historyLiveCount;
	}
	public void setHistoryLiveCount(int historyLiveCount) {
		this.historyLiveCount = historyLiveCount;
	}
	public List<PublishItemEntity> getHistoryLives() {
		return historyLives;
	}
	public void setHistoryLives(List<PublishItemEntity> historyLives) {
		this.historyLives = historyLives;
	}

	public List<PublishItemEntity> getLivings() {
		return livings;
	}

	public void setLivings(List<PublishItemEntity> livings) {
		this.livings = livings;
	}
	/**
	 * Returns the raw int flag. Because this getter is named hasLive and not getHasLive,
	 * JavaBeans-style property lookup does not pair it with setHasLive.
	 */
	public int hasLive() {
		return hasLive;
	}
	public void setHasLive(int hasLive) {
		this.hasLive = hasLive;
	}
    public String getLiveId() {
		return liveId;
	}
	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	/**
	 * Reports empty only when both the ended list and the running list are null or have no items.
	 * The count, flag and id play no part, so a page with historyLiveCount 5 and two empty lists
	 * still counts as empty.
	 */
	@Override
    public boolean empty() {
        return (this.getHistoryLives() == null || this.getHistoryLives().size() == 0) && (this.getLivings() == null || this.getLivings().size() == 0);
    }
}
