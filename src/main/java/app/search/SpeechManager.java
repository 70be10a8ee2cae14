/*
 * Runs a voice-driven media search: it launches the system speech recognizer, optionally speaks
 * replies through TextToSpeech, and turns recognized text into a query over a Lucene index and a
 * SQLite result table. LoadDatasTask prepares the index directory and orders speechTypes, and
 * InitTask checks or rebuilds the index before marking the manager initialized. searchAsync then
 * hands the recognized texts to ResultTask on a single-thread executor. ResultTask fans out one
 * SplitResultTask per SearchField to threadPool and waits on a shared queue for each to finish. It
 * then reads back the best-scoring rows stored under the request timestamp and returns a filled
 * MeanParser through the Handler. LoadDatasTask has to finish first, because ResultTask relies on
 * searchIndex, speechTypes and typeCount.
 */
package app.search;

import androidx.collection.ArrayMap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.player.model.CategoryKind;
import app.player.model.HttpHelper;
import app.player.model.LuceneSearchManager;
import app.player.model.MiscUtils;
import app.player.model.ProgramType;
import app.player.model.SearchField;
import app.player.model.VoiceMeaning;

import com.melmeria.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.datas.SearchTextObj;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.cls.SpeechDBMgr.DB_TYPE;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 外部语音管理类
 */
public class SpeechManager
{
	/**
	 * Created lazily by getInstance under a class lock.
	 */
	public static SpeechManager instance;
	
	/**
	 * Runs the per-field SplitResultTask searches, sized to one less than the CPU count but never
	 * below one thread.
	 */
	public ExecutorService threadPool;
	// 线程池索引
	public ArrayMap<String, Future<?>> futureMap;
	/**
	 * The pending ResultTask; searchAsync cancels it before submitting a newer request.
	 */
	public Future<?> resultFuture;
	/**
	 * One thread, so only one ResultTask runs at a time and later requests queue behind it.
	 */
	public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set by InitTask's finally block, whatever the index check returned.
	 */
	public AtomicBoolean initialized;
	/**
	 * Filled by LoadDatasTask: fields whose name starts with the request name come first, then the
	 * rest; fields starting with "CR" are dropped unless crEnabled is set.
	 */
	public List<SearchField> speechTypes = new ArrayList<>();
	/**
	 * Mirrors speechTypes.size() after loading; ResultTask reads exactly this many entries from
	 * speechTypes.
	 */
	public AtomicInteger typeCount = new AtomicInteger(0);
	/**
	 * speak and stopSpeaking do nothing while this is null.
	 */
	public TextToSpeech tts = null;
	
	/**
	 * Set by LoadDatasTask when the request name contains "CR".
	 */
	public AtomicBoolean crEnabled;// 是否匹配 CR 类型
	public AtomicBoolean speakEnabled;// 是否启用语音播报
	public Future<?> initFuture;
	public Future<?> loadFuture;

	/**
	 * Null until LoadDatasTask runs; every search path dereferences it.
	 */
	public LuceneSearchManager searchIndex;
	/**
	 * Absolute path of dirName under the chosen storage root, set by LoadDatasTask.
	 */
	public String dataDir;
	
	/**
	 * 初始语音管理类参数，设置线程池大小
	 */
	public SpeechManager()
	{
		// All three flags start false, so nothing is initialized, CR types are excluded and
		// nothing is spoken until a task or setter changes them.
		initialized = new AtomicBoolean(false);
		crEnabled = new AtomicBoolean(false);
		speakEnabled = new AtomicBoolean(false);
		// SearchField 个数
		int sum = SearchField.values().length;
		// 初始化线程索引
		futureMap = new ArrayMap<String, Future<?>>(sum);
		// 设置线程池大小
		threadPool = Executors.newFixedThreadPool(Math.max(1, MiscUtils.getCpuCount() - 1));
	}
	
	public static SpeechManager getInstance()
	{
		if (instance == null)
		{
			synchronized (SpeechManager.class)
			{
				// The second check inside the lock keeps two threads that both saw null from
				// building two managers.
				if (instance == null)
					instance = new SpeechManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * 启动语音识别
	 * @param activity 发起识别的Activity
	 */
	public boolean startRecognition(Activity activity)
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        // Free-form model with the device's default locale, so the recognizer is not limited to
        // command phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.speech_tips));
        
        // Check for an application to handle the intent and
        // start intent if found.
        try
		{
			// Recognized text comes back to the activity's onActivityResult under request code
			// 65534, which the caller must match.
			activity.startActivityForResult(intent, 65534);
			return true;
		}
        catch (ActivityNotFoundException e)
		{
			// Returns false when no installed app can handle the recognition intent.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 停止播放语音
	 */
	public void stopSpeaking()
	{
		if (tts != null)
			tts.stop();
	}
	
	/**
	 * 设置是否启用语音播报
	 * @param enabled 0 = yes, 1 = no
	 */
	public void setSpeakEnabled(int enabled)
	{
		// The flag is inverted: 0 enables speaking and any other value, including 1, disables it.
		speakEnabled.set(enabled == 0);
	}
	
	/**
	 * 语音播报内容
	 */
	public void speak(String content)
	{
		if (TextUtils.isEmpty(content) || tts == null)
			return;
		
		if (!speakEnabled.get())
			return;
		
		// QUEUE_FLUSH drops anything still queued; before Lollipop the older three-argument
		// overload is used, otherwise the utterance id "0" is passed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			tts.speak(content, TextToSpeech.QUEUE_FLUSH, null);
		else
			tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, "0");
	}

	/**
	 * 创建线程池任务，检索本地资源库
	 * @param context 上下文
	 */
	public static void submitSearch(final SpeechManager mgr, Context context,
			ExecutorService pool, SearchField field, SearchTextObj searchObj,
			final LinkedBlockingQueue<Float> queue, boolean fullSearch, String ts)
	{
		if (mgr.futureMap == null)
			return;

		if (field == null)
			return;

		// At most one task per SearchField name is tracked; resubmitting the same field interrupts
		// and replaces the earlier one.
		String key = field.name();
		Future<?> task;
		if (mgr.futureMap != null)
		{
			task = mgr.futureMap.remove(key);
			if (task != null)
				task.cancel(true);
		}
		// With a null pool, the old task has already been cancelled and removed, and nothing
		// replaces it.
		if (pool == null)
			return;
		task = pool.submit(new SplitResultTask(mgr, context, field, searchObj,
				queue, fullSearch, ts));
		mgr.futureMap.put(field.name(), task);
	}

	/**
	 * 处理语音转换文字后的结果，检索媒体库
	 * @param context 上下文
	 * @param requestType 请求类型
	 * @param handler UI线程Handler
	 * @param what 消息代码
	 * @param texts 转换的文字结果列表
	 * @param fromOtherApp 是否 MEAN_OPEN CATEGORY_OTH 从其他应用跳转过来
	 */
	public void searchAsync(Context context, ProgramType requestType,
			Handler handler, int what, List<String> texts, boolean fromOtherApp)
	{
		// Pending per-field searches from an earlier request are cancelled before a new request
		// starts.
		if(futureMap != null)
		{
			Future<?> task;
			for(String key : futureMap.keySet())
			{
				if(futureMap == null)
					continue;

				task = futureMap.remove(key);
				if(task != null)
					task.cancel(true);
			}
		}
		if(resultFuture != null)
		{
			resultFuture.cancel(true);
			resultFuture = null;
		}

		// The cancelled ResultTask is interrupted, and its catch block clears context so it sends
		// no stale message.
		if(singleExecutor != null)
			resultFuture = singleExecutor.submit(new ResultTask(this, context,
					requestType, handler, what, texts, fromOtherApp));
	}
	
	/**
	 * 是否已初始化(索引)
	 */
	public boolean isInitialized()
	{
		return (initialized != null && initialized.get());
	}

	/**
	 * 加载检索数据
	 */
	public static class LoadDatasTask implements Runnable
	{
		public Context context;
		public ProgramType request;
		public Handler handler;
		public String dirName;
		public int what;
		public boolean external;
		public SpeechManager manager;
		
		/**
		 * The task holds the manager, context and handler only until run finishes and calls
		 * release.
		 */
		public LoadDatasTask(SpeechManager mgr, Context context, ProgramType request, Handler handler,
				String dirName, int what, boolean external)
		{
			this.manager = mgr;
			this.context = context;
			this.request = request;
			this.handler = handler;
			this.dirName = dirName;
			this.what = what;
			this.external = external;
		}
		
		public void release()
		{
			manager = null;
			context = null;
			request = null;
			handler = null;
		}

		@Override
		public void run()
		{
			try
			{
				// The external flag is passed inverted to getStoragePath.
				String storDir = MiscUtils.getStoragePath(context, !external);
				File dir = new File(storDir, dirName);
				if (!dir.exists())
					dir.mkdirs();
				
				manager.dataDir = dir.getAbsolutePath();
				manager.searchIndex = new LuceneSearchManager(manager.dataDir);// 初始化目录
				// The index must be initialized here before InitTask's checkIndexes or any search
				// can use it.
				manager.searchIndex.init(context);// 加载索引

				HttpHelper.getInstance().initClient();
				// Both lists are reset so that rerunning the load does not append duplicate types.
				if (manager.speechTypes != null)
					manager.speechTypes.clear();
				if (manager.typeCount != null)
					manager.typeCount.set(0);

				SearchField[] types = SearchField.values();
				int i = 0, count = types.length;
				final String name = request.name();
				manager.crEnabled.set(name.contains("CR"));// 匹配 CR 类型
				SearchField type;
				String str;
				List<SearchField> bigTypes = new ArrayList<>();
				boolean startWiths;
				// Example: for request name "AB", a field "AB_X" joins speechTypes in the first
				// group, "CD_X" goes to bigTypes and is appended after, and "CR_X" is skipped
				// unless "AB" contained "CR".
				for (; i < count; i++)
				{
					type = types[i];
					str = type.name();
					if (!manager.crEnabled.get() && str.startsWith("CR"))
						continue;

					startWiths = str.startsWith(name);// 检索指定要求类型的语音

					if (startWiths)
						manager.speechTypes.add(type);
					else
						bigTypes.add(type);
				}
				// 检索其余大类语音
				manager.speechTypes.addAll(bigTypes);
				
				manager.typeCount.set(manager.speechTypes.size());

				// Sleeping lets a pending interrupt surface as an InterruptedException inside the
				// try block.
				Thread.sleep(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The handler is notified even when loading threw, so this message alone does not
				// signal success.
				if (handler != null)
					handler.sendEmptyMessage(what);
				
				this.release();
			}
		}
		
	}

	/**
	 * 初始化任务，重新生成索引
	 */
	public static class InitTask implements Runnable
	{
		public SpeechManager manager;
		public Context context;
		public Handler handler;
		public int what;
		public boolean flag;

		public InitTask(SpeechManager mgr, Context context, Handler handler, int what, boolean flag)
		{
			this.manager = mgr;
			this.context = context;
			this.handler = handler;
			this.what = what;
			this.flag = flag;
		}
		
		public void release()
		{
			manager = null;
			context = null;
			handler = null;
		}

		@Override
		public void run()
		{
			try
			{
				// The index is rechecked only when flag is set and updateIndexes reports a change;
				// otherwise the first check stands.
				boolean refreshLuceneOK = manager.searchIndex.checkIndexes();
				if (flag && manager.searchIndex.updateIndexes(context))
					refreshLuceneOK = manager.searchIndex.checkIndexes();
				String log = String.format("InitSpeechDatasTask refreshLuceneOK=%b", refreshLuceneOK);

				Thread.sleep(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Marked initialized whatever the index check returned or threw, and the handler
				// is told either way.
				manager.initialized.set(true);
				if(handler != null)
					handler.sendEmptyMessage(what);

				this.release();
			}
		}
		
	}

	/**
	 * 文字转换结果处理类
	 */
	public static class ResultTask implements Runnable
	{
		public SpeechManager manager;
		public Context context;
		public ProgramType request;
		public Handler handler;
		public int what;
		public List<String> texts;
		public boolean fromOtherApp;
		
		public ResultTask(SpeechManager mgr, Context context, ProgramType request, Handler handler,
				int what,List<String> texts, boolean fromOtherApp)
		{
			this.manager = mgr;
			this.context = context;
			this.request = request;
			this.handler = handler;
			this.what = what;
			this.texts = texts;
			this.fromOtherApp = fromOtherApp;
		}
		
		public void release()
		{
			manager = null;
			context = null;
			handler = null;
			request = null;
			texts = null;
		}

		@Override
		public void run()
		{
			long startTime = System.currentTimeMillis();
			final String log = "HandleSpeechResultTask " + texts;
			MeanParser parser = null;
			try
			{
				// With no texts the method returns before a parser exists, and the finally block
				// still sends a message carrying a null parser.
				int i = 0, count = (texts != null) ? texts.size() : 0;
				if (count == 0)
					return;

				String srcText, category, title, timestamp = String.valueOf(startTime);
				// 调试每次请求结果的检索时间点(每次请求唯一)
				SpeechDBMgr dbMgr = SpeechDBMgr.Ins();
				DBQueryHelper helper = new DBQueryHelper(DB_TYPE.RESULT_DB);
				// Only the first recognized alternative is used, converted from traditional to
				// simplified Chinese before parsing.
				srcText = ChineseConverter.convert(texts.get(0), ConversionType.T2S, context);// 繁体转简体
				parser = new MeanParser(request);
				parser.parseMeanBK(srcText);
				// The timestamp is the key that ties every row the sub-searches write to this one
				// request.
				parser.setTimestamp(timestamp);// 记录请求时间，从而关联SQLite数据库表数据
				VoiceMeaning mean = parser.getMeanType();
				CategoryKind categoryType = parser.getCategoryType();
				// A null meaning becomes MEAN_UNKNOWN; only MEAN_OPEN with no category or
				// CATEGORY_OTH searches the media library, and any other meaning is returned as
				// parsed.
				if (mean == null)
					parser.setMeanType(VoiceMeaning.MEAN_UNKNOWN);
				else if (mean.equals(VoiceMeaning.MEAN_OPEN)
						&& (categoryType == null || categoryType
								.equals(CategoryKind.CATEGORY_OTH)))
				{
					// 需要检索媒体库
					category = parser.getCategory();
					title = parser.getTitle();
					if (TextUtils.isEmpty(category)
							&& TextUtils.isEmpty(title))
						parser.setMeanType(VoiceMeaning.MEAN_NOTHING);
					else if (fromOtherApp)// 从其他应用过来，需要进一步的搜索
					{
						parser.setSrcText(srcText);
						parser.setMeanType(VoiceMeaning.MEAN_OTH_APP_SEARCH_MEDIA);// 需要把类别和节目名都传回去
							}
					else
					{
						// 检索指定本地媒体库
						final String TITLE_SUFFIX = context.getString(R.string.title_suffix);
						count = manager.typeCount.get();
						// Capacity equals the type count, the most sub-tasks one pass can submit,
						// so each put fits.
						LinkedBlockingQueue<Float> queue = new LinkedBlockingQueue<Float>(count);
						List<SearchField> types = new ArrayList<SearchField>();
						// 优先按节目名检索，否则按类别检索
						String key = !TextUtils.isEmpty(title) ? title : category;
						SearchTextObj searchObj = new SearchTextObj(context, manager.searchIndex, key);
						boolean fullSearch;
						String txtName;
						// Pass 0 runs a full search over every type; pass 1 runs only for types
						// whose name ends with TITLE_SUFFIX, through searchSimilarTitles, and only
						// if pass 0 stored no usable row.
						for(i = 0; i < 2; i++)// 无法找出结果，重新检索
						{
							fullSearch = i == 0;
							types.clear();
							queue.clear();
							int sum = 0;
							for (int j = 0; j < count; j++)
							{
								SearchField type = manager.speechTypes.get(j);
								key = type.name();
								boolean endWith = key.endsWith(TITLE_SUFFIX);
								if (fullSearch || endWith)
								{
									SpeechManager.submitSearch(manager, context, manager.threadPool, type,
											searchObj, queue, fullSearch, parser.getTimestamp());// 创建线程池任务
									sum++;
								}
							}
							// The scores are discarded; taking one item per submitted task only
							// waits until every sub-search has finished writing.
							for (int j = 0; j < sum; j++)
								queue.take();

							// 主要的处理，确定需要调用的媒体库名
							String dbName = "";
							helper.reset(DB_TYPE.RESULT_DB);
							helper.setOrderProperty(TitleDataDao.Properties.Secore);
							helper.setDesc(true);
							helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
							// The highest-Secore row stored for this timestamp chooses which text
							// type wins.
							TitleData td = dbMgr.queryTitleData(helper);
							if (td != null)
								dbName = td.getTextType();
							// With no row, the loop tries the next pass; if both passes find
							// nothing, queryDBCon is left unset and the count below becomes 0.
							if (TextUtils.isEmpty(dbName))
							{
									continue;
							}
							// Keeps everything before the last underscore, so "AB_CD_X" gives
							// "AB_CD"; a name with no underscore throws here and the catch block
							// reports MEAN_NOTHING.
							txtName = dbName.substring(0, dbName.lastIndexOf("_"));
							// 处理相似的结果
							List<String> typeList = dbMgr.queryTextTypeList(DB_TYPE.RESULT_DB, timestamp);
							sum = typeList.size();
							List<TitleData> similarList = new ArrayList<TitleData>();
							List<TitleData> items;
							String txType;
							helper.reset(DB_TYPE.RESULT_DB);
							for (int j = 0; j < sum; j++)
							{
								txType = typeList.get(j);
								// Collects rows of sibling text types that share the winning
								// prefix, skipping the title-suffix types themselves.
								if (txType.startsWith(txtName)
							&& !txType.endsWith(TITLE_SUFFIX))
								{
									helper.emptyEqMap();
									helper.addToEqMap(TitleDataDao.Properties.TextType, txType);
									helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
									items = dbMgr.queryTitleDataList(helper);
									if (items != null && !items.isEmpty())
										similarList.addAll(items);
								}
							}
							// 插入相似的数据
							if (!similarList.isEmpty())
								manager.searchIndex.insertRelatedTitles(context, txtName, similarList,	helper, timestamp);
							// 确定查询数据库的名
							parser.setQueryDBCon(String.format("%s%s", txtName, TITLE_SUFFIX));
							break;
						}

						// 调用指定数据库查询数据
						helper.reset(DB_TYPE.RESULT_DB);
						txtName = parser.getQueryDBCon();
						helper.addToEqMap(TitleDataDao.Properties.TextType, parser.getQueryDBCon());
						helper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
						// An unset query type skips counting and is treated as zero matches.
						if (TextUtils.isEmpty(txtName))
							count = 0;
						else
							count = dbMgr.countTitleData(helper);// 返回总数据
						if (count == 0)
							parser.setMeanType(VoiceMeaning.MEAN_NOTHING);
						else
						{
							parser.setItemNum(count);
							// The limit is set to the total so every match fits on a single page.
							parser.setDbLimit(parser.getItemNum());// 检索出来所有数据
							if (count > 0)
								parser.setPageNum(1);// 默认页号为1
							helper.setOrderProperty(TitleDataDao.Properties.Secore);
							helper.setDesc(true);
							// The best-scoring row supplies the title and text type that are
							// reported back.
							TitleData td = dbMgr.queryTitleData(helper);
							if (td != null)
							{
								parser.setTitle(td.getSrcText());
								parser.setTitleTextTypeName(td.getTextType());// 返回最匹配的标题
							}

							Thread.sleep(1);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// A request cancelled by a newer one clears context, so the finally block skips
				// the message; any other failure answers that nothing was found.
				if (e instanceof InterruptedException)
					context = null;
				else if (parser != null)
					parser.setMeanType(VoiceMeaning.MEAN_NOTHING);
			}
			finally
			{
				// A message is sent only when a handler was given and the request was not
				// cancelled.
				if (handler != null && context != null)
				{
					Bundle bd = new Bundle();
					// The parser travels to the UI thread as a Parcelable under a key read from
					// string resources.
					bd.putParcelable(context.getString(R.string.sz_voice_result), parser);
					Message msg = Message.obtain(handler, what);
					msg.setData(bd);
					handler.sendMessage(msg);
				}
				
				this.release();
			}
		}

	}

	/**
	 * 根据文字从数据库中获取数据,并返回结果
	 */
	public static class SplitResultTask implements Runnable
	{

		public SpeechManager manager;
		public Context context;
		public SearchField speechType;
		public SearchTextObj searchObj;
		public LinkedBlockingQueue<Float> queue;
		public boolean fullSearch;
		public String timestamp;

		public SplitResultTask(SpeechManager manager, Context context,
				SearchField speechType, SearchTextObj searchObj,
				LinkedBlockingQueue<Float> queue, boolean fullSearch,
				String timestamp)
		{
			this.manager = manager;
			this.context = context;
			this.speechType = speechType;
			this.searchObj = searchObj;
			this.queue = queue;
			this.fullSearch = fullSearch;
			this.timestamp = timestamp;
		}

		public void release()
		{
			manager = null;
			context = null;
			speechType = null;
			searchObj = null;
			queue = null;
			timestamp = null;
		}

		@Override
		public void run()
		{
			String log = "HandleSpeechResultSplitTask " + speechType;
			float score = 0;
			try
			{
				// A null type still reaches the finally block, which puts score 0 so the waiting
				// ResultTask is not left one item short.
				if (speechType == null)
					return;

				// 检索本地资源库
				if (fullSearch)
					score = manager.searchIndex.searchTitles(context,
							speechType, searchObj, timestamp);
				else
					score = manager.searchIndex.searchSimilarTitles(context,
							speechType, searchObj, timestamp);

				Thread.sleep(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				score = 0;
			}
			finally
			{
				if (queue != null)
				{
					try
					{
						// A score is put even after a failure, because ResultTask counts puts
						// rather than reading scores.
						queue.put(score);
					}
					catch (Exception e)
					{
					}
				}

				this.release();
			}
		}

	}

	/**
	 * 查询本地数据库(按分数从高到低)
	 */
	public List<TitleData> queryTitles(String textType, int pageIndex, int limit, String ts)
	{
		DBQueryHelper helper = new DBQueryHelper(DB_TYPE.RESULT_DB);
		// 根据TextType
		helper.addToEqMap(TitleDataDao.Properties.TextType, textType);
		// 根据时间戳
		helper.addToEqMap(TitleDataDao.Properties.Timestamp, ts);
		// 排序方式为从高到低查询最高分数
		helper.setOrderProperty(TitleDataDao.Properties.Secore);
		helper.setDesc(true);
		// Results are filtered by text type and request timestamp, sorted by Secore descending and
		// paged by pageIndex and limit.
		helper.setPageIndex(pageIndex);
		helper.setLimit(limit);
		// 查询
		List<TitleData> result = SpeechDBMgr.Ins().queryTitleDataList(helper);
		return result;
	}

}
