/*
 * Turns one recognized Chinese voice command into an intent held in public fields: meaning type,
 * playback command, seek length, item index, title, category and target program type. parseMeanBK
 * is the entry point. It strips 我想/我要, an opening verb and a leading 看, splits on category words,
 * and passes each piece to parseItemMeanBK. That method tries playback controls, then the head
 * patterns that peel suffixes and read numerals, then the program-type prefixes in checkAppType,
 * which feeds leftover text back into parseMeanBK. Parsing never clears fields, so call reset
 * before each new utterance.
 */
package com.melmeria.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.player.model.CategoryKind;
import app.player.model.ChineseNumbers;
import app.player.model.ChineseWord;
import app.player.model.Candidate;
import app.player.model.MatchState;
import app.player.model.PlaybackCommand;
import app.player.model.ProgramType;
import app.player.model.SearchScope;
import app.player.model.VoiceMeaning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse methods write these public fields directly, so parsing state and the finished result are
 * the same object that callers read or parcel.
 */
public class MeanParser implements Parcelable{
	public static final String TAG = MeanParser.class.getSimpleName();
	
	/**
	 * Tried in order, and the first one found splits the text, so longer words come first.
	 * "动作分类的电影" splits at "分类的" into "动作" and "电影"; testing "的" first would leave "动作分类" as the
	 * category.
	 */
	public static final Pattern[] kindDePatternArr = {
		Pattern.compile("分类的"),
		Pattern.compile("分类"),
		Pattern.compile("类的"),
		Pattern.compile("的"),
	};
	public static final Pattern allNumPattern = Pattern.compile("^[0-9]+$");
	/**
	 * The digits must come first: group 1 is the number and group 2 the unit. Any run of 个 is
	 * allowed before 小时, so "2个小时" and "2小时" read the same.
	 */
	public static final Pattern seekTimePattern = Pattern.compile("^(\\d+)((个*小时|分钟|毫秒|秒))");
	public static final Pattern allZhsNumPattern = Pattern.compile("^[零一二三四五六七八九十百千万亿]+$");
	/**
	 * Matches 我 plus up to two of 想/要 at the start, covering "我想", "我要" and "我想要".
	 */
	public static final Pattern wantPattern = Pattern.compile("^(我[想要]{0,2})");
	
	/**
	 * Used as head pattern 4 to drop a 的 at the start or end of a piece.
	 */
	public static final Pattern dePattern = Pattern.compile("(^的)|(的$)");
	/**
	 * The lookbehind keeps the verb out of the match, so group() is everything after the first
	 * place a verb ends: "请播放新闻" gives "新闻". If the text ends with the verb, the match is empty.
	 */
	public static final Pattern openPattern = Pattern.compile("(?<=(有没有|切换到|播放|回到|打开|看一下|跳转到|搜索|启动|显示|演示|展示))(.*)");
	/**
	 * Drops a leading 看: "看新闻" and "打开看新闻" both leave "新闻".
	 */
	public static final Pattern kanPattern = Pattern.compile("(?<=^(看))(.*)");
	
	/**
	 * Applied in index order by parseItemMeanBK, each on the text left by the previous one. Index
	 * 0 cuts a media or channel suffix ("中央一台" leaves "中央一"), 1 drops leading 第, 2 reads a whole
	 * numeral, 3 splits a numeral from trailing text, and 4 trims 的.
	 */
	public static final Pattern []headPatternArr = {
		Pattern.compile("(.*)(?=[的|地]*(电影|电视剧|影片|节目|频道|台)$)"),
		Pattern.compile("^(第*)(.*)([集个页台部]{0,5})$"),
		Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})$"),
		Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})(.+)"),
		dePattern,
	};
	
	/**
	 * Index order decides the ProgramType set in checkAppType. (?!剧) leaves 电视剧 to the VOD
	 * patterns.
	 */
	public static final Pattern []selfAppPatternArr = {
		Pattern.compile("(?<=^(电视|直播|节目)的?)(?!剧)(.*)"),
		Pattern.compile("(?<=^(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
		Pattern.compile("(?<=^(成人)(电视|直播|节目)的?)(?!剧)(.*)"),
		Pattern.compile("(?<=^(成人)(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
		Pattern.compile("(?<=^(回看|直播回放|回放)的?)(.*)"),
		Pattern.compile("(?<=^((下载)?应用市场)的?)(.*)"),
	};
	
	/**
	 * The first pattern found wins and most are unanchored, so order matters. "退出全屏" must meet
	 * index 2 before index 3, which would also find "全屏". "恢复全屏" meets index 3 before the 恢复 of
	 * index 6. Indexes 0 and 1 match only the bare words.
	 */
	public static final Pattern []ctrlPatternArr = {
		Pattern.compile("^(播放)$"),
		Pattern.compile("^(退出)$"),
		Pattern.compile("(退出|取消)全屏"),
		Pattern.compile("(恢复|进入)*全屏"),
		Pattern.compile("(暂停|扇平)(播放)?"),
		Pattern.compile("(停止|结束)(播放)?"),
		Pattern.compile("(开始|恢复)(播放)?"),
		Pattern.compile("(快退|会退所|会退)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
		Pattern.compile("(快进|会进|外径|爱静|会计)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
		Pattern.compile("(上一)(页|部|个|台|频道|节目|影片|集)"),
		Pattern.compile("(下一)(页|部|个|台|频道|节目|影片|集)"),
		Pattern.compile("^(收藏|历史)的*(.*)(节目|影片|列表|记录)*"),
	};
	
	public static final int headPatternNum = headPatternArr.length;
	public static final int selfAppPatternNum = selfAppPatternArr.length;
	public static final int ctrlPatternNum = ctrlPatternArr.length;
	public static final int kindDePatternNum = kindDePatternArr.length;
	
	public ProgramType mainAppType;
	public String srcText;
	public String titleTextTypeName;	
	public String timestamp;
	public String jumpAppPck;
	/**
	 * Holds the name() of the ProgramType chosen by checkAppType.
	 */
	public String jumpAppName;
	public String title;
	public String category;
	/**
	 * -1 means no number was read. It is set from a spoken numeral, or to 0 when a category type
	 * is known but no title or category text remains.
	 */
	public long itemIndex;
	public VoiceMeaning meanType;
	public SearchScope mediaType;
	public PlaybackCommand playCtrlType;
	public CategoryKind categoryType;
	/**
	 * -1 means no seek was parsed; makeSeekMs adds to this value rather than replacing it.
	 */
	public long seekMs;// 快进后退用的ms
	public int itemNum;
	public int pageNum;
	public int dbLimit;
	public String queryDBCon;
	public int pageIndex;

	public String getCategory() {
		return category;
	}
	public CategoryKind getCategoryType() {
		return categoryType;
	}
	public int getDbLimit() {
		return dbLimit;
	}
	public long getItemIndex() {
		return itemIndex;
	}
	public int getItemNum() {
		return itemNum;
	}
	public String getJumpAppName() {
		return jumpAppName;
	}
	public String getJumpAppPck() {
		return jumpAppPck;
	}
	public ProgramType getMainAppType() {
		return mainAppType;
	}
	public VoiceMeaning getMeanType() {
		return meanType;
	}
	public SearchScope getMediaType() {
		return mediaType;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public int getPageNum() {
		return pageNum;
	}
	public PlaybackCommand getPlayCtrlType() {
		return playCtrlType;
	}
	public String getQueryDBCon() {
		return queryDBCon;
	}
	public long getSeekMs() {
		return seekMs;
	}
	public String getSrcText() {
		return srcText;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getTitle() {
		return title;
	}
	public String getTitleTextTypeName() {
		return titleTextTypeName;
	}

	/**
	 * Starts from the unset values that reset assigns.
	 */
	public MeanParser(ProgramType mainAppType) {
		this.reset(mainAppType);
	}
	
	/**
	 * Returns every field to its unset value: empty strings, null enums, -1 for seekMs, pageIndex
	 * and itemIndex, and 0 for the counts. makeSeekMs and parseMeanBK test these values, so a
	 * reused instance needs this call first. Returns this for chaining.
	 */
	public MeanParser reset(ProgramType mainAppType) {
		this.mainAppType = mainAppType;
		this.srcText = "";
		this.titleTextTypeName = "";
		this.timestamp = "";
		this.jumpAppPck = "";
		this.jumpAppName = "";
		this.title = "";
		this.category = "";
		this.queryDBCon = "";
		this.meanType = null;
		this.mediaType = null;
		this.playCtrlType = null;
		this.categoryType = null;
		this.seekMs = -1;
		this.pageIndex = -1;
		this.itemIndex = -1;
		this.dbLimit = 0;
		this.pageNum = 0;
		this.itemNum = 0;
		return this;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryType(CategoryKind categoryType) {
		this.categoryType = categoryType;
	}

	public void setDbLimit(int dbLimit) {
		this.dbLimit = dbLimit;
	}

	public void setItemIndex(long itemIndex) {
		this.itemIndex = itemIndex;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public void setJumpAppName(String jumpAppName) {
		this.jumpAppName = jumpAppName;
	}

	public void setJumpAppPck(String jumpAppPck) {
		this.jumpAppPck = jumpAppPck;
	}

	public void setMainAppType(ProgramType mainAppType) {
		this.mainAppType = mainAppType;
	}

	public void setMeanType(VoiceMeaning meanType) {
		this.meanType = meanType;
	}

	public void setMediaType(SearchScope mediaType) {
		this.mediaType = mediaType;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPlayCtrlType(PlaybackCommand playCtrlType) {
		this.playCtrlType = playCtrlType;
	}

	public void setQueryDBCon(String queryDBCon) {
		this.queryDBCon = queryDBCon;
	}

	public void setSeekMs(long seekMs) {
		this.seekMs = seekMs;
	}

	public void setSrcText(String srcText) {
		this.srcText = srcText;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleTextTypeName(String titleTextTypeName) {
		this.titleTextTypeName = titleTextTypeName;
	}
	
	/**
	 * Lists every field on one line for logging.
	 */
	@Override
	public String toString() {
		final StringBuilder strBuf = new StringBuilder("[MeanParser:");
		strBuf.append(" mainAppType=").append(mainAppType)
			.append(" category=").append(category)
			.append(" title=").append(title)
			.append(" titleTextTypeName=").append(titleTextTypeName)
			.append(" itemIndex=").append(itemIndex)
			.append(" jumpAppName=").append(jumpAppName)
			.append(" jumpAppPck=").append(jumpAppPck)
			.append(" meanType=").append(meanType)
			.append(" mediaType=").append(mediaType)
			.append(" playCtrlType=").append(playCtrlType)
			.append(" categoryType=").append(categoryType)
			.append(" seekMs=").append(seekMs)
			.append(" timestamp=").append(timestamp)
			.append(" itemNum=").append(itemNum)
			.append(" pageNum=").append(pageNum)
			.append(" dbLimit=").append(dbLimit)
			.append(" queryDBCon=").append(queryDBCon)
			.append(" pageIndex=").append(pageIndex)
			.append(" srcText=").append(srcText)
			.append(" ]");
		return strBuf.toString();
	}
	
	/**
	 * Looks for a program-type prefix such as 电视, 电影, 回看 or 应用市场 at the start, taking the first
	 * pattern in selfAppPatternArr that matches. The text after the prefix is parsed again through
	 * parseMeanBK, which may overwrite meanType and other fields before the meaning is set at the
	 * end. Returns false, with no field changed, on empty text or no match.
	 */
	private boolean checkAppType(String data, final boolean isInCateMode) {
		if (TextUtils.isEmpty(data)) return false;
		
		for (int index = 0 ; index < selfAppPatternNum ; ++index) {
			final Pattern selfAppPattern = selfAppPatternArr[index];
			final Matcher matcher = selfAppPattern.matcher(data);
			if(matcher.find()){
				// group() excludes the prefix and an optional 的, so "电视新闻" leaves "新闻" and "电视"
				// alone leaves an empty title.
				data = matcher.group();
				
				this.title = TextUtils.isEmpty(data) ? "" : data;
				for(int i = 0 ,len = matcher.groupCount(); i < len; i++){
					String log = String.format("test regex checkAppType pattern%d group[%d]=%s",index,i, matcher.group(i));
				}
				
				switch (index) {
					case 0:
						this.jumpAppName = ProgramType.LIVE.name();
						break;
					case 1:
						this.jumpAppName = ProgramType.VOD.name();
						break;
					case 2:
						this.jumpAppName = ProgramType.CR_LIVE.name();
						break;
					case 3:
						this.jumpAppName = ProgramType.CR_VOD.name();
						break;
					case 4:
						this.jumpAppName = ProgramType.PLAYBACK.name();
						break;
					case 5:
						this.jumpAppName = ProgramType.MARKET.name();
						break;
					default:
						break;
				}
	
				// The leftover is parsed as a fresh command. In category mode, the title that
				// parse produced is then moved into category.
				if (!TextUtils.isEmpty(this.title)) {
					parseMeanBK(this.title);
					if( isInCateMode ){
						this.category = this.title;
						this.title = "";   
					}
				}
	
				// This replaces whatever the nested parse chose. With nothing left to open, "电视"
				// alone means jump to that app; otherwise the title or category is opened inside
				// it.
				if (!TextUtils.isEmpty(jumpAppName)) {
					if(TextUtils.isEmpty(title) && TextUtils.isEmpty(this.category)) {
						this.meanType = VoiceMeaning.MEAN_JUMP_OTH_APP;
					} else {
						this.meanType = VoiceMeaning.MEAN_OPEN;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * On the first matching pattern, sets meanType to MEAN_PLAY_CTRL and playCtrlType from the
	 * pattern's index; the seek patterns also compute seekMs. Index 11 marks a favourites or
	 * history request instead. Returns false on empty text or no match.
	 */
	private boolean checkCtrl(String data, boolean isInCateMode) {
		if(TextUtils.isEmpty(data)) return false;
		
		for (int index = 0; index < ctrlPatternNum; ++index) {
			Pattern ctrlPattern = ctrlPatternArr[index];
			final Matcher matcher = ctrlPattern.matcher(data);
			if (matcher.find()) {
				this.meanType = VoiceMeaning.MEAN_PLAY_CTRL;
				switch (index) {
					case 0:
					case 6:
						this.playCtrlType = PlaybackCommand.PLAY;
						break;
					case 1:
						this.playCtrlType = PlaybackCommand.EXIT;
						break;
					case 2:
						this.playCtrlType = PlaybackCommand.SCALE_SMALL;
						break;
					case 3:
						this.playCtrlType = PlaybackCommand.SCALE_BIG;
						break;
					case 4:
						this.playCtrlType = PlaybackCommand.PAUSE;
						break;
					case 5:
						this.playCtrlType = PlaybackCommand.STOP;
						break;
					case 7:
						this.playCtrlType = PlaybackCommand.REWIND;
						makeSeekMs(matcher);
						break;
					case 8:
						this.playCtrlType = PlaybackCommand.FORWARD;
						makeSeekMs(matcher);
						break;
					case 9:
						this.playCtrlType = PlaybackCommand.DOWN;
						break;
					case 10:
						this.playCtrlType = PlaybackCommand.UP;
						break;
					case 11:
						this.meanType = VoiceMeaning.MEAN_OPEN;	
						// Walks groups 0 through groupCount()-1, where group 0 is the whole match.
						// For "收藏列表", groups "收藏列表" and "收藏" set CATEGORY_FAV, and the greedy
						// group 2 "列表" switches meanType to MEAN_SHOW.
						for(int i = 0, len = matcher.groupCount(); i < len; i++ ){
							data = matcher.group(i);
							String log = String.format("test regex favhistoryPattern group[%d]=%s",i, data);
							if(!TextUtils.isEmpty(data)){
								if( data.contains("收藏") ){
									this.categoryType =  CategoryKind.CATEGORY_FAV;
									// Left unset in category mode, where this text is only the
									// first of several split pieces.
									if( !isInCateMode ){
										this.mediaType = SearchScope.MEDIA_MOVIE_CHAL;
									}
								}else if( data.contains("历史") ){
									this.categoryType =  CategoryKind.CATEGORY_HISTORY;
									if( !isInCateMode ){
										this.mediaType = SearchScope.MEDIA_MOVIE_CHAL;
									}
								}else if( data.contains("列表") || data.contains("记录") ) {
									this.meanType = VoiceMeaning.MEAN_SHOW;
								}
							}
						}
						break;
					default:
						break;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds every "<number><unit>" group of a fast-forward or rewind match to seekMs, which starts
	 * from 0 when it is still unset (-1). For "快进1分钟30秒" the groups "1分钟" and "30秒" add 60000 and 30000, 90000 in all.
	 * Groups that do not start with a digit, such as the verb alone or the bare unit, fail
	 * seekTimePattern and add nothing.
	 */
	private void makeSeekMs(Matcher matcher) {
		// multiple carries the scale of the unit read just before the number in the reverse walk
		// below; it goes back to 1 once that number is added.
		long multiple = 1L;
		if (seekMs < 0) seekMs = 0;
		for(int j = 0, len = matcher.groupCount(); j < len; j++ ){
			final String data = matcher.group(j);
			if(TextUtils.isEmpty(data)) continue;
			
			final Matcher timeMatcher = seekTimePattern.matcher(data);
			if(timeMatcher.find()) {
				// 从单位往数字倒序遍历，先取得单位再乘上数字
				for(int i = timeMatcher.groupCount() - 1; i >= 0; i--){
					final String timeStr = timeMatcher.group(i);
					if(TextUtils.isEmpty(timeStr))
						continue;
					
					if(allNumPattern.matcher(timeStr).find()){
						seekMs =  seekMs + (Long.parseLong(timeStr) * multiple );
						multiple = 1L;
					} else if( timeStr.equals("毫秒") ) {
						multiple = 1L;
					} else if( timeStr.equals("秒") ) {
						multiple = 1000L;
					} else if( timeStr.equals("分钟") ) {
						multiple = 1000L * 60;
					} else if( timeStr.endsWith("小时") ) {
						multiple = 1000L * 60 * 60;
					}
				}
			}
		}
	}

	/**
	 * Parses one piece of the command; isInCateMode decides whether the remaining text becomes
	 * category or title. Controls are tried first and return at once on a match. The head patterns
	 * follow, then checkAppType, then the defaults. Returns this.
	 */
	private MeanParser parseItemMeanBK(String itemTxt, final boolean isInCateMode) {
		if(checkCtrl(itemTxt, isInCateMode)) {
			return this;
		}
		
		String data = itemTxt;
		// isDiNum records a leading 第 and isTaiPinDao a media or channel suffix. Only these let
		// index 3 pull a number out of text like "三集". containTai and containChannel remember
		// which suffix to put back on the title.
		boolean isTaiPinDao = false, isDiNum = false, containTai = false, containChannel = false;
		// The loop also stops once data is empty, for example after a numeral has consumed the
		// piece.
		for (int index = 0; index < headPatternNum && !TextUtils.isEmpty(data); ++index) {
			final Pattern headPattern = headPatternArr[index]; 
			final Matcher matcher = headPattern.matcher(data);
			if (matcher.find()) {
				switch (index) {
					case 1:
						isDiNum = data.startsWith("第");
						// The walk starts at group 2, the text after any leading 第; since that
						// group is greedy, "第三集" gives "三集". Group 1, the 第 run, is used only when
						// nothing follows it.
						for(int i = matcher.groupCount() - 1; i >= 0; i--){
							final String group = matcher.group(i);
							String log = String.format("test regex pattern3 group[%d]=%s",i, group);
							if(!TextUtils.isEmpty(group)) {
								data = group;
								break;
							}
						}
						break;
					case 2:
						String log = String.format("test regex pattern4 dataBK=%s", data);
						// Digit runs mixed with Chinese numerals, as in "1万", are rewritten
						// through ChineseNumbers.toChineseNumber while other characters are
						// copied, so the whole text can be tested as Chinese numerals. All-digit
						// text skips this and is parsed directly further down.
						if(!allNumPattern.matcher(data).find()){
							final StringBuilder digitSB = new StringBuilder();
							final StringBuilder resultSB = new StringBuilder();
							final int len = data.length();
							String oneTxt = "";
							for(int i = 0;i < len; ++i )
							{
								oneTxt = data.substring(i, i + 1);
								if(allNumPattern.matcher(oneTxt).find()) {
									digitSB.append(oneTxt);
								} else {
									if(digitSB.length() > 0) {
										resultSB.append(ChineseNumbers.toChineseNumber(digitSB.toString()));
										digitSB.setLength(0);
									}
									
									resultSB.append(oneTxt);
								}
							}
							
							if(digitSB.length() > 0) {
								resultSB.append(ChineseNumbers.toChineseNumber(digitSB.toString()));
								digitSB.setLength(0);
							}
							data = resultSB.toString();
							
						}
						
						log = String.format("test regex pattern4 mid dataBK=%s",data);
						
						long toIndex;
						// Chinese numerals are cut into groups around 亿 and 万. Each Candidate's
						// score picks a four-character slot in state.flags, from score*4 to
						// score*4+3, so a larger score is a lower-order group. Without 亿 or 万 the
						// text goes to slot 3; "三万五千" puts "三" in slot 2 and "五千" in slot 3.
						if(allZhsNumPattern.matcher(data).find()){
							MatchState state = new MatchState();
							if(data.contains("亿")) {
								final String[] split_11 = data.split("亿");
								String[] split_10 = null;
								for(int i =0; i < split_11.length; i++) {
									final String value = split_11[i];
									if(value.contains("万")){
										split_10 = value.split("万");
										for(int j =0; j < split_10.length; j++) {
											final Candidate  candidate = new Candidate(i * 2 + j,split_10[j]);
											state.candidates.add(candidate);
										}
									} else {
										// For a part between or after 亿 marks with no 万, a single
										// character right after 亿 takes slot 2 and any other part
										// takes slot i*2+1.
										int score = i == 1 && value.length() == 1 ? 0 : 1;
										final Candidate  candidate = new Candidate(i * 2 + score,value);
										state.candidates.add(candidate);
									}
								}
							} else if(data.contains("万")) {
								final String[] split_10 = data.split("万");
								for(int i =0; i < split_10.length; i++) {
									final Candidate  candidate = new Candidate(i + 2,split_10[i]);
									state.candidates.add(candidate);
								}
							} else {
								final Candidate  candidate = new Candidate(3,data);
								state.candidates.add(candidate);
							}
							
							// Only the first candidate is marked matched. A digit starting any
							// later group gets 万 as its prevChar, so a short tail such as the "五"
							// in "三万五" is scaled by the prevChar rule rather than read as a bare
							// digit.
							if(state.candidates.size() > 0) {
								state.candidates.get(0).matched = true;
							}
							
							Candidate candidate = null;
							for(int k = 0 ; k < state.candidates.size(); k++) {
								candidate = state.candidates.get(k);
								// 每组的值补足四位后写入缓冲区对应的位置
								int start = candidate.score * 4;
								StringBuffer strBuf = state.flags;
								int end = start + 4;
								String value = candidate.text;
								int sum = 0;
								for (int m = 0; m < value.length(); m++) { 
									final String chaOne = value.substring(m, m + 1);
									if("一二三四五六七八九".contains(chaOne)){
										String prevChar = null; 
										if(m == 0){
											if(!candidate.matched) 
												prevChar = "万"; 

										}else 
											prevChar = value.substring(m - 1,m); 
										
										String nextChar = null;
										if(m < value.length() - 1) 
											nextChar = value.substring(m + 1,m + 2); 

										ChineseWord word = new ChineseWord(chaOne, prevChar, nextChar); 

										int number = 0; 
										if(word.nextChar != null)
										{
											// A digit is multiplied by the CHINESE_VALUES value of
											// the next character. Failing that, it is scaled from
											// the previous character (kept as is after 零), and a
											// lone digit counts at its own value.
											number = ChineseWord.CHINESE_VALUES.get(word.digit) * ChineseWord.CHINESE_VALUES.get(word.nextChar);
										} else if(word.prevChar != null) 
										{
											if(word.prevChar.equals("零")) 
												number = ChineseWord.CHINESE_VALUES.get(word.digit);
											else 
												number = ChineseWord.CHINESE_VALUES.get(word.digit) * ChineseWord.CHINESE_VALUES.get(word.prevChar)/10;
										} 
										else 
											number = ChineseWord.CHINESE_VALUES.get(word.digit);
										
										sum += number;
									} else if(chaOne.equals("十")) {
										// 十 adds 10 only when no digit 一 to 九 precedes it; after a
										// digit, as in "二十", the 十 was already used as that
										// digit's multiplier.
										if(m == 0 || !"一二三四五六七八九".contains(value.substring(m -1, m)))
											sum += 10;
									}
								}
								
								// Pads the group sum with zeros to four characters so it fills its
								// whole slot.
								String numStr = Integer.toString(sum);
								while(numStr.length() < 4) 
									numStr = "0" + numStr;
								
								strBuf.replace(start, end, numStr);
							}
							
							// Leading zeros from empty higher slots are dropped, keeping at least
							// one character, before the digits are read as a long.
							while(state.flags.length() > 1 && state.flags.substring(0,1).equals("0")) 
								state.flags.delete(0,1);
							
							toIndex = Long.parseLong(state.flags.toString());
						} else if(allNumPattern.matcher(data).find()) {
							toIndex = Long.parseLong(data);
						} else {
							// Long.MIN_VALUE marks text that is not a numeral, leaving itemIndex
							// and data unchanged.
							toIndex = Long.MIN_VALUE;
						}
						
						// A numeral consumes the whole piece: its value becomes itemIndex,
						// meanType becomes MEAN_NUM_SWITCH, and the emptied data ends the loop.
						// "5台" reaches here as "5" after index 0 and gives itemIndex 5.
						if(toIndex != Long.MIN_VALUE) {
							this.itemIndex = toIndex;
							this.meanType = VoiceMeaning.MEAN_NUM_SWITCH;
							data = "";
						}
						log = String.format("test regex pattern4 end dataBK=%s",data);
						break;
					case 3:
						log = String.format("test regex isDiNum=%b isTaiPinDao=%b",isDiNum,isTaiPinDao);
						// "第三集" arrives as "三集" with isDiNum set. Group 1 "三" replaces data, and
						// index is set to 1, which the loop's ++index turns into 2, so the numeral
						// pattern runs next on "三".
						if(isDiNum || isTaiPinDao){
							for(int i = matcher.groupCount() - 1; i >= 0; i--){
								final String group = matcher.group(i);
								log = String.format("test regex pattern5 group[%d]=%s",i, group);
								if(!TextUtils.isEmpty(group)) {
									data = group;
									break;
								}
							}
							// 取出数字后回到数字表达式重新解析
							index = 1;
						}
						break;
					case 4:
						// Removes every leading or trailing 的 that dePattern finds.
						data = data.replaceAll(headPattern.pattern(), "");
						break;
					case 0:
						log = String.format("test regex pattern2 dataBK=%s",data);

						// The suffix chooses the scope: 电视剧 gives MEDIA_SERIES and any other
						// suffix MEDIA_MOVIE_CHAL. When nothing precedes the suffix, as with "电影",
						// the whole piece is kept so checkAppType can still read it as a prefix.
						if( data.contains("电视剧") ){
							this.mediaType = SearchScope.MEDIA_SERIES;
						} else {
							this.mediaType = SearchScope.MEDIA_MOVIE_CHAL;
						}
						
						data = matcher.group();
						if(TextUtils.isEmpty(data)){
							data = itemTxt;
						}
						
						log = String.format("test regex pattern2 group[0]=%s",data);
						
						// Group 2 captures the suffix inside the lookahead. A 台 or 频道 suffix is
						// remembered and put back later, so "中央一台" is worked on as "中央一" but ends
						// as title "中央一台".
						for(int i = 1, len = matcher.groupCount(); i <= len; i++ ){
							final String group = matcher.group(i);
							log = String.format("test regex pattern2 group[%d]=%s",i, group);
							if(!TextUtils.isEmpty(group)){
								if( group.contains("台") ){
									containTai = true;
								}else if( group.contains("频道") ){
									containChannel = true;
								}
							}
						}
						isTaiPinDao = true;
						break;
					default:
						break;
				}
			}
		}
		
		// The remaining text may still name a program type; on a match, checkAppType has already
		// set title or category and meanType.
		if(checkAppType(data, isInCateMode)) {
			return this;
		}

		if(this.meanType == null) {
			this.meanType = VoiceMeaning.MEAN_OPEN;
		}
		
		if(this.mediaType == null) {
			this.mediaType = SearchScope.MEDIA_MOVIE_CHAL;
		}
		
		// The first split piece is the category; later pieces, or an unsplit command, become the
		// title.
		if(isInCateMode) {
			this.category = data;
		} else {
			if(!TextUtils.isEmpty(data)){
				if(containTai){
					data +="台";
				}else if(containChannel){
					data += "频道";
				}
			}
			this.title = data;
		}
		return this;
	}
 
	/**
	 * Public entry point. It adds its results to the current field values, and reruns through
	 * checkAppType for text found after a program-type prefix.
	 */
	public void parseMeanBK(String resultTxt) {
		// 去除开头的“我想”“我要”
		if(wantPattern.matcher(resultTxt).find()){
			resultTxt = resultTxt.replaceAll(wantPattern.pattern(), "");
		}
		
		// 去除打开、播放等动词，只保留其后的内容
		String targetResult = resultTxt;
		Matcher matcher = openPattern.matcher(targetResult);
		if (matcher.find()) {
			targetResult = matcher.group();
			// For "播放" the match after the verb is empty, so the whole word is kept. checkCtrl
			// later reads it as PLAY and replaces MEAN_OPEN with MEAN_PLAY_CTRL.
			if(TextUtils.isEmpty(targetResult)) targetResult = resultTxt;
			this.meanType = VoiceMeaning.MEAN_OPEN;
		}
		matcher = kanPattern.matcher(targetResult);
		if(matcher.find()) {
			targetResult = matcher.group();
		}
		
		// 按分类关键词拆分，第一段作为分类
		Pattern pattern = null;
		Matcher tmpMatcher = null;
		String[] resultTxtArr = null;
		for (int index = 0; index < kindDePatternNum; ++index) {
			pattern = kindDePatternArr[index];
			tmpMatcher = pattern.matcher(targetResult);
			if(tmpMatcher.find()) {
				resultTxtArr = pattern.split(targetResult);
				break;
			}
		}
		
		// Without a category word, the whole text is one title piece. Otherwise piece 0 is parsed
		// in category mode: "动作分类的电影" gives category "动作", and "电影" is caught by checkAppType as
		// VOD with meanType MEAN_OPEN.
		final int len = resultTxtArr == null ? 0 : resultTxtArr.length;
		if (len == 0) {
			parseItemMeanBK(targetResult, false);
		} else {
			for (int i = 0; i < len; i++) {
				parseItemMeanBK(resultTxtArr[i], i == 0);
			}
		}
					
		
		// A MEAN_SHOW that ends with a title but no category becomes MEAN_OPEN.
		if (this.meanType != null && this.meanType.equals(VoiceMeaning.MEAN_SHOW)) {
			if(!TextUtils.isEmpty(title) && 
				TextUtils.isEmpty(this.category)) {
				this.meanType = VoiceMeaning.MEAN_OPEN;
			}
		}
		
		// Category text with no favourites or history type counts as CATEGORY_OTH.
		if(!TextUtils.isEmpty(this.category) && this.categoryType == null) {
			this.categoryType = CategoryKind.CATEGORY_OTH;
		}
		
		// A category type with nothing to search, such as "收藏" alone, switches to item 0: its
		// MEAN_OPEN becomes MEAN_NUM_SWITCH, while the MEAN_SHOW of "收藏列表" is kept.
		if(this.categoryType != null && 
			TextUtils.isEmpty(this.title) && 
			TextUtils.isEmpty(this.category)) {
			this.itemIndex = 0;
			if(this.meanType == null || this.meanType.equals(VoiceMeaning.MEAN_OPEN)) {
				this.meanType = VoiceMeaning.MEAN_NUM_SWITCH;
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	// 写入数据
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as their names, with "" for null, followed by strings, longs and ints.
        // The Parcel constructor reads them back in exactly this order, so both lists must change
        // together.
        dest.writeString( mainAppType == null ? "" : mainAppType.name());
        dest.writeString( meanType == null ? "" : meanType.name());
        dest.writeString( categoryType == null ? "" : categoryType.name());
        dest.writeString( mediaType == null ? "" : mediaType.name());
        dest.writeString( playCtrlType == null ? "" : playCtrlType.name());
        
		dest.writeString(category);
		dest.writeString(title);
		dest.writeString(timestamp);
		dest.writeString(jumpAppName);
		dest.writeString(jumpAppPck);
		dest.writeString(queryDBCon);
		dest.writeString(titleTextTypeName);
		dest.writeString(srcText);
		
		dest.writeLong(itemIndex);
		dest.writeLong(seekMs);
		
		dest.writeInt(itemNum);
		dest.writeInt(pageNum);
		dest.writeInt(dbLimit);
		dest.writeInt(pageIndex);
	}

	/**
	 * Rebuilds instances through the Parcel constructor.
	 */
	public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
		@Override
		public MeanParser createFromParcel(Parcel source) {
			return new MeanParser(source);
		}

		@Override
		public MeanParser[] newArray(int size) {
			return new MeanParser[size];
		}
	};
	
	// 读出数据
	public MeanParser(Parcel src) {
		// An empty enum name leaves that field null, and a name missing from the enum makes
		// valueOf throw IllegalArgumentException. reset is not called, so every field comes from
		// the parcel.
		String mainAppTypeName = src.readString();
        if (!TextUtils.isEmpty(mainAppTypeName))
            this.mainAppType = ProgramType.valueOf(mainAppTypeName);
        String meanTypeName = src.readString();
        if (!TextUtils.isEmpty(meanTypeName))
            this.meanType = VoiceMeaning.valueOf(meanTypeName);
        String strCategoryType = src.readString();
        if (!TextUtils.isEmpty(strCategoryType))
        	this.categoryType = CategoryKind.valueOf(strCategoryType);
        String mediaTypeName = src.readString();
        if (!TextUtils.isEmpty(mediaTypeName))
            this.mediaType = SearchScope.valueOf(mediaTypeName);
        String playCtrlTypeName = src.readString();
        if (!TextUtils.isEmpty(playCtrlTypeName))
        	this.playCtrlType = PlaybackCommand.valueOf(playCtrlTypeName);
		this.category = src.readString();
        this.title = src.readString();
        this.timestamp = src.readString();
        this.jumpAppName = src.readString();
        this.jumpAppPck = src.readString();
        this.queryDBCon = src.readString();
        this.titleTextTypeName = src.readString();
        this.srcText = src.readString();
        
        this.itemIndex = src.readLong();
        this.seekMs = src.readLong();
        
        this.itemNum = src.readInt();
        this.pageNum = src.readInt();
        this.dbLimit = src.readInt();
        this.pageIndex = src.readInt();
	}
}
