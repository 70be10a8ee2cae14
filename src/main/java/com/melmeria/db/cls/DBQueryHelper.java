/*
 * Collects the parts of a database query: which database, equality and LIKE conditions, paging
 * values, ordering and an attached object. Conditions live in two maps keyed by the compared
 * value, with the column Property as the map value. reset returns every field to its default so
 * one instance can be reused; release also drops the maps.
 */
package com.melmeria.db.cls;

import androidx.collection.ArrayMap;

import org.greenrobot.greendao.Property;

public class DBQueryHelper {

	public SpeechDBMgr.DB_TYPE dbType;
	public ArrayMap<String, Property> likeMap;
	public ArrayMap<String, Property> eqMap;
	/**
	 * -1 is the unset value for offset, limit and pageIndex, and reset restores it.
	 */
	public int offset = -1;
	public int limit = -1;
	public int pageIndex = -1;
	public boolean isConOr;
	public boolean isDesc;
	public Property orderProperty;
	public Object data;

	public DBQueryHelper() {
		likeMap = new ArrayMap<String, Property>();
		eqMap = new ArrayMap<String, Property>();
	}

	public DBQueryHelper(SpeechDBMgr.DB_TYPE dbtype) {
		this();
		setDbType(dbtype);
	}

	/**
	 * The map is keyed by value, so adding the same value again for another property replaces the
	 * earlier entry. One property can still appear under several values.
	 */
	public void addToEqMap(Property property, String value) {
		eqMap.put(value, property);
	}

	public void addToLikeMap(Property property, String value) {
		likeMap.put(value, property);
	}

	public void delItemEqMap(String value) {
		eqMap.remove(value);
	}

	public void delItemLikeMap(String value) {
		likeMap.remove(value);
	}

	public void emptyEqMap() {
		eqMap.clear();
	}

	public void emptyLikeMap() {
		likeMap.clear();
	}

	public Object getData() {
		return data;
	}

	public SpeechDBMgr.DB_TYPE getDbType() {
		return dbType;
	}

	public ArrayMap<String, Property> getEqMap() {
		return eqMap;
	}

	public ArrayMap<String, Property> getLikeMap() {
		return likeMap;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public Property getOrderProperty() {
		return orderProperty;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public boolean isConOr() {
		return isConOr;
	}

	public boolean isDesc() {
		return isDesc;
	}

	/**
	 * Tolerates null maps, so it still returns true after release.
	 */
	public boolean noCon() {
		return (eqMap == null || eqMap.isEmpty())
				&& (likeMap == null || likeMap.isEmpty());
	}

	public void release() {
		reset(null);
		// After this the maps are null, and the addTo and delItem methods would throw
		// NullPointerException.
		likeMap = null;
		eqMap = null;
	}

	/**
	 * Passing null clears the database type as well; the maps are emptied but kept.
	 */
	public void reset(SpeechDBMgr.DB_TYPE dbtype) {
		if (eqMap != null) {
			eqMap.clear();
		}

		if (likeMap != null) {
			likeMap.clear();
		}

		offset = -1;
		limit = -1;
		pageIndex = -1;
		isConOr = false;
		isDesc = false;
		orderProperty = null;
		data = null;

		setDbType(dbtype);
	}

	public void setConOr(boolean isOr) {
		isConOr = isOr;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setDbType(SpeechDBMgr.DB_TYPE dbType) {
		this.dbType = dbType;
	}

	public void setDesc(boolean isDesc) {
		this.isDesc = isDesc;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOrderProperty(Property orderProperty) {
		this.orderProperty = orderProperty;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
