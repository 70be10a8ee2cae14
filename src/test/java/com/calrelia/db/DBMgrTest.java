/*
 * Checks the database singleton under Robolectric: cities are inserted and then found by a Chinese
 * prefix with their fields intact, and an app entry filed under a numeric type can be listed,
 * fetched by package name and deleted. The singleton is released after each test, and the first
 * check expects an empty city table.
 */
package com.calrelia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.models.AppEntry;

import com.calrelia.datas.CityBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBMgrTest {

    @After
    public void tearDown() {
        DBMgr.Ins().release();
    }

    @Test
    public void citiesByPrefixAndCategoryAppAddedAndDeleted() {
        DBMgr db = DBMgr.Ins();
        assertTrue(db.cityDBisEmpty());
        db.insertCitys(new CityBean(null, "Beijing", "北京", "China", "中国", "北京市", "北京", 39.9, 116.4));
        db.insertCitys(new CityBean(null, "Beihai", "北海", "China", "中国", "广西", "北海", 21.5, 109.1));
        db.insertCitys(new CityBean(null, "Shanghai", "上海", "China", "中国", "上海市", "上海", 31.2, 121.5));
        assertFalse(db.cityDBisEmpty());

        // The prefix 北 should match Beijing and Beihai but not Shanghai.
        ArrayList<CityBean> found = db.queryCityList("北");
        assertEquals(2, found.size());
        // The test does not assert the order of results, so Beijing is picked by comparing field d
        // rather than by index.
        CityBean beijing = "北京".equals(found.get(0).d) ? found.get(0) : found.get(1);
        assertEquals("北京市", beijing.g);
        // Doubles are compared against the values given on insert with a 1e-9 tolerance.
        assertEquals(39.9, beijing.i, 1e-9);
        assertEquals(116.4, beijing.j, 1e-9);

        db.insertTypeApp(new AppEntry(null, "com.example.player", 2, 0));
        assertEquals(1, db.queryTypeApps(2).size());
        assertEquals(0, db.queryTypeApps(1).size());
        AppEntry entry = db.queryTypeApp(2, "com.example.player");
        assertNotNull(entry);
        // The entry that gets deleted is the one read back from the database, and after that the
        // same lookup gives null.
        db.delTypeApp(entry);
        assertNull(db.queryTypeApp(2, "com.example.player"));
    }
}
