/*
 * Keeps one Lucene index per SearchField constant under baseDir, brings each one to the version
 * named by a remote configuration, and searches them for titles, writing matches into the result
 * database through SpeechDBMgr. init has to run first: it sets up the pinyin dictionary, the
 * databases and the indexer map that the index and search calls read. checkIndexes settles on one
 * local version directory per category, and updateIndexes passes the remote versions from
 * fetchVersionInfo to each indexer. searchTitles and searchSimilarTitles each return a score and
 * hand their hits to insertResults, stamped with the caller's timestamp. insertRelatedTitles
 * writes records linked to earlier hits.
 */
package app.player.model;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import app.search.LuceneIndexer;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.melmeria.R;
import com.melmeria.datas.SearchTextObj;
import com.melmeria.datas.WordModel;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;

public class LuceneSearchManager {

    /**
     * Set by init from the SpeechDBMgr singleton. insertResults and insertRelatedTitles write
     * through it, so before init a non-empty insertResults call fails and returns 0.
     */
    public SpeechDBMgr dbMgr;
    /**
     * Maps a category key to its indexer. init fills it with one entry per SearchField constant
     * name. insertRelatedTitles looks up city plus the title suffix string, which finds an indexer
     * only when that text equals one of those names.
     */
    public ArrayMap<String, LuceneIndexer> indexMap = new ArrayMap<>();
    /**
     * Root folder handed to every LuceneIndexer and to SpeechDBMgr.initDBs.
     */
    public String baseDir;

    public LuceneSearchManager(String baseDir) {
        this.baseDir = baseDir;
    }

    public void init(Context context) {
        // The pinyin converter is configured with the city dictionary before any database or
        // indexer is set up.
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(context)));
        dbMgr = SpeechDBMgr.Ins();
        dbMgr.initDBs(context, baseDir);
        String categoryStr;
        // Keys that already hold an indexer keep it, so calling init again does not replace
        // indexes or their version state.
        for (SearchField category : SearchField.values()) {
            categoryStr = category.name();
            if (indexMap.get(categoryStr) == null) {
                LuceneIndexer titleIndexer = new LuceneIndexer(baseDir, categoryStr);
                indexMap.put(categoryStr, titleIndexer);
            }
        }
    }

    /**
     * For each category, keeps the first usable version directory in compareFileNames order and
     * deletes all others, usable or not. Returns true only when every category ends with a current
     * index. init must have run first so that every category has an indexer.
     */
    public boolean checkIndexes() {
        boolean hasLocalVersion = true;
        LuceneIndexer indexer;
        for (SearchField category : SearchField.values()) {
            indexer = indexMap.get(category.name());
            // Both values are cleared first, so a version found by an earlier call counts only if
            // its directory is found again in this scan.
            indexer.indexPath = null;
            indexer.localVersion = null;
            Pattern verPattern = Pattern.compile("^[0-9]+$");
            // Candidates are filtered through LuceneIndexer.matchesPattern with the all-digits
            // pattern. listFiles returns null when indexDir is missing or not a directory, which
            // leaves dirCount at 0 and the category without a version.
            File[] versionDirs = new File(indexer.indexDir).listFiles(
                    (dir, name) -> LuceneIndexer.matchesPattern(verPattern, dir, name));
            int dirCount = versionDirs == null ? 0 : versionDirs.length;
            if (dirCount > 0) {
                // The sort decides which usable directory survives, because the first usable one
                // in compareFileNames order is taken and every later one goes to deletion.
                Arrays.sort(versionDirs, LuceneIndexer::compareFileNames);
            }
            for (int i = 0; i < dirCount; i++) {
                File versionDir = versionDirs[i];
                // A directory that no longer exists counts as having no files and is treated as
                // unusable.
                File[] indexFiles = versionDir == null || !versionDir.exists() ? null : versionDir.listFiles();
                int fileCount = indexFiles == null ? 0 : indexFiles.length;
                // an index is usable only if it has files and none of them is empty
                boolean indexExists = false;
                if (fileCount != 0) {
                    indexExists = true;
                    for (File indexFile : indexFiles) {
                        if (indexFile.length() <= 0L) {
                            indexExists = false;
                            break;
                        }
                    }
                }
                // localVersion stays empty only until the first usable directory is taken.
                if (indexExists && TextUtils.isEmpty(indexer.localVersion)) {
                    indexer.localVersion = versionDir.getName();
                    indexer.indexPath = versionDir.getAbsolutePath();
                } else {
                    MiscUtils.deleteFilesMatching(versionDir.getAbsolutePath(), "", "");
                }
            }
            // The flag is combined with &= instead of returning early, so every category is still
            // scanned and cleaned after one of them lacks a version.
            hasLocalVersion &= !TextUtils.isEmpty(indexer.localVersion) && !TextUtils.isEmpty(indexer.indexPath);
        }
        return hasLocalVersion;
    }

    /**
     * Returns a version per category name, with "0" where the remote configuration gives none or
     * the fetch fails. Lines are read as NAME:version. The name must equal a SearchField constant
     * after trimming, and the version must be all digits; other lines are skipped.
     */
    public ArrayMap<String, String> fetchVersionInfo() {
        ArrayMap<String, String> versionInfoMap = new ArrayMap<>();
        for (SearchField category : SearchField.values()) {
            versionInfoMap.put(category.name(), "0");
        }
        String result = "";
        try {
            result = "";
            // With fetchTimes at 3 and the post-decrement test, an empty body is retried while the
            // test sees 3, 2 and 1; at 0 it stops, so at most four requests are sent.
            int fetchTimes = 3;
            // The address comes from the system property voice.index.conf.url when it is set,
            // otherwise from a default built from fixed parts.
            String url = System.getProperty("voice.index.conf.url", String.format("%s/%s/%s", "http://static.example", "lucene", "lucene_conf"));
            while (true) {
                // An exception from fetchBody is not caught inside the loop; it ends parsing
                // through the outer catch, which returns the all-"0" defaults.
                Response response = HttpHelper.getInstance().fetchBody(url);
                ResponseBody responseBody = null;
                try {
                    // A missing body or a failed read leaves result as it was. Retries only follow
                    // an empty result, so result is still empty in that case.
                    responseBody = response.body();
                    result = responseBody.string();
                } catch (Exception ignored) {
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
                // an empty answer is fetched again while retries are left
                if (TextUtils.isEmpty(result) && fetchTimes-- > 0) {
                    continue;
                }
                break;
            }

            if (TextUtils.isEmpty(result)) {
                return versionInfoMap;
            }

            // Lines are split on newline only, so a trailing carriage return stays on the version
            // text, where trim removes it.
            String[] splits = result.split("\n");
            String textTypeName;
            String version;
            String[] keyValue;
            Pattern verPattern = Pattern.compile("^[0-9]+$");
            for (String split : splits) {
                // Only the first two colon-separated parts are used: for a line such as NAME:12:x
                // the version read is 12.
                keyValue = split.split(":");
                if (keyValue.length >= 2) {
                    try {
                        // valueOf throws for a name that is not a SearchField constant, and the
                        // catch below skips that line.
                        textTypeName = SearchField.valueOf(keyValue[0].trim()).name();
                        version = keyValue[1].trim();
                        // The pattern is anchored at both ends, so 12a is rejected, while 007 is
                        // accepted and stored as given. When a name appears on several valid
                        // lines, the last one wins.
                        if (versionInfoMap.get(textTypeName) != null && !TextUtils.isEmpty(version) && verPattern.matcher(version).find()) {
                            versionInfoMap.remove(textTypeName);
                            versionInfoMap.put(textTypeName, version);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfoMap;
    }

    public boolean updateIndexes(Context context) {
        boolean updated = false;
        try {
            // Fetched once per call. Every indexer is then compared against this one map.
            ArrayMap<String, String> versionInfo = fetchVersionInfo();
            ArrayMap<String, LuceneIndexer> indexMap = this.indexMap;
            String remoteVer;
            LuceneIndexer indexer;
            for (String textType : indexMap.keySet()) {
                // A key that has no entry in the version map is treated as remote version "0".
                remoteVer = versionInfo.get(textType);
                if (TextUtils.isEmpty(remoteVer))
                    remoteVer = "0";
                indexer = indexMap.get(textType);
                // A key mapped to null gets a fresh indexer before the version check.
                if (indexer == null) {
                    indexer = new LuceneIndexer(baseDir, textType);
                    indexMap.put(textType, indexer);
                }
                // Any indexer reporting an update makes the result true. An exception stops the
                // loop, and the result then reflects only the indexers handled before it.
                updated |= indexer.handleUpdate(remoteVer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Returns maxScore unchanged when the list was written. Returns 0 when the list is empty or
     * when any step throws, including the cast of an element that is not a TitleData.
     */
    public float insertResults(List results, float maxScore, boolean isSearchCategory, String timestamp) {
        try {
            if (!results.isEmpty()) {
                List<TitleData> titleDatas = new ArrayList<>();
                TitleData titleData;
                for (Object result : results) {
                    titleData = (TitleData) result;
                    // Duplicates are found through TitleData equality, so the first of equal
                    // entries is kept. Only kept entries are stamped with the category flag and
                    // the timestamp.
                    if(titleDatas.indexOf(titleData) < 0){
                        titleData.setIsCategory(isSearchCategory);
                        titleData.setTimestamp(timestamp);
                        titleDatas.add(titleData);
                    }

                }
                // All kept entries go to the result database in a single insertTitleDatas call.
                DBQueryHelper dbQueryHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                dbQueryHelper.setData(titleDatas);
                dbMgr.insertTitleDatas(dbQueryHelper);
                return maxScore;
            }

        } catch (Exception ignored) {

        }
        return 0.0f;
    }

    /**
     * Returns the best kept score of the first variant that reaches 80, or else of the last
     * variant tried, and writes those results. When no variant keeps anything, it falls back to
     * fuzzy Chinese-text search at 96 and then fuzzy pinyin search at 95.99. It returns 0 when
     * every tier finds nothing or anything throws.
     */
    public float searchSimilarTitles(Context context, SearchField textType, SearchTextObj searchTextObj, String timestamp) {
        long start = System.currentTimeMillis();

        String category = textType.name();
        // Category and title kinds are told apart by suffixes held in string resources. The floor
        // for keeping a result follows from that: 50 for title kinds and 95 for all others.
        boolean isSearchCategory = category.endsWith(context.getString(R.string.category_suffix));
        boolean isSearchTitle = category.endsWith(context.getString(R.string.title_suffix));
        float lowestScore = isSearchTitle ? 50.0f : 95.0f;
        LuceneIndexer indexer = indexMap.get(category);
        List<String> searchTitles = searchTextObj.getSearchTextVariants();

        SimpleArrayMap<String, String> searchTextPinYinMap = searchTextObj.getVariantPinYinMap();
        SimpleArrayMap<String, String> searchTextPinYinNoSpaceMap = searchTextObj.getVariantPinYinNoSpaceMap();
        SimpleArrayMap<String, String> searchTextLetterMap = searchTextObj.getVariantLetterMap();

        List<TitleData> resultTDList = new ArrayList<>();
        String pinYinField = TitleDataDao.Properties.PinYin.columnName;
        int size = searchTitles.size();
        float maxScore = 0;
        FSDirectory fsDirectory = null;
        IndexReader indexReader = null;
        try {
            resultTDList.clear();
            List<WordModel> wordModels = new ArrayList<>();
            List<String> computedWordModels = new ArrayList<>();
            StringBuilder tmpBuilder = new StringBuilder();
            // A null indexer or index path fails here, and the catch turns that into a return of
            // 0.
            fsDirectory = FSDirectory.open(new File(indexer.getIndexPath()));
            indexReader = DirectoryReader.open(fsDirectory);
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);

            // the first variant is skipped when it contains digits
            int i = Pattern.compile("\\d+").matcher(searchTitles.get(0)).find() ? 1 : 0;
            maxScore = 0;
            // An empty variant list has already thrown at get(0) above and ends in the catch with
            // 0.
            for (; i < size; ++i) {
                String searchTitle = searchTitles.get(i);
                String searchTitlePinYin = searchTextPinYinMap.get(searchTitle);
                String searchTitleLetters = searchTextLetterMap.get(searchTitle);
                String searchTitlePinYinNoSpace = searchTextPinYinNoSpaceMap.get(searchTitle);
                // Element 0 of the split pinyin is never used: interIndex holds positions 1 to
                // partsLen - 1, and the matching and marks below also start at 1.
                String[] searchTitlePinYinArr = searchTitlePinYin.split(" ");
                int partsLen = searchTitlePinYinArr.length;

                int len = partsLen - 1;
                String[] interIndex = new String[len];
                for (int idx = 1; idx < partsLen; ++idx) interIndex[idx - 1] = String.valueOf(idx);

                List<String[]> myPerms = new ArrayList<>();
                // numberLimit is at most 2 and the loop runs only while it exceeds 1, so
                // initPermutations is called only with 2. A variant with fewer than two usable
                // syllables adds no patterns.
                int numberLimit = Math.min(2, len);
                boolean lastGap = false;
                for (; numberLimit > 1; numberLimit--) {
                    MiscUtils.initPermutations(myPerms, interIndex, numberLimit);
                    for (int k = 0, permSize = myPerms.size(); k < permSize; ++k) {
                        String[] perm = myPerms.get(k);
                        tmpBuilder.setLength(0);
                        // With positions 1 to 3 holding ni, hao and ma, the pair (1,2) gives "* ni
                        // hao *", (1,3) gives "* ni * ma *" and (2,1) gives "* hao * ni *",
                        // because any step other than +1 counts as a gap.
                        tmpBuilder.append("* ");
                        lastGap = false;
                        int prevIdx = Integer.parseInt(perm[0]);
                        tmpBuilder.append(searchTitlePinYinArr[prevIdx]);
                        for (int n = 1; n < numberLimit; ++n) {
                            int curIdx = Integer.parseInt(perm[n]);
                            tmpBuilder.append(" ");
                            // a wildcard marks a gap between non-adjacent syllables
                            boolean gap = curIdx - prevIdx != 1;
                            // A gap adds a wildcard unless the pair handled just before in this
                            // permutation also ended in a gap.
                            if (gap && !lastGap) {
                                // Only pairs are built, so lastGap is still false at this point
                                // and every gap gets its wildcard.
                                tmpBuilder.append("* ");
                            }
                            tmpBuilder.append(searchTitlePinYinArr[curIdx]);
                            lastGap = gap;
                            prevIdx = curIdx;
                        }
                        tmpBuilder.append(" *");
                        WordModel wordModel = new WordModel(tmpBuilder.toString(), numberLimit);
                        // wordModels is created once, outside the variant loop, so patterns from
                        // earlier variants stay in it and are searched again for each later
                        // variant.
                        if (wordModels.indexOf(wordModel) < 0) {
                            wordModels.add(wordModel);
                        }
                    }
                }

                // Results and maxScore restart for every variant. Only the variant processed last,
                // which is the one that reached 80 or the final one, supplies the results written
                // below.
                resultTDList.clear();
                computedWordModels.clear();
                maxScore = 0;
                int numberAdded = 0;
                for (WordModel wordModel : wordModels) {
                    String plainText = wordModel.getWordModel();
                    // Stripping the outer wildcards turns "* ni * ma *" into " ni * ma ". A
                    // pattern is skipped when the core text of an earlier pattern that had hits in
                    // this variant contains this core text.
                    String computedStr = plainText.replaceAll("^(\\*)|(\\*)$", "");
                    int idx;
                    for (idx = 0; idx < numberAdded && !computedWordModels.get(idx).contains(computedStr); ++idx) {
                    }
                    if (idx < numberAdded) {
                        continue;
                    }

                    // Passing Integer.MAX_VALUE as the limit fetches all hits, and the loop below
                    // reads every one of them.
                    TopDocs topDocs = indexSearcher.search(new WildcardQuery(new Term(pinYinField, plainText)), Integer.MAX_VALUE);
                    if (topDocs.totalHits > 0) {
                        computedWordModels.add(computedStr);
                        ++numberAdded;
                    }

                    for (int hit = 0; hit < topDocs.totalHits; ++hit) {
                        Document doc = indexSearcher.doc(topDocs.scoreDocs[hit].doc);
                        String srcText = doc.get(TitleDataDao.Properties.SrcText.columnName);
                        String docPinYin = doc.get(TitleDataDao.Properties.PinYin.columnName);
                        String docLetters = doc.get(TitleDataDao.Properties.Letter.columnName);
                        String docPinYinNoSpace = doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName);

                        String[] docPinYinArr = docPinYin.split(" ");
                        int docPartsLen = docPinYinArr.length;
                        // confLen is the difference in syllable counts. When it is over 2, each
                        // search syllable continues from where the previous match stopped instead
                        // of restarting at position 1, so matches must follow the document's
                        // order.
                        int confLen = Math.abs(docPartsLen - partsLen);
                        int[] searchTextMark = new int[partsLen];
                        Arrays.fill(searchTextMark, 0);
                        boolean needCompare = confLen <= 2;
                        SparseIntArray indexerIdxes = new SparseIntArray();
                        int sequenceNumberBK = 0;
                        int secoreNumber = 0;
                        int sequenceNumber = 0;
                        int switchIdx = 1;
                        // match each searched syllable with an unused syllable of the document
                        for (int n = 1; n < partsLen; ++n) {
                            String part = searchTitlePinYinArr[n];
                            if (needCompare) {
                                switchIdx = 1;
                            }
                            while (switchIdx < docPartsLen) {
                                if (indexerIdxes.indexOfValue(switchIdx) >= 0) {
                                    ++switchIdx;
                                    continue;
                                }
                                String docPart = docPinYinArr[switchIdx];
                                // Two syllables match when either is a prefix of the other, such
                                // as zh and zhong. An empty document syllable, as doubled spaces
                                // produce, matches anything. indexerIdxes ensures that each
                                // document position is used only once.
                                if (!docPart.startsWith(part) && !part.startsWith(docPart)) {
                                    ++switchIdx;
                                    continue;
                                }
                                ++secoreNumber;
                                ++sequenceNumber;
                                searchTextMark[n - 1] = 1;
                                indexerIdxes.put(indexerIdxes.size(), switchIdx);
                                break;
                            }
                            // sequenceNumber is never reset and rises together with secoreNumber,
                            // so at the last syllable sequenceNumberBK becomes the total match
                            // count.
                            if (switchIdx >= docPartsLen || n == len) {
                                sequenceNumberBK = Math.max(sequenceNumberBK, sequenceNumber);
                                switchIdx = 1;
                            }
                        }

                        // From here docPartsLen leaves out element 0, and this count is what the
                        // result stores as its pinyin count.
                        docPartsLen--;
                        int markLen = partsLen - 1;
                        // The base of 0.3 loses 0.01 per unmatched syllable: 3 matches out of 4
                        // give 0.29. The chain below then adds 0.16, because 3 reaches 4 * 0.75
                        // but not 4 * 0.8.
                        float tmpScore = 0.3f - (markLen - secoreNumber) / 100.0f;
                        if (sequenceNumberBK >= markLen) {
                            tmpScore += 0.2f;
                        } else if (sequenceNumberBK >= markLen * 0.9f) {
                            tmpScore += 0.19f;
                        } else if (sequenceNumberBK >= markLen * 0.85f) {
                            tmpScore += 0.18f;
                        } else if (sequenceNumberBK >= markLen * 0.8f) {
                            tmpScore += 0.17f;
                        } else if (sequenceNumberBK >= markLen * 0.75f) {
                            tmpScore += 0.16f;
                        } else if (sequenceNumberBK >= markLen * 0.7f) {
                            tmpScore += 0.15f;
                        } else if (sequenceNumberBK >= markLen * 0.65f) {
                            tmpScore += 0.14f;
                        } else if (sequenceNumberBK >= markLen * 0.6f) {
                            tmpScore += 0.13f;
                        } else if (sequenceNumberBK >= markLen * 0.55f) {
                            tmpScore += 0.12f;
                        } else if (sequenceNumberBK >= markLen * 0.5f) {
                            tmpScore += 0.11f;
                        } else if (sequenceNumberBK >= markLen * 0.45f) {
                            tmpScore += 0.1f;
                        } else if (sequenceNumberBK >= markLen * 0.4f) {
                            tmpScore += 0.09f;
                        }

                        // bonus for matches running from the start and up to the end
                        float startStep = 0.03f / markLen;
                        float endStep = 0.02f / markLen;
                        // A run of matches from the first syllable adds 0.03 plus 0.03/markLen per
                        // member of the run, which reaches 0.06 when all syllables match. A run
                        // ending at the last syllable adds up to 0.04 in the same way. When
                        // markLen is 0 no mark is ever set, so neither bonus applies.
                        if (1 == searchTextMark[0]) {
                            tmpScore += 0.03f;
                            for (int pos = 0; pos < markLen && searchTextMark[pos] != 0; ++pos) {
                                tmpScore += startStep;
                            }
                        }
                        int pos = markLen - 1;
                        if (pos >= 0 && 1 == searchTextMark[pos]) {
                            tmpScore += 0.02f;
                            for (; pos >= 0 && searchTextMark[pos] != 0; --pos) {
                                tmpScore += endStep;
                            }
                        }

                        // The searched pinyin's length is the divisor, so for example 17 out of 20
                        // gives 0.85 and adds 0.08.
                        float pinYinRatio = (float) SequenceMatcher.longestCommonSubsequence(searchTitlePinYinNoSpace, docPinYinNoSpace)
                                / searchTitlePinYinNoSpace.length();
                        if (pinYinRatio == 1.0f) {
                            tmpScore += 0.1f;
                        } else if (pinYinRatio >= 0.9f) {
                            tmpScore += 0.09f;
                        } else if (pinYinRatio >= 0.8f) {
                            tmpScore += 0.08f;
                        } else if (pinYinRatio >= 0.7f) {
                            tmpScore += 0.07f;
                        } else if (pinYinRatio >= 0.6f) {
                            tmpScore += 0.06f;
                        } else if (pinYinRatio >= 0.5f) {
                            tmpScore += 0.05f;
                        } else if (pinYinRatio >= 0.4f) {
                            tmpScore += 0.04f;
                        } else if (pinYinRatio >= 0.3f) {
                            tmpScore += 0.03f;
                        } else if (pinYinRatio >= 0.2f) {
                            tmpScore += 0.02f;
                        } else if (pinYinRatio >= 0.1f) {
                            tmpScore += 0.01f;
                        }

                        // Letter similarity weighs more than pinyin: a full ratio adds 0.2, and a
                        // ratio below 0.5 adds nothing.
                        float letterRatio = (float) SequenceMatcher.longestCommonSubsequence(searchTitleLetters, docLetters)
                                / searchTitleLetters.length();
                        if (letterRatio == 1.0f) {
                            tmpScore += 0.2f;
                        } else if (letterRatio >= 0.8f) {
                            tmpScore += 0.15f;
                        } else if (letterRatio >= 0.6f) {
                            tmpScore += 0.1f;
                        } else if (letterRatio >= 0.5f) {
                            tmpScore += 0.05f;
                        }

                        // Each syllable of length difference costs 0.01 of a 0.1 bonus, with a
                        // floor of 0. With every bonus at its top, the sum is 0.3 + 0.2 + 0.06 +
                        // 0.04 + 0.1 + 0.2 + 0.1 = 1.0, so scores top out at 100.
                        float lengthScore = 0.1f - confLen / 100.0f;
                        if (lengthScore < 0) lengthScore = 0;
                        tmpScore = (tmpScore + lengthScore) * 100.0f;

                        // Take 3 of 4 matched from the start, confLen 1, pinyin ratio 0.85 and
                        // letter ratio 0.7. The sum is 0.29 + 0.16 + 0.0525 + 0.08 + 0.1 + 0.09 =
                        // 0.7725, giving 77.25, which is kept for title kinds but not for others.
                        if (tmpScore >= lowestScore) {
                            TitleData td = new TitleData();
                            td.setSrcText(srcText);
                            // The lookup relies on TitleData equality against an object holding
                            // only srcText. A document replaces an earlier entry only with a
                            // higher score, and remove plus add moves the winner to the end.
                            int foundIdx = resultTDList.indexOf(td);
                            if ((foundIdx < 0 ? 0f : resultTDList.get(foundIdx).getSecore()) < tmpScore) {
                                td.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                                td.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                                td.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                                td.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                                td.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                                td.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                                td.setLetter(docLetters);
                                td.setPinYinNoSpace(docPinYinNoSpace);
                                td.setPinYin(docPinYin);
                                td.setPinYinNum(docPartsLen);
                                td.setSecore(tmpScore);
                                resultTDList.remove(td);
                                resultTDList.add(td);
                            }
                            // maxScore rises even when an existing higher entry is kept, so it
                            // matches the highest score in resultTDList for this variant.
                            maxScore = Math.max(maxScore, tmpScore);
                        }
                    }
                }

                // Once any kept result reaches 80, no further variants are tried.
                if (maxScore >= 80.0f) {
                    break;
                }
            }

            // These are closed before the fallback tiers, which search through
            // indexer.searchTitles and not through this reader.
            indexReader.close();
            fsDirectory.close();

            if (!resultTDList.isEmpty()) {
                return insertResults(resultTDList, maxScore, isSearchCategory, timestamp);
            }

            String searchFieldName = TitleDataDao.Properties.ChsText.columnName;
            resultTDList.clear();
            // The fallback tiers try every variant, including a first one with digits that the
            // pattern tier skipped.
            for (int idx = 0; idx < size; ++idx) {
                String searchTitle = searchTitles.get(idx);
                List<TitleData> resultDBList = indexer.searchTitles(new FuzzyQuery(new Term(searchFieldName, searchTitle)));
                int sizeBK = resultDBList == null ? 0 : resultDBList.size();
                // With several fuzzy Chinese-text hits, only those also found by a fuzzy no-space
                // pinyin query are kept. sizeBK then holds the pinyin hit count, so after an empty
                // intersection all Chinese-text hits are used only if the pinyin query found
                // something. A single Chinese-text hit is used directly.
                if (sizeBK > 1) {
                    resultTDList.clear();
                    List<TitleData> pinYinDBList = indexer.searchTitles(new FuzzyQuery(new Term(TitleDataDao.Properties.PinYinNoSpace.columnName,
                            searchTextPinYinNoSpaceMap.get(searchTitle))));
                    sizeBK = pinYinDBList == null ? 0 : pinYinDBList.size();
                    for (; sizeBK-- > 0; ) {
                        TitleData data = pinYinDBList.get(sizeBK);
                        if (resultDBList.indexOf(data) >= 0) {
                            data.setSecore(96.0f);
                            resultTDList.add(data);
                        }
                    }
                }

                if (resultTDList.isEmpty() && sizeBK > 0) {
                    for (TitleData titleData : resultDBList) {
                        titleData.setSecore(96.0f);
                        resultTDList.add(titleData);
                    }
                }

                if (!resultTDList.isEmpty()) {
                    return insertResults(resultTDList, 96.0f, isSearchCategory, timestamp);
                }
            }

            searchFieldName = TitleDataDao.Properties.PinYin.columnName;
            resultTDList.clear();
            for (int idx = 0; idx < size; ++idx) {
                String searchTitle = searchTextPinYinMap.get(searchTitles.get(idx));
                List<TitleData> resultDBList = indexer.searchTitles(new FuzzyQuery(new Term(searchFieldName, searchTitle)));
                if (resultDBList != null && !resultDBList.isEmpty()) {
                    resultTDList.clear();
                    for (TitleData data : resultDBList) {
                        data.setSecore(95.99f);
                        resultTDList.add(data);
                    }
                    return insertResults(resultTDList, 95.99f, isSearchCategory, timestamp);
                }
            }
            // maxScore is 0 here, since it only rises when a result is kept, and kept results
            // return above.
            return maxScore;
        } catch (Exception e) {
            e.printStackTrace();
            maxScore = 0;
            // On failure the reader and directory are closed with close errors suppressed, and 0
            // is returned.
            IOUtils.closeWhileHandlingException(indexReader, fsDirectory);
        }
        return maxScore;
    }

    /**
     * Ranks hits in two passes, Chinese text and then pinyin, each with starts-with, ends-with and
     * contains tiers. The score returned is the best tier found for the first variant with any
     * hit, not the highest overall. It is 0 when nothing is found or anything throws.
     */
    public float searchTitles(Context context, SearchField textType, SearchTextObj searchTextObj, String timestamp) {
        long start = System.currentTimeMillis();
        String category = textType.name();
        boolean isSearchCategory = category.endsWith(context.getString(R.string.category_suffix));
        // A missing category yields null, so the first search throws and the catch returns 0.
        LuceneIndexer indexer = indexMap.getOrDefault(category, null);
        List<String> searchTitles = searchTextObj.getSearchTextVariants();
        SimpleArrayMap<String, String> searchTextPinYinMap = searchTextObj.getVariantPinYinMap();

        List<TitleData> resultTDList = new ArrayList<>();
        String searchFieldName = TitleDataDao.Properties.ChsText.columnName, sTitle, searchTitle;
        int size = searchTitles.size();

        List<TitleData> tmpTDStarts = new ArrayList<>();
        List<TitleData> tmpTDContains = new ArrayList<>();
        List<TitleData> resultDBList;

        float score = 0;
        try {
            resultTDList.clear();
            for (int index = 0; index < size; ++index) {
                sTitle = searchTitles.get(index);
                // The variant is wrapped in wildcards, so any ChsText containing it matches.
                resultDBList = indexer.searchTitles(new WildcardQuery(new Term(searchFieldName, String.format("*%s*", sTitle))));
                if (resultDBList != null && !resultDBList.isEmpty()) {
                    // Shorter source texts come first, so within each tier shorter titles are
                    // listed earlier.
                    Collections.sort(resultDBList, (o1, o2) -> {
                        return o1.getSrcText().length() - o2.getSrcText().length();
                    });

                    for (TitleData titleData : resultDBList) {
                        if (titleData.getChsText().startsWith(sTitle)) {
                            titleData.setSecore(100.0f);
                            tmpTDStarts.add(titleData);
                        }
                    }
                    if (score == 0 && !tmpTDStarts.isEmpty()) score = 100.0f;
                    // Removal relies on TitleData equality, so it also drops entries equal to ones
                    // kept for earlier variants.
                    resultDBList.removeAll(tmpTDStarts);
                    for (TitleData data : resultDBList) {
                        // Ends-with hits share tmpTDStarts with starts-with hits, so both rank
                        // ahead of plain contains hits when the lists are joined.
                        if (data.getChsText().endsWith(sTitle)) {
                            data.setSecore(99.99f);
                            tmpTDStarts.add(data);
                        }
                    }
                    if (score == 0 && !tmpTDStarts.isEmpty()) score = 99.99f;
                    resultDBList.removeAll(tmpTDStarts);
                    for (TitleData data : resultDBList) {
                        data.setSecore(99.0f);
                        tmpTDContains.add(data);
                    }
                    if (score == 0 && !tmpTDContains.isEmpty()) score = 99.0f;
                }
            }

            String pyField = TitleDataDao.Properties.PinYin.columnName;
            List<TitleData> tmpTDSU = new ArrayList<>();
            List<TitleData> tmpTDUC = new ArrayList<>();
            for (int index = 0; index < size; ++index) {
                searchTitle = String.format("*%s*", searchTextPinYinMap.get(searchTitles.get(index)));
                resultDBList = indexer.searchTitles(new WildcardQuery(new Term(pyField, searchTitle)));
                // Stripping every '*' leaves the bare pinyin used for the prefix and suffix tests
                // below.
                sTitle = searchTitle.replaceAll("\\*", "");
                if (resultDBList != null && !resultDBList.isEmpty()) {
                    Collections.sort(resultDBList, (o1, o2) -> {
                        return o1.getSrcText().length() - o2.getSrcText().length();
                    });
                    for (TitleData data : resultDBList) {
                        if (data.getPinYin().startsWith(sTitle)) {
                            data.setSecore(98.99f);
                            tmpTDSU.add(data);
                        }
                    }
                    if (score == 0 && !tmpTDSU.isEmpty()) score = 98.99f;

                    resultDBList.removeAll(tmpTDSU);
                    for (TitleData data : resultDBList) {
                        if (data.getPinYin().endsWith(sTitle)) {
                            data.setSecore(98.0f);
                            tmpTDSU.add(data);
                        }
                    }
                    if (score == 0 && !tmpTDSU.isEmpty()) score = 98.0f;

                    resultDBList.removeAll(tmpTDSU);
                    for (TitleData data : resultDBList) {
                        data.setSecore(97.99f);
                        tmpTDUC.add(data);
                    }
                    if (score == 0 && !tmpTDUC.isEmpty()) score = 97.99f;
                }
            }

            resultTDList.clear();
            // insertResults keeps the first of equal entries, so this order makes the Chinese-text
            // tiers win over the pinyin tiers for the same title.
            resultTDList.addAll(tmpTDStarts);
            resultTDList.addAll(tmpTDContains);
            resultTDList.addAll(tmpTDSU);
            resultTDList.addAll(tmpTDUC);

            if (!resultTDList.isEmpty()){
                // Returns the score chosen above, or 0 if the write fails.
                return insertResults(resultTDList, score, isSearchCategory, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            score = 0;
        }

        return score;
    }

    /**
     * For each earlier hit, searches the city's title index in a field tied to the hit's text type
     * and writes the matches with the hit's score and the given timestamp. Nothing is caught here:
     * for a non-empty list, an unknown text type, a missing indexer or a null result list ends the
     * method, and batches already written stay in place.
     */
    public void insertRelatedTitles(Context context, String city, List<TitleData> tDListByKey, DBQueryHelper dbQueryHelper, String timestamp) {
        ArrayMap<String, LuceneIndexer> indexMap = this.indexMap;
        if (indexMap == null) return;

        // The key is built from city plus the title suffix resource, the same suffix that marks
        // title kinds in searchSimilarTitles.
        String category = city + context.getString(R.string.title_suffix);

        LuceneIndexer indexer = indexMap.get(category);

        int tDListByKeySize = tDListByKey == null ? 0 : tDListByKey.size();
        List<TitleData> resultTDLRec = new ArrayList<>();
        TitleData data;
        String fieldName, fieldVal;
        boolean isCid;
        for (int i = 0; i < tDListByKeySize; ++i) {
            data = tDListByKey.get(i);

            isCid = false;
            // the related field depends on the position of the text type
            switch (SearchField.valueOf(data.getTextType()).ordinal()) {
                // Reordering the SearchField constants changes which field each type searches.
                case 3:
                    fieldName = TitleDataDao.Properties.Actor.columnName;
                    break;
                case 4:
                    fieldName = TitleDataDao.Properties.Director.columnName;
                    break;
                case 5:
                    fieldName = TitleDataDao.Properties.Language.columnName;
                    break;
                case 6:
                    fieldName = TitleDataDao.Properties.Area.columnName;
                    break;
                case 7:
                case 12:
                    fieldName = TitleDataDao.Properties.Cid.columnName;
                    isCid = true;
                    break;
                case 14:
                    fieldName = TitleDataDao.Properties.Area.columnName;
                    break;
                case 15:
                    fieldName = TitleDataDao.Properties.Language.columnName;
                    break;
                default:
                    fieldName = "";
                    break;
            }

            // Cid types search for the exact cid value. The others look for the hit's source text
            // anywhere in the chosen field.
            fieldVal = isCid ? data.getCid() : String.format("*%s*", data.getSrcText());
            List<TitleData> results = indexer.searchTitles(new WildcardQuery(new Term(fieldName, fieldVal)));

            if (results.isEmpty()) continue;
            resultTDLRec.clear();

            // Related records take the score of the hit that led to them. Duplicates within one
            // batch are dropped by TitleData equality, and unlike insertResults the category flag
            // is left as the search returned it.
            for (TitleData resultData : results) {
                if (resultTDLRec.indexOf(resultData) < 0) {
                    resultData.setSecore(data.getSecore());
                    resultData.setTimestamp(timestamp);
                    resultTDLRec.add(resultData);
                }
            }

            // The caller's helper is reset and given new data before each batch, so one helper
            // serves every hit.
            dbQueryHelper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
            dbQueryHelper.setData(resultTDLRec);
            dbMgr.insertTitleDatas(dbQueryHelper);
        }
    }
}
