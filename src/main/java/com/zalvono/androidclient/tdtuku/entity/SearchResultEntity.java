/*
 * A search result wrapper on BaseEntity holding image results, user results and their totals. The
 * Gson SerializedName annotations map the JSON keys contents, users, picTotal and userTotal onto
 * the m-prefixed fields. Renaming a field leaves its JSON key unchanged, but editing an annotation
 * value changes which key is read.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResultEntity extends BaseEntity {

	private static final long serialVersionUID = 5458824042491738910L;
	@SerializedName(value = "contents")
	private List<DetailEntity> mImageResult;
	@SerializedName(value = "users")
	private List<SupportUser> mUserResult;
	/**
	 * The totals are read as separate numbers and are never checked against the list sizes.
	 */
	@SerializedName(value = "picTotal")
	private int mImageTotal;
	@SerializedName(value = "userTotal")
	private int mUserTotal;

	public List<DetailEntity> getImageResult() {
		return mImageResult;
	}

	public void setImageResult(List<DetailEntity> imageResult) {
		this.mImageResult = imageResult;
	}

	public List<SupportUser> getUserResult() {
		return mUserResult;
	}

	public void setUserResult(List<SupportUser> userResult) {
		this.mUserResult = userResult;
	}

	public int getImageTotal() {
		return mImageTotal;
	}

	public void setImageTotal(int imageTotal) {
		this.mImageTotal = imageTotal;
	}

	public int getUserTotal() {
		return mUserTotal;
	}

	public void setUserTotal(int userTotal) {
		this.mUserTotal = userTotal;
	}
}
