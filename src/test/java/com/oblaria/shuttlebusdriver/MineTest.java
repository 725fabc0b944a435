/*
 * Checks the Mine tab of a signed-in driver: its header, a refresh after today's trip is started
 * and finished on the server, the screen each row opens, and switching account. It then checks
 * that a refresh with a refused token signs the driver out. It also checks that refusal of a stale
 * saved token at launch does not undo a newer login.
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.view.View;

import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.bean.User;
import com.oblaria.shuttlebusdriver.common.httptask.RouteFinishTask;
import com.oblaria.shuttlebusdriver.common.httptask.RouteStartTask;
import com.oblaria.shuttlebusdriver.common.httptask.UserLoginTask;
import com.oblaria.shuttlebusdriver.ui.pub.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab; and the refresh and token rules that drop a refused session. */
public class MineTest extends AppTest {

    @Test
    public void headerRefreshRowsAndSwitchAccount() {
        startSignedIn();
        View v = mine(main);
        assertEquals("桂林—临桂", text(v, R.id.name));
        // The phone is masked in its middle: 13877301234 shows as 138****1234.
        assertEquals("138****1234", text(v, R.id.phone));
        assertEquals("0", text(v, R.id.todayIncome));
        // The month income before the trip is kept, to check that the refresh changes it.
        String month = text(v, R.id.monthIncome);
        assertEquals("￥ " + DataCache.getInstance().getUserInfo().getSurplus().toPlainString(), text(v, R.id.CurrentBalance));

        // today's trip finished on the server: a refresh shows its fares
        String token = DataCache.getInstance().getToken(), today = LocalDate.now().toString();
        boolean[] finished = {false};
        // The finish request is posted only from the start request's callback, so the route is
        // finished after it is started. The flag records whether finishing succeeded.
        new HttpClient().post(new RouteStartTask(token, 1, today),
                (t, ok, b) -> new HttpClient().post(new RouteFinishTask(token, 1, today), (t2, ok2, b2) -> finished[0] = ok2));
        waitFor(() -> finished[0]);
        v.findViewById(R.id.onRefresh).performClick();
        waitFor(() -> "刷新成功！".equals(toast()));
        User u = DataCache.getInstance().getUserInfo();
        assertNotEquals("0", text(v, R.id.todayIncome));
        assertEquals(u.getTodayIncome().toPlainString(), text(v, R.id.todayIncome));
        assertNotEquals(month, text(v, R.id.monthIncome));
        assertEquals("￥ " + u.getSurplus().toPlainString(), text(v, R.id.CurrentBalance));

        int[] ids = {R.id.myOrder, R.id.financial, R.id.vehicleInfo, R.id.travelSetting, R.id.customerService, R.id.help, R.id.setUp};
        Class<?>[] screens = {OrderActivity.class, FinancialActivity.class, VehicleInfoActivity.class, TravelRouteActivity.class,
                CustomerServiceActivity.class, HelpVideoActivity.class, SetUpActivity.class};
        // Each row tap starts one screen, and getNextStartedActivity takes it off the queue, so
        // the next tap is read alone.
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        v.findViewById(R.id.OnswitchLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
        // Switching account clears the user, the token and the saved last_token, then opens the
        // login.
        assertNull(DataCache.getInstance().getUserInfo());
        assertEquals("", DataCache.getInstance().getToken());
        assertEquals("", PreferenceHelper.getString("last_token"));
        next(main, LoginActivity.class);

        // signed out, a row opens the login instead
        v.findViewById(R.id.help).performClick();
        assertEquals("请先登录", toast());
        next(main, LoginActivity.class);
    }

    @Test
    public void refreshWithRefusedTokenDropsTheSession() {
        startSignedIn();
        View v = mine(main);
        // The server refuses this token, so the refresh must drop the whole session, and the rows
        // then lead to the login.
        DataCache.getInstance().setToken("refused");
        v.findViewById(R.id.onRefresh).performClick();
        waitFor(() -> DataCache.getInstance().getUserInfo() == null);
        assertEquals("当前登陆已过期，请重新登陆！", toast());
        assertEquals("", DataCache.getInstance().getToken());
        v.findViewById(R.id.vehicleInfo).performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void refusedSavedTokenKeepsANewerLogin() throws InterruptedException {
        PreferenceHelper.put("last_token", "stale");
        // Only create() runs, and it loads the saved stale token into DataCache, as the next
        // assertion shows.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("stale", DataCache.getInstance().getToken());
        // a login lands before the refusal of the stale token is handled on the main thread
        new HttpClient().post(new UserLoginTask("wangjg", "123456"), null);
        // The token changes without the main looper running, so it is polled with sleeps, at most
        // 100 times 50 ms, which is five seconds.
        for (int i = 0; i < 100 && DataCache.getInstance().getToken().equals("stale"); i++) {
            Thread.sleep(50);
        }
        String fresh = DataCache.getInstance().getToken();
        assertNotEquals("stale", fresh);
        // settle lets the refusal of the stale token run on the main thread. That refusal must
        // leave the newer token both in DataCache and in the saved preference.
        settle(6);
        assertEquals(fresh, DataCache.getInstance().getToken());
        assertEquals(fresh, PreferenceHelper.getString("last_token"));
    }
}
