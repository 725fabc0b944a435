/*
 * Tests the settings screen reached from the home tab: its three rows, the screens they open, and
 * changing the password. login sends the app's own login task straight to the server and returns
 * once the reply callback has run. This lets the tests check the server side of a password change
 * apart from the UI. A short password is refused with a message, and a valid change closes the
 * screen. A refused session keeps the screen open and leaves the old password working.
 */
package com.oblaria.shuttlebusdriver;

import android.widget.TextView;

import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.UserLoginTask;
import com.oblaria.shuttlebusdriver.ui.pub.BalanceActivity;
import com.oblaria.shuttlebusdriver.ui.pub.BankCardActivity;
import com.oblaria.shuttlebusdriver.ui.pub.ChangePasswordActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SetUpActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen and its rows, and changing the password. */
public class SettingsTest extends AppTest {

    private SetUpActivity settings() {
        startSignedIn();
        return row(main, R.id.setUp, SetUpActivity.class);
    }

    /** Sends the app's own login and returns it once the server has replied. */
    private static UserLoginTask login(String password) {
        UserLoginTask task = new UserLoginTask("wangjg", password);
        // A one-element flag lets the callback, which sets it whether or not the login succeeded,
        // end the wait.
        boolean[] done = {false};
        new HttpClient().post(task, (t, ok, body) -> done[0] = true);
        waitFor(() -> done[0]);
        return task;
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SetUpActivity s = settings();
        assertEquals("设置", text(s, R.id.title));
        assertEquals("修改密码", ((TextView) s.findViewById(R.id.changePassword).findViewById(R.id.title)).getText());
        assertEquals("银行卡", ((TextView) s.findViewById(R.id.bankCard).findViewById(R.id.title)).getText());
        assertEquals("账户余额", ((TextView) s.findViewById(R.id.balance).findViewById(R.id.title)).getText());
        click(s, R.id.changePassword);
        next(s, ChangePasswordActivity.class);
        click(s, R.id.bankCard);
        next(s, BankCardActivity.class);
        click(s, R.id.balance);
        next(s, BalanceActivity.class);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        SetUpActivity s = settings();
        click(s, R.id.changePassword);
        ChangePasswordActivity c = next(s, ChangePasswordActivity.class);
        ((TextView) c.findViewById(R.id.editPasswd)).setText("654");
        // Three characters are refused with the too-short message.
        click(c, R.id.changeBtn);
        assertEquals("密码太短了", toast());
        ((TextView) c.findViewById(R.id.editPasswd)).setText("654321");
        click(c, R.id.changeBtn);
        // The screen finishing marks the change as done, and the toast is read after that.
        waitFor(c::isFinishing);
        assertEquals("修改密码成功", toast());
        // The old password now fails with the server's wrong-password message, while the new one
        // logs in.
        assertEquals("密码错误", login("123456").getErrMsg());
        assertTrue(login("654321").ok());
    }

    @Test
    public void refusedSessionKeepsThePasswordScreenOpen() {
        SetUpActivity s = settings();
        click(s, R.id.changePassword);
        ChangePasswordActivity c = next(s, ChangePasswordActivity.class);
        // Set after the screen opened, so the change request goes out with a token the server
        // refuses.
        DataCache.getInstance().setToken("refused");
        ((TextView) c.findViewById(R.id.editPasswd)).setText("654321");
        click(c, R.id.changeBtn);
        waitFor(() -> "登录已过期，请重新登录".equals(toast()));
        assertFalse(c.isFinishing());
        // The old password still logs in, so the refused request changed nothing.
        assertTrue(login("123456").ok());
    }
}
