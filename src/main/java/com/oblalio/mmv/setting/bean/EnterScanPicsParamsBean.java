/*
 * Carries the parameters for opening the large-image viewer: the owner's user id, the photo list,
 * the index of the photo to show, the ScanPicsType entry source, a picture-update flag, a page id
 * and an origin. It also holds an optional list of cached URLs and the gifPositions string. The
 * six-argument constructor fills the core fields, while comeFrom, cachedImageUrls and gifPositions
 * are set only through setters.
 */
package com.oblalio.mmv.setting.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 进入查看大图页面的一些相关参数
 * 
 */
public class EnterScanPicsParamsBean implements Serializable {

	/**
	 * Serializing this bean also serializes photoList, so its runtime list type and
	 * CamgirlPhotoBean must stay Serializable.
	 */
	private static final long serialVersionUID = 5361792835239685501L;

	/**
	 * Entry source of the viewer, stored in the type field.
	 */
	public enum ScanPicsType {
		SCAN_PIC_FROM_THUMBNAIL, SCAN_PIC_FROM_PREVIEW, SCAN_PIC_FROM_NORMAL, SCAN_USER_BIG_HEAD_PIC
	}

	private String userId;

	/**
	 * 图片链接集合
	 */
	private List<CamgirlPhotoBean> photoList;

	/**
	 * 图片链接集合
	 */
	private ArrayList<String> cachedImageUrls;

	private String gifPositions;

	/**
	 * 当前显示哪一张大图
	 */
	private int scanIndex;

	public int getScanIndex() {
		return scanIndex;
	}

	public void setScanIndex(int scanIndex) {
		this.scanIndex = scanIndex;
	}

	/**
	 * 类型
	 */
	private ScanPicsType type;

	private boolean isPicUpdate;

	private String pageId;

	private String comeFrom;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ScanPicsType getType() {
		return type;
	}

	public void setType(ScanPicsType type) {
		this.type = type;
	}

	public boolean isPicUpdate() {
		return isPicUpdate;
	}

	public void setPicUpdate(boolean isPicUpdate) {
		this.isPicUpdate = isPicUpdate;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public EnterScanPicsParamsBean() {
		super();
	}

	public EnterScanPicsParamsBean(String userId,
			List<CamgirlPhotoBean> photoList, ScanPicsType type,
			boolean isPicUpdate, int scanIndex, String pageId) {
		super();
		this.userId = userId;
		// The list reference is stored as given, so later changes the caller makes to it show
		// through this bean.
		this.photoList = photoList;
		this.type = type;
		this.isPicUpdate = isPicUpdate;
		this.scanIndex = scanIndex;
		this.pageId = pageId;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public List<CamgirlPhotoBean> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<CamgirlPhotoBean> photoList) {
		this.photoList = photoList;
	}

	public ArrayList<String> getCachedImageUrls() {
		return cachedImageUrls;
	}

	public void setCachedImageUrls(ArrayList<String> cachedImageUrls) {
		this.cachedImageUrls = cachedImageUrls;
	}

	public String getGifPositions() {
		return gifPositions;
	}

	public void setGifPositions(String gifPositions) {
		this.gifPositions = gifPositions;
	}

}
