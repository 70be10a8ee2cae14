/*
 * Keeps a Lucene index for one category on disk under parentDir/lucene/category, and reads search
 * hits back from it. handleUpdate downloads a versioned zip into that directory and unpacks it
 * when the given version is numerically newer than localVersion. searchTitles opens the index at
 * indexPath for each call, runs a query and maps every hit into a TitleData. The static helpers
 * order numeric file names from largest to smallest and test a regex against a name.
 */
package app.search;

import android.text.TextUtils;

import app.player.model.HttpHelper;
import app.player.model.MiscUtils;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

public class LuceneIndexer {
    /**
     * The absolute per-category directory, used as the download target and the extraction
     * destination.
     */
    public String indexDir;
    public String category;
    /**
     * Compared as a long against the requested version; a null or empty value forces a download.
     */
    public String localVersion;
    /**
     * The index location read by searchTitles; it must be set before searching and is separate
     * from indexDir.
     */
    public String indexPath;

    /**
     * For example, "/data/files" with "news" gives "/data/files/lucene/news", and missing
     * directories are created.
     */
    public LuceneIndexer(String parentDirPath, String category) {
        String luceneDirPath = parentDirPath + File.separator + "lucene";
        File luceneFile = new File(luceneDirPath + File.separator + category);
        if (!luceneFile.exists()) {
            luceneFile.mkdirs();
        }

        this.indexDir = luceneFile.getAbsolutePath();
        this.category = category;

    }

    public String getCategory() {
        return category;
    }

    public String getIndexPath() {
        return indexPath;
    }



    /**
     * Returns true only after a download succeeds and extraction ends. It returns false when the
     * version is not newer, when every attempt fails, or on any exception, including
     * NumberFormatException from a non-numeric version.
     */
    public boolean handleUpdate(String versionName) {
        try {
            // A localVersion of "5" against "7" downloads, while "7" against "7" returns false at
            // once.
            if (TextUtils.isEmpty(localVersion) || Long.parseLong(localVersion) < Long.parseLong(versionName)) {
                // Old zips are removed first so that only the new archive is left next to the
                // index files.
                MiscUtils.deleteFilesMatching(indexDir, ".zip", null);

                // The host comes from the voice.index.zip.host system property, with a fallback.
                // Category "news" and version "7" give host/lucene/news/7.zip.
                String zipUrl = String.format("%s/%s/%s/%s%s", System.getProperty("voice.index.zip.host", "http://downloads.example"), "lucene", category, versionName, ".zip");
                File zipFile = new File(indexDir, versionName + ".zip");

                byte buffer[] = new byte[4096];
                int n = 0;
                // up to four download attempts, the count logged runs from 3 down to 0
                int m = 4;
                boolean downloadResult = false;
                ResponseBody body;
                while (m-- > 0) {
                    BufferedOutputStream bos = null;
                    BufferedInputStream bis = null;
                    body = null;
                    try {
                        // Each attempt starts from an empty file, so bytes from a failed attempt
                        // are never appended to.
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        File parentFile = zipFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        if (parentFile.exists()) {
                            zipFile.createNewFile();
                        }

                        bos = new BufferedOutputStream(new FileOutputStream(zipFile));

                        Response resp = HttpHelper.getInstance().fetchBody(zipUrl);
                        body = (resp == null) ? null : resp.body();
                        // an error status, such as a missing zip, is a failed attempt
                        if (!resp.isSuccessful()) {
                            // continue still runs the finally block, so this attempt's streams are
                            // closed before the next try.
                            continue;
                        }
                        bis = new BufferedInputStream(body.byteStream());

                        // Copies in chunks of up to 4096 bytes until read returns -1 at the end of
                        // the stream.
                        while ((n = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, n);
                        }
                        bos.flush();

                        downloadResult = true;
                        // The first complete copy stops the retries.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();

                        downloadResult = false;
                    } finally {
                        if (body != null) {
                            try {
                                body.close();
                            } catch (Exception e) {
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (Exception e) {
                            }
                        }
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (Exception e) {
                            }
                        }

                    }
                }
                if (downloadResult) {

                    // Unpacks into indexDir, then removes the archive.
                    ZipFile zFile = new ZipFile(zipFile);
                    zFile.extractAll(indexDir);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns null on any failure, which differs from an empty list when nothing matches. The
     * reader and directory are opened per call and closed in finally.
     */
    public List<TitleData> searchTitles(Query query) {
        List<TitleData> reslist = new ArrayList<>();
        IndexReader dr = null;
        FSDirectory dir = null;
        try {
            dir = FSDirectory.open(new File(indexPath));
            dr = DirectoryReader.open(dir);
            IndexSearcher searcher = new IndexSearcher(dr);
            // Integer.MAX_VALUE as the hit limit asks for every matching document.
            TopDocs topDocs = searcher.search(query, Integer.MAX_VALUE);
            ScoreDoc[] scoreDoc = topDocs.scoreDocs;
            for (int i = 0; i < scoreDoc.length; i++) {
                int idx = scoreDoc[i].doc;
                Document doc = searcher.doc(idx);
                TitleData data = new TitleData();
                // Mid and PinYinNum are parsed as ints, so a missing or non-numeric value throws
                // and the whole search returns null.
                data.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                data.setSrcText(doc.get(TitleDataDao.Properties.SrcText.columnName));
                data.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                data.setPinYin(doc.get(TitleDataDao.Properties.PinYin.columnName));
                data.setPinYinNoSpace(doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                data.setPinYinNum(Integer.parseInt(doc.get(TitleDataDao.Properties.PinYinNum.columnName)));
                data.setLetter(doc.get(TitleDataDao.Properties.Letter.columnName));
                data.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                data.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                data.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                data.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                reslist.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dr != null) {
                try {
                    dr.close();
                } catch (Exception e) {
                }
            }
            if (dir != null) {
                try {
                    dir.close();
                } catch (Exception e) {
                }
            }
        }
        return reslist;
    }

    /**
     * File names must parse as ints. The order is descending: "10" against "3" gives 3 - 10 = -7,
     * so "10" sorts first.
     */
    public static int compareFileNames(File f1, File f2) {
        int f1Int = Integer.parseInt(f1.getName());
        int f2Int = Integer.parseInt(f2.getName());
        return f2Int - f1Int;
    }

    /**
     * find() matches anywhere in name, so a pattern of "\\.zip" accepts "7.zip".
     */
    public static boolean matchesPattern(Pattern pattern, File f, String name) {
        return pattern.matcher(name).find();
    }



}
