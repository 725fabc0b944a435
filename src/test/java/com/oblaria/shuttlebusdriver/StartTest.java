/*
 * Checks the main screen's start through Robolectric: its two tabs, the privacy dialog on a first
 * start and the preference that agreeing stores, signing in again with a saved token, dropping a
 * refused one, and the back key pressed twice. Each test builds MainActivity itself or calls
 * startSignedIn and then works on main.
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, its tabs, the privacy dialog, the saved token and the double back press. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTabsAndPrivacyAndAgreeingStoresIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText());
        assertEquals("我的", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text)).getText());

        // The dialog can appear after setup returns, so the test waits for it before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(inDialog("隐私政策").isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
        // Agreeing stores true under permission_desc; false is the default read when nothing is
        // stored.
        assertTrue(SharedPreferenceUtil.getBoolean(activity, "permission_desc", false));
    }

    @Test
    public void savedTokenLogsTheDriverBackIn() {
        startSignedIn();
        assertEquals("wangjg", DataCache.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void refusedSavedTokenIsDropped() {
        // A token the server refuses; after start-up the cache must hold no user and an empty
        // token.
        PreferenceHelper.put("last_token", "stale");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(10);
        assertNull(DataCache.getInstance().getUserInfo());
        assertEquals("", DataCache.getInstance().getToken());
    }

    @Test
    public void twoBackPressesGoHome() {
        startSignedIn();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", toast());
        // The first press only shows the toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The second press starts an intent with the HOME category and leaves the activity running
        // rather than finishing it.
        assertFalse(main.isFinishing());
    }
}
