package com.oblaria.shuttlebusdriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.UserLoginTask;
import com.oblaria.shuttlebusdriver.ui.fragment.MineFragment;
import com.oblaria.shuttlebusdriver.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import takebus.TakeBusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in for each test, the app pointed at it, the
 * session state the process keeps in statics cleared, and helpers that wait for replies on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity main;

    @Before
    public void startServer() {
        System.setProperty("takebus.api", "http://127.0.0.1:" + TakeBusServer.start(0) + "/takeBus");
        DataCache.getInstance().setToken(null);
        DataCache.getInstance().setUserInfo(null);
    }

    /** Logs the seeded driver in, then starts the app as Android does, privacy already agreed. */
    protected void startSignedIn() {
        new HttpClient().post(new UserLoginTask("wangjg", "123456"), (task, ok, body) -> { });
        waitFor(() -> !DataCache.getInstance().getToken().isEmpty());
        SharedPreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "permission_desc", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DataCache.getInstance().getUserInfo() != null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from OkHttp's thread. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending replies arrive for a while when there is nothing to wait for. */
    protected static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the activity's fragment of this class. */
    protected static View page(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Shows the Mine tab as a tap on it does and returns the fragment's view. */
    protected static View mine(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(1);
        return page(main, MineFragment.class);
    }

    /** Taps a row (or button) of the Mine tab and starts the screen it asked for. */
    protected static <T extends Activity> T row(MainActivity main, int id, Class<T> cls) {
        mine(main).findViewById(id).performClick();
        return next(main, cls);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view with this text in the latest dialog, so a test can press it as a user would. */
    protected static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no '" + text + "' in the dialog", !found.isEmpty());
        return found.get(0);
    }
}
