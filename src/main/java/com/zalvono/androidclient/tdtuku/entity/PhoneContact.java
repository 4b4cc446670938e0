/*
 * Holds one address-book contact (id, number, display name, lookup key, address, photo id and sort
 * key) with an optional photo Bitmap, and prints all of them in toString.
 */
package com.zalvono.androidclient.tdtuku.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhoneContact implements Serializable{

    /**
     * Fixed version id, so serialized contacts stay readable while the serial form is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, so an unset id is null, whereas photoId is a primitive and defaults to 0.
     */
    private Long contactsId;     // 联系人id
    private String phoneNumber;  // 电话号码
    private String displayName;  // 显示名称
    /**
     * transient keeps the Bitmap out of Java serialization, so a deserialized contact comes back
     * with a null photo.
     */
    private transient Bitmap contactPhoto;
    private String lookupKey;
    private String address;
    private long photoId;        //头像的ID
    private String sortkey;
    
    public Long getContactsId() {
        return contactsId;
    }
    public void setContactsId(Long contactsId) {
        this.contactsId = contactsId;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public Bitmap getContactPhoto() {
        return contactPhoto;
    }
    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }
    
    public String getLookupKey() {
		return lookupKey;
	}
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public long getPhotoId() {
		return photoId;
	}
	/**
	 * The parameter is named phoneid, but it sets photoId.
	 */
	public void setPhotoId(long phoneid) {
		this.photoId = phoneid;
	}

	public String getSortkey() {
		return sortkey;
	}
	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
	@Override
    public String toString() {
        // Prints photoId under the label phoneid. The output is only built here for display or
        // logging and is not parsed back by this class.
        return "PhoneContact [contactsId=" + contactsId + ", phoneNumber="
                + phoneNumber + ", displayName=" + displayName + ", "
                + ", contactPhoto=" + contactPhoto
                + ", lookupKey=" + lookupKey + ", address=" + address
                + ", phoneid=" + photoId + ", sortkey=" + sortkey +  "]";
    }
}
