/*
 * Holds one image, optionally with a sound file, queued for upload, along with its price, weight,
 * resolution, hash, ordering and cover flags and camera text fields. The file-based constructor
 * fills id, type, resolution, hash and weight from the image on disk, and the remaining fields
 * come through setters. Instances cross Android component boundaries as a Parcelable, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * getFileInfo2JSON turns the fields into a JSON request body, while equals and hashCode identify
 * an entry by imgId, index, picHashCode and sourceImageFile.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvono.androidclient.tdtuku.entity.BaseEntity;
import com.zalvono.androidclient.tdtuku.utils.HashUtil;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileEntity extends BaseEntity implements Parcelable{  
	private static final long serialVersionUID = -5118721730924980801L;
	public static final String IMGID = "imgId";
	public static final String PICHASHCODE = "picHashCode";
	public static final String CHECKBLLEAN = "checkboolean";
	public static final String PICRESOLUTION = "picResolution";
	public static final String CONTENTID = "contentId";
	public static final String IMGTYPE = "imgType";
	public static final String DESCRIPTION = "description";
	public static final String RADIOTIME = "radioTime";
	public static final String INDEX = "index_";
	public static final String USERTYPE = "useType";
	public static final String TYPE = "type";
	public static final String PICWEIGHT = "picWeight";
	public static final String PICPRICE = "picPrice";
	public static final String IMGFILE = "imgFile";
	public static final String SOUNDFILE = "soundFile";
	public static final String TEMPFILE = "tempFile";
	public static final String SOURCEIMAGEFILE = "sourceImageFile";
	public static final String ISCHECKED = "isChecked";
	public static final String ISCOVER = "isCover";
	/**
	 * Neither _ID nor ThumbnailsFile is written to the parcel, so both come back null after a
	 * parcel round trip.
	 */
	private String _ID;
	private String imgId;
    private String contentId;
    private String description; 
    private int imgType;
    private int radioTime;
    private int type;
    private int useType;
    private double picPrice;
    /**
     * Byte length of the source image, set as a side effect of setSourceImageFile; stays 0 until
     * then.
     */
    private long picWeight;
    private long index;  //排序用的
    private int isCover;  //是否是封面 
    private int sort;  //排序
    private boolean isChecked;  // 选择状态 
    
    /**
     * Stored as text of the form first*second, e.g. "3000*4000", already swapped for EXIF rotation
     * when built by the file constructor.
     */
    private String picResolution;
    private String picHashCode;
    private String maker;
    private String model;
    private String fNumber;
    private String isoSpeed;
    private String exposureBiasValue;
    private String focalLength;
    private String maxApertureValue;
    private String meteringMode;
    private String subjectDistance;
    private String flash;
    private String flashEnergy;
    private String mm35;
    
    private File ThumbnailsFile;
    private File sourceImageFile;// 原始图像文件
    private File tempFile;
    private File soundFile;  //音频文件
    private File imgFile;  //图片文件
	
    public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getfNumber() {
		return fNumber;
	}

	public void setfNumber(String fNumber) {
		this.fNumber = fNumber;
	}

	public String getIsoSpeed() {
		return isoSpeed;
	}

	public void setIsoSpeed(String isoSpeed) {
		this.isoSpeed = isoSpeed;
	}

	public String getExposureBiasValue() {
		return exposureBiasValue;
	}

	public void setExposureBiasValue(String exposureBiasValue) {
		this.exposureBiasValue = exposureBiasValue;
	}

	public String getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(String focalLength) {
		this.focalLength = focalLength;
	}

	public String getMaxApertureValue() {
		return maxApertureValue;
	}

	public void setMaxApertureValue(String maxApertureValue) {
		this.maxApertureValue = maxApertureValue;
	}

	public String getMeteringMode() {
		return meteringMode;
	}

	public void setMeteringMode(String meteringMode) {
		this.meteringMode = meteringMode;
	}

	public String getSubjectDistance() {
		return subjectDistance;
	}

	public void setSubjectDistance(String subjectDistance) {
		this.subjectDistance = subjectDistance;
	}

	public String getFlash() {
		return flash;
	}

	public void setFlash(String flash) {
		this.flash = flash;
	}

	public String getFlashEnergy() {
		return flashEnergy;
	}

	public void setFlashEnergy(String flashEnergy) {
		this.flashEnergy = flashEnergy;
	}

	public String getMm35() {
		return mm35;
	}

	public void setMm35(String mm35) {
		this.mm35 = mm35;
	}
 
	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getPicHashCode() {
		return picHashCode;
	}

	public void setPicHashCode(String picHashCode) {
		this.picHashCode = picHashCode;
	}

	public int getIsCover() {
		return isCover;
	}

	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public File getThumbnailsFile() {
		return ThumbnailsFile;
	}

	public void setThumbnailsFile(File thumbnailsFile) {
		ThumbnailsFile = thumbnailsFile;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}

	/**
	 * Used by Parcel to rebuild instances; createFromParcel delegates to the Parcel constructor,
	 * and newArray returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<UploadFileEntity> CREATOR = new Creator<UploadFileEntity>() {
		 @Override  
	        public UploadFileEntity[] newArray(int size)  
	        {  
	            return new UploadFileEntity[size];  
	        }  
	      
	        @Override  
	        public UploadFileEntity createFromParcel(Parcel source)  
	        {  
	            return new UploadFileEntity(source);  
	        }  
	};
	
	public UploadFileEntity(){	
	}

	/**
	 * Reads the same fields in the same order and with the same types as writeToParcel; adding,
	 * removing or reordering a field on one side only shifts every later read and corrupts the
	 * rebuilt object. isChecked travels as a single byte, where any nonzero value means true.
	 */
	public UploadFileEntity(Parcel source) {
		imgId = source.readString();
		contentId = source.readString();
		imgType = source.readInt();
		radioTime = source.readInt();
		picPrice = source.readDouble();
		picWeight = source.readLong();
		soundFile = (File)source.readSerializable();
		imgFile = (File)source.readSerializable();
		sourceImageFile = (File)source.readSerializable();
		picResolution = source.readString();
		tempFile = (File)source.readSerializable();
		sort = source.readInt();
		isCover = source.readInt();
		description = source.readString();
		picHashCode = source.readString();
		isChecked = source.readByte() == 0 ? false : true;
		index = source.readLong();
		maker = source.readString();
		model = source.readString();
		fNumber = source.readString();
		isoSpeed = source.readString();
		exposureBiasValue = source.readString();
		focalLength = source.readString();
		maxApertureValue = source.readString();
		meteringMode = source.readString();
		subjectDistance = source.readString();
		flash = source.readString();
		flashEnergy = source.readString();
		mm35 = source.readString();
		type = source.readInt();
		useType = source.readInt();
	}
    /**
     * 构造对象
     * @param imgFile
     * @param imgType
     */
    public UploadFileEntity(File imgFile, int imgType){
    	// Passes the same file as both upload image and source, so resolution, rotation, hash and
    	// weight all come from imgFile.
    	this(imgFile, imgFile, imgType);
    }
    /**
     * 构造对象
     * @param imgFile
     * @param sourceFile
     * @param imgType
     */
    public UploadFileEntity(File imgFile, File sourceFile, int imgType){
    	// Each constructed entry gets a fresh id from UploadTool, so two entries built from the
    	// same file still differ in imgId and therefore in equals.
    	this.imgId = UploadTool.createFileId();
    	this.imgType = imgType;
    	int[] resultSize = ImageUtils.getBitmapSize(imgFile);
    	// This second call replaces the first result, so the recorded size is the one read from
    	// sourceFile.
    	resultSize = ImageUtils.getBitmapSize(sourceFile);
    	//根据exif旋转角度，计算图片的真实尺寸
    	int degree = ImageUtils.readPictureDegree(sourceFile.getPath());
    	try {
			// HashUtil.getMD5 is given imgFile's absolute path; any exception is only printed and
			// leaves picHashCode null, which equals and hashCode then compare like any other
			// value.
			this.picHashCode = HashUtil.getMD5(imgFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// A rotation of 90 or 270 degrees swaps the two numbers: a size of {4000, 3000} with
    	// degree 90 is recorded as "3000*4000", while degree 0 or 180 keeps "4000*3000".
    	if(degree%180 != 0){
    		this.picResolution = resultSize[1]+"*"+resultSize[0];
    	}else{
    		this.picResolution = resultSize[0]+"*"+resultSize[1];
    	}
    	this.imgFile = imgFile;
    	// Goes through the setter rather than the field so that picWeight is set to the source
    	// file's length.
    	setSourceImageFile(sourceFile);
    }
	public String getPicResolution() {
		return picResolution;
	}
	public void setPicResolution(String picResolution) {
		this.picResolution = picResolution;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public int getImgType() {
		return imgType;
	}
	public void setImgType(int imgType) {
		this.imgType = imgType;
	}
	public int getRadioTime() {
		return radioTime;
	}
	public void setRadioTime(int radioTime) {
		this.radioTime = radioTime;
	}
	public double getPicPrice() {
		return picPrice;
	}
	public void setPicPrice(double picPrice) {
		this.picPrice = picPrice;
	}
	public long getPicWeight() {
		return picWeight;
	}
	public void setPicWeight(long picWeight) {
		this.picWeight = picWeight;
	}
	public File getSoundFile() {
		return soundFile;
	}
	public void setSoundFile(File soundFile) {
		this.soundFile = soundFile;
	}
	public File getImgFile() {
		return imgFile;
	}
	public void setImgFile(File imgFile) {
		this.imgFile = imgFile;
	}
	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	/**
	 * No file descriptors are written into the parcel, so there are no special contents to report.
	 */
	public int describeContents() {
		return 0;
	}
	public File getSourceImageFile() {
		return sourceImageFile;
	}

	public void setSourceImageFile(File sourceImageFile) {
		this.sourceImageFile = sourceImageFile;
		// picWeight changes only for a non-null file; passing null clears sourceImageFile but
		// keeps the previous weight. File.length() returns 0 for a file that does not exist.
		if(sourceImageFile != null){
			setPicWeight(sourceImageFile.length());
		}
	}

	public File getTempFile() {
		return tempFile;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	/**
	 * The order here is the format the Parcel constructor reads back. Files go through
	 * writeSerializable, so the receiving side gets new File objects carrying the same paths.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgId);
		dest.writeString(contentId);
		dest.writeInt(imgType);
		dest.writeInt(radioTime);
		dest.writeDouble(picPrice);
		dest.writeLong(picWeight);
		dest.writeSerializable(soundFile);
		dest.writeSerializable(imgFile);
		dest.writeSerializable(sourceImageFile);
		dest.writeString(picResolution);
		dest.writeSerializable(tempFile);
		dest.writeInt(sort);
		dest.writeInt(isCover);
		dest.writeString(description);
		dest.writeString(picHashCode);
		dest.writeByte((byte)(isChecked ? 1 : 0));
		dest.writeLong(index);
		dest.writeString(maker);
		dest.writeString(model);
		dest.writeString(fNumber);
		dest.writeString(isoSpeed);
		dest.writeString(exposureBiasValue);
		dest.writeString(focalLength);
		dest.writeString(maxApertureValue);
		dest.writeString(meteringMode);
		dest.writeString(subjectDistance);
		dest.writeString(flash);
		dest.writeString(flashEnergy);
		dest.writeString(mm35);
		dest.writeInt(type);
		dest.writeInt(useType);
	}

	//添加一个图片信息的json
	public String getFileInfo2JSON(String userCode) {
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("userCode", userCode);
			json.put("imgId", imgId);
			json.put("picType", imgType);
			json.put("contentId", contentId);
			json.put("radioTime", radioTime);
			json.put("picPrice", picPrice);
			json.put("picWeigth", picWeight);
			json.put("tkId", "4");
			json.put("picResolution", picResolution);
			json.put("description", description);
			json.put("picHashCode", picHashCode);
			json.put("isCover", isCover);
			json.put("sort", sort);
			json.put("maker", maker);
			json.put("model", model);
			json.put("fNumber", fNumber);
			json.put("isoSpeed", isoSpeed);
			json.put("exposureBiasValue", exposureBiasValue);
			json.put("focalLength", focalLength);
			json.put("maxApertureValue", maxApertureValue);
			json.put("meteringMode", meteringMode);
			json.put("subjectDistance", subjectDistance);
			json.put("flash", flash);
			json.put("flashEnergy", flashEnergy);
			json.put("mm35", mm35);
			json.put("type", type);
			json.put("useType", useType);
			jsonArr.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr.toString();
	}

	@Override
	public String toString() {
		// Lists only some fields: index, isChecked, type, useType, _ID and the camera text fields
		// are left out.
		return "UploadFileEntity [imgId=" + imgId + ", imgType=" + imgType
				+ ", contentId=" + contentId + ", radioTime=" + radioTime
				+ ", picPrice=" + picPrice + ", picWeight=" + picWeight
				+ ", soundFile=" + soundFile + ", imgFile=" + imgFile
				+ ", picResolution=" + picResolution + ", tempFile=" + tempFile
				+ ", isCover=" + isCover + ", description=" + description
				+ ", picHashCode=" + picHashCode + ", sort=" + sort
				+ ", sourceImageFile=" + sourceImageFile + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UploadFileEntity other = (UploadFileEntity) obj;
		if (imgId == null) {
			if (other.imgId != null)
				return false;
		} else if (!imgId.equals(other.imgId))
			return false;
		if (index != other.index)
			return false;
		if (picHashCode == null) {
			if (other.picHashCode != null)
				return false;
		} else if (!picHashCode.equals(other.picHashCode))
			return false;
		if (sourceImageFile == null) {
			if (other.sourceImageFile != null)
				return false;
		} else if (!sourceImageFile.equals(other.sourceImageFile))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal entries get equal hashes.
		// The long index is folded into an int by XOR of its high and low 32 bits, e.g. index
		// 4294967297 (high 1, low 1) folds to 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((imgId == null) ? 0 : imgId.hashCode());
		result = prime * result + (int) (index ^ (index >>> 32));
		result = prime * result + ((picHashCode == null) ? 0 : picHashCode.hashCode());
		result = prime * result + ((sourceImageFile == null) ? 0 : sourceImageFile.hashCode());
		return result;
	}
}
