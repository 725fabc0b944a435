/*
 * Shared base for these screens. It tracks live activities in a static stack, wires the optional
 * back button and title view from each layout, and offers a reusable loading dialog with an
 * animated image. Subclasses call setContentView in onCreate, and afterwards onPostCreate looks up
 * the back and title views. setTitleTV does its own lookup when it is called before that. Each
 * activity builds its dialog on first use, reuses it after that, and hides it in onDestroy.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.oblaria.shuttlebusdriver.R;

import java.util.LinkedList;

public class BaseActivity extends AppCompatActivity {

    /** 所有已经创建的页面的统计 */
    static public LinkedList<BaseActivity> gActivities = new LinkedList<>();

    static public final int shotBottomExtraHeight = 200;

    static public int gUpColor = 0;
    static public int gDownColor = 0;

    /**
     * Bound to the main looper, so any work posted through it runs on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageView backIV;
    private TextView titleTV;
    private ConstraintLayout constraintLayout;

    private Dialog loadingDlg;
    private TextView loadingText;
    private ImageView loadingImage;
    private Animation loadingAnim;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Removing first keeps each instance in the list at most once, and push then moves it to
        // the front.
        gActivities.remove(this);
        gActivities.push(this);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Layouts without a back view give null, so the listener is attached only when the view
        // exists.
        backIV = (ImageView) findViewById(R.id.back);

        if (backIV != null)
            backIV.setOnClickListener(this::onBack);

        try {
            titleTV = (TextView) findViewById(R.id.title);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        gActivities.remove(this);
        hideLoading();
        super.onDestroy();
    }

    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));
        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Looks the view up lazily because subclasses call this from onCreate, before onPostCreate has
     * set titleTV. Layouts without a title view ignore the text.
     */
    public void setTitleTV(String t) {
        if (titleTV == null)
            titleTV = (TextView) findViewById(R.id.title);
        if (titleTV != null)
            titleTV.setText(t);
    }

    /**
     * Only the value 1 has an effect: it applies fixed background and title colors. Any other
     * value changes nothing.
     */
    public void setBackground(int color){
        if(constraintLayout==null){
            constraintLayout=(ConstraintLayout)findViewById(R.id.constraintLayout);
        }
        if(constraintLayout!=null&&color==1){
            constraintLayout.setBackgroundColor(Color.parseColor("#131e30"));
            titleTV.setTextColor(Color.parseColor("#cccccc"));
        }
    }
    /**
     * Overrides Activity.setTitle so that the text goes into the layout's own title view.
     */
    public void setTitle(CharSequence title) {
        setTitleTV(title.toString());
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }
    public void showLoading() {
        showLoading(null);
    }
    /**
     * The dialog and its views are built on the first call only. Later calls just change the text
     * and show it again, and a null msg shows the default text.
     */
    public void showLoading(String msg) {
        if (loadingDlg == null) {
            loadingDlg = new Dialog(this, R.style.Theme_Dialog_Progress);
            View v = LayoutInflater.from(this).inflate(R.layout.pub_loading, null);

            loadingText = (TextView) v.findViewById(R.id.message);
            loadingImage = (ImageView) v.findViewById(R.id.image);

            loadingDlg.setContentView(v);
        }

        if (msg == null) {
            loadingText.setText("加载中....");
        } else {
            loadingText.setText(msg);
        }

        loadingDlg.show();

        if (loadingAnim == null) {
            loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        }
        // The animation is loaded once and attached again on every show, because hideLoading
        // clears it from the image.
        loadingImage.setAnimation(loadingAnim);
    }

    public void hideLoading() {
        // Does anything only when the dialog exists and is showing, so calling it twice or before
        // any showLoading is harmless.
        if (loadingDlg != null) {
            if (loadingDlg.isShowing()) {
                loadingDlg.cancel();
                loadingImage.clearAnimation();
            }
        }
    }
    /**
     * Draws the content view into a bitmap of its current size, prefilled with a fixed gray that
     * shows wherever the view draws nothing. This needs a laid-out view, because createBitmap
     * throws for a zero width or height.
     */
    public Bitmap shotShareFlash() {
        View view = this.findViewById(android.R.id.content);
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bmp.eraseColor(Color.rgb(200, 200, 200));
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }
    /**
     * Shows msg as a short toast in the given context.
     */
    public static void showShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }


}
