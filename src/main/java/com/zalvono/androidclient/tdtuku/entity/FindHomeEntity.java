/*
 * Groups the lists for a discovery page: users, organizations and categories. Gson fills the
 * fields by their @SerializedName keys, so the JSON names, not the field or accessor names, decide
 * what gets parsed.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindHomeEntity extends BaseEntity {
	private static final long serialVersionUID = 2636065259798760547L;
	
	/**
	 * JSON key users fills mDarens, read through getDarens; organs and categorys map the same way
	 * onto the next two fields.
	 */
	@SerializedName("users") private List<UserInfoEntity.UserInfo> mDarens;
	@SerializedName("organs")  private List<OrganizationDetailEntity.OrganizationDetail> mOrganizationEntities;
	@SerializedName("categorys") private List<CategoryDatas> mCategoryEntity;
	
	public List<UserInfoEntity.UserInfo> getDarens() { return mDarens; }
	public void setDarens(List<UserInfoEntity.UserInfo> darens) { this.mDarens = darens; } 
	
	public List<CategoryDatas> getCategorys() { return mCategoryEntity; }
	public void setCategorys(List<CategoryDatas> categorys) { this.mCategoryEntity = categorys; }
	
	public List<OrganizationDetailEntity.OrganizationDetail> getOrganizationEntities() { return mOrganizationEntities; }
	public void setOrganizationEntities(List<OrganizationDetailEntity.OrganizationDetail> organizationEntities) { this.mOrganizationEntities = organizationEntities; }
}
