package com.oblaria.shuttlebusdriver;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

/** Helpers of the money and public-call tests: the Mine tab's rows, list rows, one call's reply. */
public abstract class MoneyAppTest extends AppTest {

    /** Signs in, shows the Mine tab and taps one of its rows. */
    protected void mineRow(int id) {
        startSignedIn();
        mine(main).findViewById(id).performClick();
    }

    /** Lays the list out so that its rows exist as views. */
    protected static RecyclerView rows(View list) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    protected static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Sends the task as the app does ("GET", "POST" or "DELETE") and returns {success, body}. */
    protected static String[] send(String method, HttpTask task) {
        String[] reply = new String[2];
        HttpCallback cb = (t, ok, body) -> {
            reply[1] = body;
            reply[0] = String.valueOf(ok);
        };
        HttpClient client = new HttpClient();
        if (method.equals("GET")) {
            client.get(task, cb);
        } else if (method.equals("POST")) {
            client.post(task, cb);
        } else {
            client.Delete(task, cb);
        }
        waitFor(() -> reply[0] != null);
        return reply;
    }
}
