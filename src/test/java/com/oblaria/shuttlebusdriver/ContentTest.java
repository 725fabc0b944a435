/*
 * Opens three info screens from the Mine tab of a signed-in driver and checks what they show.
 * These are the vehicle screen's driver, route and bus fields, and the HTML that the customer
 * service and help screens load into their web views. The help screen's grid of four videos is
 * checked as well. The page helper is shared by the last two tests.
 */
package com.oblaria.shuttlebusdriver;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.ui.pub.CustomerServiceActivity;
import com.oblaria.shuttlebusdriver.ui.pub.HelpVideoActivity;
import com.oblaria.shuttlebusdriver.ui.pub.VehicleInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.salient.artplayer.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle info, customer service and help, each opened from the Mine tab. */
public class ContentTest extends AppTest {

    /**
     * Waits until the web view has recorded a loadDataWithBaseURL call, checks that it was HTML,
     * and returns that call so the test can search its markup.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(WebView web) {
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }

    @Test
    public void vehicleInfo() {
        startSignedIn();
        VehicleInfoActivity v = row(main, R.id.vehicleInfo, VehicleInfoActivity.class);
        assertEquals("车辆信息", text(v, R.id.title));
        assertEquals("wangjg", text(v, R.id.name));
        assertEquals("13877301234", text(v, R.id.phone));
        assertEquals("桂林—临桂", text(v, R.id.routeName));
        // The bus number is filled in later than the other fields, so it is polled before being
        // compared.
        waitFor(() -> text(v, R.id.BusNumberView).length() > 0);
        assertEquals("桂C·D2578", text(v, R.id.BusNumberView));
        assertEquals("宇通 ZK6107 纯电动客车 白色 32座", text(v, R.id.busName));
    }

    @Test
    public void customerService() {
        startSignedIn();
        CustomerServiceActivity c = row(main, R.id.customerService, CustomerServiceActivity.class);
        assertEquals("客服信息", text(c, R.id.title));
        String html = page(c.findViewById(R.id.webView)).data;
        assertTrue(html, html.contains("<h3>客服中心</h3>") && html.contains("0773-5801234"));
    }

    @Test
    public void helpPageAndVideos() {
        startSignedIn();
        HelpVideoActivity h = row(main, R.id.help, HelpVideoActivity.class);
        assertTrue(page(h.findViewById(R.id.webView)).data.contains("司机端使用帮助"));
        RecyclerView grid = h.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // Measuring and laying out at 720 by 1280 creates view holders for the first rows;
        // findViewHolderForAdapterPosition finds none before that.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        String[] names = {"开始发车与结束行程", "现场售票"};
        for (int i = 0; i < 2; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) item.findViewById(R.id.text01)).getText());
            assertTrue(((VideoView) item.findViewById(R.id.videoView)).getPath().matches("http://127\\.0\\.0\\.1:\\d+/takeBus/video/.+\\.mp4"));
        }
    }
}
