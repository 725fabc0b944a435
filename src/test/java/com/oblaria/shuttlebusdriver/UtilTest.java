/*
 * Checks app calls that need no server: saving, reading and removing preference values,
 * DataCache's token, StrUtil's counting, digit and phone checks and masking, and DownLoadUtils'
 * file-name encoding for each browser.
 */
package com.oblaria.shuttlebusdriver;

import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.utils.DownLoadUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local public calls: the saved token in preferences and the cache, StrUtil, DownLoadUtils. */
public class UtilTest extends AppTest {

    @Test
    public void tokenIsKeptInPreferencesAndDroppedFromTheCacheOnlyWhenStillCurrent() {
        PreferenceHelper.put("last_token", "t1");
        PreferenceHelper.put("count", 2);
        assertEquals("t1", PreferenceHelper.getString("last_token"));
        assertEquals(2, PreferenceHelper.getInt("count", 0));
        // Reading a key with the wrong type gives the default or null rather than an error.
        // last_token holds a string, so getInt gives 7; count holds an int, so getString gives
        // null.
        assertEquals(7, PreferenceHelper.getInt("last_token", 7));
        assertNull(PreferenceHelper.getString("count"));
        PreferenceHelper.remove("last_token");
        assertNull(PreferenceHelper.getString("last_token"));

        assertEquals("", DataCache.getInstance().getToken());
        DataCache.getInstance().setToken("t2");
        // invalidateToken clears the token only when its argument equals the cached one: t1 leaves
        // t2, t2 empties it.
        DataCache.getInstance().invalidateToken("t1");
        assertEquals("t2", DataCache.getInstance().getToken());
        DataCache.getInstance().invalidateToken("t2");
        assertEquals("", DataCache.getInstance().getToken());
    }

    @Test
    public void strUtilRules() {
        // Each comma counts, empty fields included: a,b,,c has three.
        assertEquals(3, StrUtil.charCount("a,b,,c", ','));
        assertEquals(0, StrUtil.charCount(null, ','));
        assertTrue(StrUtil.isNumber("0123"));
        assertFalse(StrUtil.isNumber("12.5"));
        assertFalse(StrUtil.isNumber("-1"));
        assertFalse(StrUtil.isNumber(""));
        // Eleven digits starting with 1 pass; a leading 2, ten digits or a letter fail.
        assertTrue(StrUtil.isPhoneNumber("13877301234"));
        assertFalse(StrUtil.isPhoneNumber("23877301234"));
        assertFalse(StrUtil.isPhoneNumber("1387730123"));
        assertFalse(StrUtil.isPhoneNumber("1387730123a"));
        assertFalse(StrUtil.isPhoneNumber(null));
        // The fourth to seventh digits are masked with asterisks.
        assertEquals("138****1234", StrUtil.protectPhoneNumber("13877301234"));
        assertEquals("", StrUtil.protectPhoneNumber(null));
    }

    @Test
    public void downloadFileNamesAreUrlEncodedWithSpacesKeptForMsie() throws Exception {
        // Both calls encode the name as UTF-8 and escape + as %2B. Other browsers get the space as
        // +, and MSIE user agents keep it as a space.
        assertEquals("%E8%A1%8C%E7%A8%8B+%E5%8D%95%2B1.pdf", DownLoadUtils.getFileName("Mozilla/5.0 Firefox", "行程 单+1.pdf"));
        assertEquals("%E8%A1%8C%E7%A8%8B %E5%8D%95%2B1.pdf", DownLoadUtils.getFileName("Mozilla/4.0 (compatible; MSIE 8.0)", "行程 单+1.pdf"));
    }
}
