/*
 * Holds one searchable text entry, with its pinyin forms, type, score and media fields, stored
 * through the TitleDataDao that SpeechDBMgr uses and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle fields in one fixed order: the nullable id
 * behind a presence byte, then the strings, then the numbers and the flag. Both sides must stay in
 * step, or every later field is read wrongly. Equality and hashing depend only on srcText, so two
 * entries with the same source text are equal whatever their other fields hold.
 */
package com.melmeria.db.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TitleData implements Parcelable
{
    /**
     * Boxed so it can be null, which is why the parcel writes a presence byte before it.
     */
    public Long id;
	/** 【text】不能为空 */
	public String srcText;

    /**【chsText】当前显示的text */
	public String chsText;
    /** 【pinYin】拼音, 用空格切割*/
    public String pinYin;
    /** 【pinYinNoSpace】没有空格的拼音, 用于匹配, 如"ni hao" ==> "nihao"*/
    public String pinYinNoSpace;
    /** 【letter】拼音首字母缩写, 用于匹配*/
    public String letter;
	/** 【textType】类型 */
	public String textType;

    /** 【pinYinNum】拼音数量 */
    public int pinYinNum;
    /** 【secore】结果打分, 默认为0 */
    public float secore;

	/** 【pid】 视频id */
	public String pid;
	/** 【cid】 分类id */
	public String cid;
	/** 【year】 发行时间 */
	public String year;
	/** 【language】 语言 */
	public String language;
	/** 【director】 导演*/
	public String director;
	/** 【actor】 演员 */
	public String actor;
	/** 【area】 地区*/
	public String area;
	/** 【img】 海报图url */
	public String img;
	/** 【isCategory】 是否是分类类型 */
	public boolean isCategory;
    /** [mid] 类型标识 */
	public int mid;
	/** [timestamp] 时间戳 */
	public String timestamp;
    /** 【showName】 显示的名字 **/
    public String showName;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }

	public String getSrcText(){ return srcText; }
	public void setSrcText(String srcText){ this.srcText = srcText; }
	public String getChsText(){ return chsText; }
	public void setChsText(String chsText){ this.chsText = chsText; }
	public String getTextType(){ return textType; }
	public void setTextType(String textType){ this.textType = textType; }
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }
	public String getLanguage(){ return language; }
	public void setLanguage(String language){ this.language = language; }
	public String getDirector() { return director; }
	public void setDirector(String director) { this.director = director; }
	public String getActor() { return actor; }
	public void setActor(String actor) { this.actor = actor; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getImg(){ return img; }
	public void setImg(String img){ this.img = img; }
	public String getPinYin() { return pinYin; }
	public void setPinYin(String pinYin) { this.pinYin = pinYin; }
	public String getPinYinNoSpace() { return pinYinNoSpace; }
	public void setPinYinNoSpace(String pinYinNoSpace) { this.pinYinNoSpace = pinYinNoSpace; }
	public String getLetter(){ return letter; }
	public void setLetter(String letter){ this.letter = letter; }
	public int getPinYinNum(){ return pinYinNum; }
	public void setPinYinNum(int pinYinNum){ this.pinYinNum = pinYinNum; }
	public float getSecore() { return secore; }
	public void setSecore(float secore){ this.secore = secore; }
	public boolean getIsCategory(){ return isCategory; }
	public void setIsCategory(boolean isCategory){ this.isCategory = isCategory; }
	public int getMid(){ return mid; }
	public void setMid(int mid){ this.mid = mid; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getShowName(){ return showName; }
	public void setShowName(String showName){ this.showName=showName; }
	/** 是否是有效的数据 */
	public boolean isDataOK(){
		// Both null and empty srcText count as invalid; equals depends on this check.
		return !TextUtils.isEmpty(srcText);
	}

	/**
	 * Lists every field except id.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("[TitleData:");
		builder.append(" srcText=").append(srcText).append(" chsText=").append(chsText)
			.append(" pinYin=").append(pinYin).append(" pinYinNoSpace=").append(pinYinNoSpace)
				.append(" letter=").append(letter).append(" textType=").append(textType)
				.append(" pinYinNum=").append(pinYinNum).append(" secore=").append(secore)
				.append(" pid=").append(pid).append(" cid=").append(cid).append(" year=").append(year)
				.append(" language=").append(language)
				.append(" director=").append(director).append(" actor=").append(actor).append(" area=").append(area)
				.append(" img=").append(img).append(" isCategory=").append(isCategory)
				.append(" mid=").append(mid).append(" timestamp=").append(timestamp)
				.append(" showName=").append(showName)
				.append("]");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}
	/**
	 * Order must match TitleData(Parcel): id 42 is written as byte 1 and then long 42, while a
	 * null id is written as byte 0 alone, and the strings follow.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		if (id == null) {
			parcel.writeByte((byte) 0);
		} else {
			parcel.writeByte((byte) 1);
			parcel.writeLong(id);
		}
		parcel.writeString(srcText);
		parcel.writeString(chsText);
		parcel.writeString(pinYin);
		parcel.writeString(pinYinNoSpace);
		parcel.writeString(letter);
		parcel.writeString(textType);
		parcel.writeString(pid);
		parcel.writeString(cid);
		parcel.writeString(year);
		parcel.writeString(language);
		parcel.writeString(director);
		parcel.writeString(actor);
		parcel.writeString(area);
		parcel.writeString(img);
		parcel.writeString(timestamp);
		parcel.writeString(showName);
		parcel.writeInt(pinYinNum);
		parcel.writeInt(mid);
		parcel.writeFloat(secore);
		// Stored as byte 1 or 0; the reader treats any non-zero byte as true.
		parcel.writeByte((byte) (isCategory ? 1 : 0));
	}
	/**
	 * Leaves id null, strings null, numbers 0 and isCategory false.
	 */
	public TitleData(){

	}
	/**
	 * Reads in exactly the order writeToParcel wrote, including the presence byte before id.
	 */
	public TitleData(Parcel in) {
		if (in.readByte() == 0) {
			id = null;
		} else {
			id = in.readLong();
		}
		srcText = in.readString();
		chsText = in.readString();
		pinYin = in.readString();
		pinYinNoSpace = in.readString();
		letter = in.readString();
		textType = in.readString();
		pid = in.readString();
		cid = in.readString();
		year = in.readString();
		language = in.readString();
		director = in.readString();
		actor = in.readString();
		area = in.readString();
		img = in.readString();
		timestamp = in.readString();
		showName = in.readString();
		pinYinNum = in.readInt();
		mid = in.readInt();
		secore = in.readFloat();
		isCategory = in.readByte() != 0;
	}

	/**
	 * Android looks up a public static field with this name to rebuild TitleData objects and
	 * arrays from a parcel.
	 */
	public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
		@Override
		public TitleData createFromParcel(Parcel in) {
			return new TitleData(in);
		}

		@Override
		public TitleData[] newArray(int size) {
			return new TitleData[size];
		}
	};
	/**
	 * Equal only when both entries have non-empty srcText and the texts match; an entry with empty
	 * srcText equals no entry at all, including itself.
	 */
	@Override
	public boolean equals(Object o){
		if(o != null && o instanceof TitleData){
			TitleData td = (TitleData)o;
			if(td.isDataOK() && this.isDataOK()){

				return this.srcText.equals(td.getSrcText());
			}
		}
		return false;
	}
	@Override
	public int hashCode(){
		// Hashes srcText alone, so entries that are equal share a hash; a null srcText gives 0.
		return srcText == null ? 0 : srcText.hashCode();
	}
	/**
	 * Sets every field, id included and allowed to be null; the parameters follow the same order
	 * as the parcel fields.
	 */
	public TitleData(Long id, String srcText, String chsText, String pinYin, String pinYinNoSpace, String letter, String textType, String pid, String cid, String year, String language, String director, String actor, String area, String img, String timestamp, String showName, int pinYinNum, int mid, float secore, boolean isCategory) {
		this.id = id;
		this.srcText = srcText;
		this.chsText = chsText;
		this.pinYin = pinYin;
		this.pinYinNoSpace = pinYinNoSpace;
		this.letter = letter;
		this.textType = textType;
		this.pid = pid;
		this.cid = cid;
		this.year = year;
		this.language = language;
		this.director = director;
		this.actor = actor;
		this.area = area;
		this.img = img;
		this.timestamp = timestamp;
		this.showName = showName;
		this.pinYinNum = pinYinNum;
		this.mid = mid;
		this.secore = secore;
		this.isCategory = isCategory;
	}

}
