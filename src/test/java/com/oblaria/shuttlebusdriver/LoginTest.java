/*
 * Drives the login screen, opened from the Mine tab of a signed-out app, for password and SMS-code
 * logins and for the logins the server refuses. openLogin builds the main screen and taps the
 * avatar. login taps the button and waits until the screen either closes or enables the button
 * again. sendCode captures standard output while asking for a code and pulls out the six-digit
 * code the server prints there. The session is checked through DataCache and the saved last_token
 * preference.
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.ui.pub.LoginActivity;
import com.oblaria.shuttlebusdriver.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a password and with an SMS code; and the refused logins. */
public class LoginTest extends AppTest {

    /** Starts the app signed out and taps the Mine tab's avatar, which opens the login. */
    private LoginActivity openLogin() {
        SharedPreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "permission_desc", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine(main).findViewById(R.id.reg_login_avatar).performClick();
        return next(main, LoginActivity.class);
    }

    private static void type(LoginActivity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static LoginActivity login(LoginActivity a) {
        click(a, R.id.loginBtn);
        // Either condition ends the wait. Finishing means the login went through; an enabled
        // button means the reply was handled without closing the screen.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.loginBtn).isEnabled());
        return a;
    }

    @Test
    public void passwordLogin() {
        LoginActivity a = openLogin();
        click(a, R.id.loginBtn);
        assertEquals("请输入用户名", toast());
        type(a, R.id.editPhone, "wangjg");
        type(a, R.id.editPasswd, "123");
        click(a, R.id.loginBtn);
        // A three-character password is refused before any request, while six characters pass.
        assertEquals("密码太短了", toast());
        type(a, R.id.editPasswd, "123456");
        assertTrue(login(a).isFinishing());
        assertEquals("登录成功", toast());
        waitFor(() -> DataCache.getInstance().getUserInfo() != null);
        assertEquals("13877301234", DataCache.getInstance().getUserInfo().getMobile());
        // The token of the new session is also saved under last_token.
        assertEquals(DataCache.getInstance().getToken(), PreferenceHelper.getString("last_token"));
    }

    /** Asks for a code for the typed phone and returns it from the server's log. */
    private static String sendCode(LoginActivity a, String expectedToast) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is swapped only around the tap and the wait, and the finally block puts it back
        // even when the wait fails.
        System.setOut(new PrintStream(log, true));
        try {
            click(a, R.id.getCode);
            waitFor(() -> expectedToast.equals(toast()));
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for \\d+: (\\d{6})").matcher(log.toString());
        // Returns null when no code was printed, as happens when sending fails.
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void codeLogin() {
        LoginActivity a = openLogin();
        // The Code button toggles between the password and code panes and flips its own label; the
        // third tap leaves the code pane showing.
        click(a, R.id.Code);
        assertEquals(View.GONE, a.findViewById(R.id.loginPassword).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginCode).getVisibility());
        assertEquals("密码登陆", text(a, R.id.Code));
        click(a, R.id.Code);
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginPassword).getVisibility());
        assertEquals("验证码登录", text(a, R.id.Code));
        click(a, R.id.Code);
        type(a, R.id.editPhone, "1387730123");
        click(a, R.id.getCode);
        assertEquals("请输入正确的手机号码", toast());

        type(a, R.id.editPhone, "13877301234");
        String code = sendCode(a, "验证码发送成功！");
        assertFalse(a.findViewById(R.id.getCode).isEnabled());
        // The countdown reads (60) or (59), depending on whether a tick has already run.
        assertTrue(text(a, R.id.codeTime).matches("\\((60|59)\\)"));
        // Idling the main looper for 60 seconds runs the countdown out: it hides, and the button
        // comes back as a resend button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, a.findViewById(R.id.codeTime).getVisibility());
        assertTrue(a.findViewById(R.id.getCode).isEnabled());
        assertEquals("重新发送", text(a, R.id.getCode));

        // The code still logs in after the countdown has ended. A code login by phone signs in as
        // the account whose user name is wangjg.
        type(a, R.id.passwd2, code);
        assertTrue(login(a).isFinishing());
        assertEquals("登录成功", toast());
        waitFor(() -> DataCache.getInstance().getUserInfo() != null);
        assertEquals("wangjg", DataCache.getInstance().getUserInfo().getUsername());
        // switching account offers the user name the login saved, not the phone typed
        mine(main).findViewById(R.id.OnswitchLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
        assertEquals("wangjg", text(next(main, LoginActivity.class), R.id.editPhone));
    }

    @Test
    public void refusedLoginsShowTheReasonAndKeepNoSession() {
        LoginActivity a = openLogin();
        type(a, R.id.editPhone, "wangjg");
        type(a, R.id.editPasswd, "654321");
        assertFalse(login(a).isFinishing());
        assertEquals("密码错误", toast());
        // A refused login leaves no token.
        assertEquals("", DataCache.getInstance().getToken());

        click(a, R.id.Code);
        type(a, R.id.editPhone, "13900000000");
        assertEquals(null, sendCode(a, "验证码发送失败！"));
        type(a, R.id.editPhone, "13877301234");
        click(a, R.id.loginBtn);
        // An empty code is refused before any request.
        assertEquals("验证码不能为空", toast());
        type(a, R.id.passwd2, "000000");
        assertFalse(login(a).isFinishing());
        assertEquals("验证码错误或已失效", toast());
        assertEquals("", DataCache.getInstance().getToken());
    }
}
