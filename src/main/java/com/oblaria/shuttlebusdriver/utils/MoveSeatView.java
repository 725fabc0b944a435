/*
 * Draws a grid of row by column seat images, numbered row by row from 1 and cut off after the
 * total seat count. Sold seats, selected seats and all other seats each get their own bitmap. One
 * Matrix holds the pinch zoom and pan; drawing and tap hit-testing both rebuild each seat's
 * rectangle from it plus the sw offset, so the two formulas must stay in step. setData must run
 * first, because init loads the bitmaps, creates the selection list and resets the matrix. Taps
 * toggle seats in list unless they are sold.
 */
package com.oblaria.shuttlebusdriver.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.common.bean.SeatsSale;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 显示座位布局的VIEW
 */

public class MoveSeatView extends View {
    private  int spacing;   //车座间的水平距离
    private  int verSpacing; //车座间的垂直距离
    private final boolean DBG=false;
    Paint paint=new Paint();
    Bitmap seatBitmap,checkedSeatBitmap,selltvBitmap;
    int row,column;
    Matrix matrix=new Matrix();
    Matrix tempMatrix=new Matrix();
    boolean isScaling;
    int defaultScreenWidth;   //左侧默认固定不缩放的宽度
    float scaleX;
    float scaleY;
    float screenHeight;
    int lastX=0, lastY=0;
    int numberWidth;
    int sw;   //绘制时的左侧偏移,点击判断也用它
    boolean firstScale = false;   //是否第一次缩放
    private float defaultImgW = 160f;
    private float defaultImgH = 136f;
    private int seatWidth = (int) defaultImgW;   //每个座位原始宽
    private int seatHeight = (int) defaultImgH;   //每个座位原始高
    float xScalel=1.0f;
    float yScalel=1.0f;
    int seatBitmapWidth,seatBitmapHeight;
    ScaleGestureDetector scaleGuestureDetector;
    GestureDetector gestureDetector;
    /**
     * Scratch buffer that the matrix getters fill with all nine matrix values on each call.
     */
    float [] m;
    boolean isOnClick ;
    private int downX,downY;
    /**
     * Selected seats as Point(row, column): x holds the row index and y the column index, not
     * pixel coordinates.
     */
    public ArrayList<Point> list;
    /**
     * Highest seat number that is drawn; cells numbered beyond it are skipped.
     */
    Integer seats;          //总座位
    private Integer seatsNums;  //每排座位
    private float zoom;//当前缩放倍数
    private LinkedList<SeatsSale> seatsSales;//分销座位数据

    public MoveSeatView(Context context) {
        this(context,null);
    }
    public MoveSeatView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MoveSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pinch zoom scales the shared matrix uniformly, so X and Y scale stay equal and either
        // getter works for the clamp.
        scaleGuestureDetector=new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                isScaling = true;
                float x=detector.getScaleFactor();
                // Keeps the overall scale between 0.5 and 3: at scale 2.5 a factor of 1.4 would
                // give 3.5, so it becomes 3/2.5 = 1.2; at 0.6 a factor of 0.5 becomes 0.5/0.6 ≈
                // 0.83.
                if (x*getMatrixScaleY()>3f){
                    x = 3f/getMatrixScaleY();
                }
                // The focus is captured only on the first onScale of a gesture, so the whole pinch
                // pivots around where it started; zoom() reuses this pivot.
                if (firstScale){
                    scaleX = detector.getFocusX();
                    scaleY = detector.getFocusY();
                    firstScale = false;
                }

                if (x*getMatrixScaleY()<0.5){
                    x = 0.5f/getMatrixScaleY();
                }
                matrix.postScale(x,x,scaleX,scaleY);
                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                firstScale = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
                firstScale = false;
            }
        });


        gestureDetector=new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int clickx = (int) e.getX();
                int clicky = (int) e.getY();
                // Tests the tap against every grid cell with the drawSeat geometry: seatWidth
                // equals the bitmap width times xScalel, and sw is the value stored by the last
                // draw.
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < column; j++) {
                        int x = (int) ((seatWidth * j+spacing*j*xScalel)*getMatrixScaleX()+ getTranslateX()+sw);
                        int maxx = (int) (x + seatWidth * getMatrixScaleX());
                        int y = (int) ((seatHeight * i+verSpacing*i)*getMatrixScaleY() + getTranslateY());
                        int maxy = (int) (y + seatHeight * getMatrixScaleY());
                        if (clickx >= x && clickx <= maxx && clicky >= y && clicky <= maxy) {
                            // Tapping a selected seat deselects it; an unselected seat is added
                            // only if it is not sold.
                            if (isHave(i,j)){
                                remove(i,j);
                            }else {
                                if (!isSeatsSale(i,j)){
                                    list.add(new Point(i, j)); //将选择行数等信息放到数组中(包含I,J值)
                                }
                            }

                        }
                    }
                }
                  invalidate();
                return true;
            }
        });
        m=new float[9];
    }

    private void init(){
        spacing= (int) dip2px(10);
        verSpacing= (int) dip2px(20);
        defaultScreenWidth = (int) dip2px(80);
        seatBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_seatv);
        // These ratios map the bitmap to the 160 by 136 default seat size; an 80-pixel-wide
        // bitmap, for example, gives xScalel 2.0.
        xScalel = defaultImgW / seatBitmap.getWidth();
        yScalel = defaultImgH / seatBitmap.getHeight();
        checkedSeatBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_chekseatv);
        selltvBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_selltv);
        // Total grid size in pixels: column seat widths plus column-1 gaps, so 4 columns of 160
        // with 10-pixel gaps give 670.
        seatBitmapWidth = (int) (column * seatBitmap.getWidth()*xScalel+(column-1)*spacing);
        seatBitmapHeight = (int) (row * seatBitmap.getHeight()*yScalel+(row-1)*verSpacing);
        paint.setColor(Color.RED);
        numberWidth = (int) dip2px(20);
        screenHeight = dip2px(20);
        // A new empty list here means each setData call also drops the current selection.
        list=new ArrayList<>();
        // setTranslate replaces the whole matrix, which resets any zoom and pan and leaves room to
        // the left of and above the grid.
        matrix.setTranslate(numberWidth + spacing, screenHeight + 1f+verSpacing);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setData has supplied positive row and column counts.
        if (row>0&&column>0){
            drawSeat(canvas);
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGuestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the whole touch stream coming, so both detectors see every event.
        return true;
    }

    private void drawSeat(Canvas canvas) {
        int screenWidth=canvas.getWidth();
        zoom = getMatrixScaleX();     //扩大倍数
        float seatx = getTranslateX();//屏幕x轴平移距离
        float seaty= getTranslateY();//屏幕Y轴平移距离
        float squareMatrixScaleX = zoom;
        float squareMatrixScaleY = zoom;
        // Canvases 1080 pixels wide or more get a larger left offset; taps read the value stored
        // here.
        if (screenWidth>=1080){
            sw =120;
        }else {
            sw=10;
        }
        for (int i = 0; i < row; i++) {
            float y0 = 0;//原车位图片左上角Y坐标
            float y1=0;//原车位图片右下角Y坐标
            y0 =  seatBitmap.getHeight()*i*yScalel * squareMatrixScaleY + verSpacing*i*squareMatrixScaleY + seaty;
            y1 = y0 + seatBitmap.getHeight()*yScalel * squareMatrixScaleY;
                for(int j =0;j<column;j++) {
                    float x0 = 0;//原车位图片左上角X坐标
                    float x1 = 0;//原车位图片右下角X坐标
                    x0 =  (seatBitmap.getWidth()*j* xScalel * squareMatrixScaleX + spacing*j*xScalel*squareMatrixScaleX + seatx)+sw;
                    x1 = x0 + seatBitmap.getWidth()*xScalel * squareMatrixScaleX;
                    // Translates to the seat's top-left corner, then scales twice about that same
                    // point, first to the default seat size and then by the zoom, so the image
                    // grows without moving its corner.
                    tempMatrix.setTranslate(x0, y0);
                    tempMatrix.postScale(xScalel, yScalel, x0, y0);//  缩放图片
                    tempMatrix.postScale(squareMatrixScaleX, squareMatrixScaleY, x0, y0);//将车位图片根据系统算出的缩放值在放大一次
                    // Seat number is column*i + j + 1: with four seats per row, row 0 col 0 is 1,
                    // row 2 col 3 is 12.
                    int  seats=i*column+j+1;
                    // Numbering runs row by row, so the first number past the total ends the whole
                    // draw: with 4 columns and 10 seats, row 2 keeps only two seats.
                    if (seats>this.seats){
                        return;
                    }
                    // Sold state wins over selection when the bitmap is chosen; every drawn seat
                    // gets its number.
                    if (isSeatsSale(i,j)){
                        canvas.drawBitmap(selltvBitmap, tempMatrix, paint);
                        drawText(canvas, i, j,y0,x0);
                    }else {
                        if (isHave(i,j)){
                            canvas.drawBitmap(checkedSeatBitmap, tempMatrix, paint);
                            drawText(canvas, i, j,y0,x0);
                        }else{

                            canvas.drawBitmap(seatBitmap, tempMatrix, paint);
                            drawText(canvas, i, j,y0,x0);
                        }

                    }

                }
        }

    }
    private void autoScale() {
        // Snaps back toward 2.0 when zoomed past 2.2 and toward 1.0 below 0.98, animating over 400
        // ms.
        if (getMatrixScaleX() > 2.2){
            zoomAnimate(getMatrixScaleX(), 2.0f);
        }else if (getMatrixScaleX() < 0.98)
            zoomAnimate(getMatrixScaleX(), 1.0f);
    }
    class ZoomAnimation implements ValueAnimator.AnimatorUpdateListener,Animation.AnimationListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
    private void zoomAnimate(float  cur,float target){
         ValueAnimator valueAnimator = ValueAnimator.ofFloat(cur, target);
         valueAnimator.setInterpolator(new DecelerateInterpolator());
         valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
             @Override
             public void onAnimationUpdate(ValueAnimator animation) {
                 // Each frame gives an absolute target scale, which zoom() turns into a relative
                 // factor.
                 zoom = (float) animation.getAnimatedValue();
                 zoom(zoom);
             }
         });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {

            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();

    }
    /**
     *  缩放到指定倍数
     * @param fz 缩放放大到
     */
    private void zoom(float fz){
        // Converts an absolute scale into a factor on the current one, so at 2.5 a target of 2.0
        // gives 0.8; the pivot is the last pinch focus, or 0,0 before any pinch.
        float s = fz/getMatrixScaleX();
        matrix.postScale(s,s,scaleX,scaleY);
        invalidate();
    }

      private void remove(int x,int y){
        for (Point point : list){
            if (point.x==x&&point.y==y){
                // Returning right after the removal stops the for-each from going on over a
                // changed list, which would throw ConcurrentModificationException.
                list.remove(point);
                return;
            }
        }
      }
    private float getBaseLine(Paint p, float top, float bottom) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Centers the text vertically between top and bottom by offsetting for the font metrics;
        // the result is truncated to whole pixels.
        int baseLine = (int) ((bottom + top - fontMetrics.bottom - fontMetrics.top) / 2);
        return baseLine;
    }

    /**
     * 画座位上的编号文字
     *
     * @param canvas
     * @param i
     * @param j
     * @param y0
     * @param x0
     */
    private void drawText(Canvas canvas, int i, int j,float y0,float x0) {
        int  seats=i*column+j+1;
        String txt = seats+ "";
        TextPaint txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.WHITE);  //设置字体颜色
        txtPaint.setTypeface(Typeface.DEFAULT_BOLD);  //设置为默认字体，加粗
        // Text size is a third of the zoomed seat height, so 136 at zoom 1 gives about 45 pixels;
        // the horizontal start is the seat center minus half the measured text width.
        float  height = seatHeight * getMatrixScaleX();
        float    width = seatWidth * getMatrixScaleX();
        txtPaint.setTextSize(height / 3);
        float centerY=height / 2;
        float txtWidth=txtPaint.measureText(txt);
        float centerX=width / 2 + x0 - txtWidth / 2;
         canvas.drawText(txt, centerX, getBaseLine(txtPaint, y0,y0+height), txtPaint);
    }
    //获得水平缩放值
    private float getMatrixScaleX() {
        matrix.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    private float getTranslateX() {
        matrix.getValues(m);
        return m[Matrix.MTRANS_X];
    }

    private float getTranslateY() {
        matrix.getValues(m);
        return m[Matrix.MTRANS_Y];
    }

    private float getMatrixScaleY() {
        matrix.getValues(m);
        return m[Matrix.MSCALE_Y];
    }
    private boolean isHave(int x,int y){
        // A null or empty list means nothing is selected; otherwise a linear search is done.
        if (list==null||list.isEmpty()){return false;}
        for (Point point : list){
            if (point.x==x&&point.y==y){
                return true;
            }
        }
        return  false;
    }
    private  boolean isSeatsSale(int x,int y){
        // Uses the same row-major numbering as the drawn labels; the first matching entry decides,
        // so an entry whose sale is false marks the seat unsold.
        int  seats=x*column+y+1;
        if (seatsSales==null||seatsSales.isEmpty()){return  false;}
        for (SeatsSale seatsSale : seatsSales){
              if (seatsSale.getSetNo()==seats){
                  return seatsSale.getSale();
              }
        }
        return false;
    }
    /**
     * 接收行列信息
     */

    public  void setData(int row,int column,LinkedList <SeatsSale> list,Integer seats) {
        this.row = row;
        this.column = column;
        seatsSales=list;
        this.seats=seats;
        // row and column must be stored before init, which sizes the grid from them.
        init();

        invalidate();
    }
    /**
     * 接收座位数
     */

    public  void  setBusNum(Integer  seatsNums) {
        this.seatsNums = seatsNums;
    }

    /**
     * 接收座位信息
     *
     * @param list
     */

    public  void setDataSeats(LinkedList <SeatsSale> list){
          // Only replaces the sold-seat data; selection and zoom stay as they are.
          seatsSales=list;
        invalidate();
    }
    private float dip2px(float dipValue) {
        // Converts dp to pixels with the screen density, so 10 dp at density 3 is 30 pixels.
        float scale = getResources().getDisplayMetrics().density;
        return dipValue * scale;
    }

    public  ArrayList<Point> getList(){
        // Returns the live selection list itself, so a caller's changes show up in this view.
        return list;
    }

    public  void cleanList(){
        // Requires setData to have run, since list is only created in init.
        list.clear();
    }
}
