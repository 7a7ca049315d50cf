/*
 * Draws a scan overlay for content recognition: a dimmed mask around a clear framed square, a tip
 * line, and a scan line sweeping the square; on success, a title zooms in and a thumbnail of the
 * image flies to a target rectangle. Every frame goes through animateList: onDraw runs each
 * Animate, each calls back onAnimationStep by name, and redraws are requested while any returns
 * true. The flow is setDrawImage, which starts the scan line, then success, which stops it and
 * starts the title, whose end starts the thumbnail, which reports to Callback. setListener must
 * come before layout, because onLayout calls mCallback, and setText needs blankRect and
 * centerPoint from onLayout.
 */
package cn.vallatro.yuzhi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {
    private Handler myHander;

    private Bitmap scanline;
    /**
     * Field initializers run after the super constructor, so getContext() is already usable in the
     * dip2px calls below.
     */
    private int mFramesDetection=0;
    private int ImageLeft=10;
    private int ImageWidth=56;
    /**
     * Computed from the raw dp values (10 + 56); init then converts all three fields to pixels.
     */
    private int ImageTop=ImageWidth+ImageLeft;

    private int timerIndex=0;
    private int timerLength=60;
    private Animate ScanLineAnimate;
    private EaseCubicInterpolator ease = new EaseCubicInterpolator(0.35f,-0.75f,0.5f,0.8f);

    private Rect  RectDection=null;
    private Rect  EndRectDection=null;
    private Bitmap DectionImage=null;


    private int indexT=0;
    private Callback mCallback;

    private Paint paint = new Paint();
    private Boolean Stoped=false;



    private int width1 = dip2px(getContext(),1);
    private String TipsText ="";
    private Point TipsTextPoint;
    private float bigRidues = dip2px(getContext(),100);
    private float smallRidues = dip2px(getContext(),20);
    private float bigCircleRidues = dip2px(getContext(),8);
    private float smallCircleRidues = dip2px(getContext(),3);
    private int count =12;
    private int fontSize=dip2px(getContext(),18);
    private int scanlineStoped =1;

    private Bitmap backgroundImage=null;
    private Rect backgroundImageRect=null;

    private Rect blankRect=null;
    private Bitmap blankBitmap = null;
    private Rect scanlineRect=null;
    private int scanLineHeight=dip2px(getContext(),5);

    private List<Animate> animateList;


    private Boolean DectionImageStoped=true;
    private Bitmap DectionTitle=null;
    private Animate DectionTitleAnimation;
    private Animate DectionImageAnimation;


    private Boolean isDrawBlackScreen=false;

    public DrawView(Context context) {
        super(context);
        init(null, 0);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }



    /**
     * Quadratic ease-out from b to b+c over d: with t/d = 0.5 it gives b + 0.75c, and with t = d
     * it gives b + c.
     */
    float Linear(float t, float b, float c, float d) {
        t/=d;

        return -c *t*(t-2) + b;
    }



    /**
     * Same signature as Linear, but the curve comes from the cubic interpolator ease over the
     * fraction t/d.
     */
    float easeIn(float t, float b, float c, float d) {
        return b+c*ease.getInterpolation(t/d);
    }


private void drawLayout(Canvas canvas){


}

    public void setTextStart(){
        setText("请将需要识别的内容放入框内");

    }
    public void setTextFail(){
        setText("识别失败");
    }

    public void setTextDectioning(){
        setText("正在识别，请稍候...");
    }

    /**
     * 1 stops the scan line and resets its frame to 0, 0 runs it, and -1 freezes it: it is still
     * drawn but no longer advances or asks for redraws.
     */
    public void setScanLineState(int state){
    if(state==1) {
        ScanLineAnimate.stop();
    }else if(state==0) {
        ScanLineAnimate.start();
    }else if(state==-1) {
        ScanLineAnimate.pause();
    }
    }

    /**
     * Removes both result animations from the list, so a title or thumbnail in progress
     * disappears, then goes back to the idle prompt with the scan line stopped.
     */
    public void restart(){

        if(DectionTitleAnimation!=null) {
            DectionTitleAnimation.destory();
            DectionTitleAnimation=null;
        }
        if(DectionImageAnimation!=null) {
            DectionImageAnimation.destory();
            DectionImageAnimation=null;
        }
        setTextStart();
        DectionTitle=null;
        backgroundImage=null;
        setScanLineState(1);
        postInvalidate();
    }


       /**
        * Needs an image from setDrawImage; 960 ms gives ceil(960/16) = 60 frames, eased from 0 to
        * 60.
        */
       public Boolean startDectionAnima(){
           if(DectionImage==null){
               return false;
           }
        DectionImageAnimation=new Animate()
        .setStart(0).setEnd(60).duration(960).setName("dectionimage");
        DectionImageAnimation.start();
        return true;
    }




    /**
     * Moves only the horizontal bounds of the thumbnail target; dectionimage reads EndRectDection
     * each frame, so a change applies mid-flight.
     */
    public void setEndRectDection(int left,int right){
        if(EndRectDection!=null) {
            EndRectDection.left = left;
            EndRectDection.right = right;
        }
    }

    /**
     * The baseline offset (-bottom - top)/2 centres the glyphs on the chosen y; the text sits 15
     * dp below the frame, centred on the frame's x.
     */
    public  void setText(String text){
        TipsText=text;
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int baseline = (-fontMetrics.bottom-fontMetrics.top)/2;
        TipsTextPoint=new Point(centerPoint.x,blankRect.bottom+dip2px(getContext(),15)+baseline);

    }

    private void drawImage(Canvas canvas){

    }


    public void start(){
    }

    /**
     * Leaves any title or thumbnail animation running; returns false when a success title exists,
     * true otherwise.
     */
    public Boolean stop(){
        setTextStart();
        backgroundImage=null;
        setScanLineState(1);
        postInvalidate();
        if(DectionTitle!=null){
            return false;
        }else{
            return true;
        }
    }


    /**
     * 扫描动画
     */
    void  drawAnima(Canvas canvas){
        // Draws count dots on a circle of radius bigRidues, 2π/count apart (30° for 12), rotating
        // π/160 per call.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        double i=0;
double x,y,z;
double amplitude;

        for( i=0;i<count;i++){
            // Each dot's alpha and size follow |sin(πi/count + indexT·π/160)|, so a brightness
            // wave travels around the ring.
            amplitude=Math.abs(Math.sin(Math.PI*i/count+indexT/160.0*Math.PI));
            paint.setColor(Color.argb((int)(0.5*amplitude*255),255,255,255));
            double currentAng=(indexT/160.0*Math.PI+i/(count/(float)2)*Math.PI);
            x=RoundX(currentAng,centerPoint,bigRidues);
            y=RoundY(currentAng,centerPoint,bigRidues);
            // The loop only runs for m = 0, so each dot is drawn once at radius bigRidues.
            for(int m=0;m<=0;m++) {
                currentAng = indexT/160.0*Math.PI + i/(count/(float)2)*Math.PI + 15 * Math.PI / 180*m;
                canvas.drawCircle((float) RoundX(currentAng , centerPoint, (float) (bigRidues+4*m*bigCircleRidues*amplitude))
                        , (float) RoundY(currentAng , centerPoint, (float) (bigRidues+4*m*bigCircleRidues*amplitude)), (float) (bigCircleRidues * amplitude/(1+2*m/(float)4)), paint);
            }
            z=smallRidues*amplitude;
        }
        int baseline = (-fontMetrics.bottom-fontMetrics.top)/2;
        String text="扫描中";
        // Appends ceil(indexT/40) % 4 dots: indexT 0 gives none, 85 gives ceil(2.125) = 3, and the
        // count cycles every 40 frames.
        for(int j=(int)((Math.ceil(indexT/(float)40))%4);j>0;j--){
            text=text+".";
        }
        canvas.drawText(text,centerPoint.x-fontSize*2,centerPoint.y+baseline,paint);
        // Each call advances the rotation and the dot cycle by one frame.
        indexT=indexT+1;
    }



    /**
     * Point on the circle of the given radius around O; RoundY gives the matching y.
     */
    double RoundX(double angle, Point O, float radius){

        return  (radius*Math.cos(angle)+O.x);
    }
    double RoundY(double angle, Point O, float radius){

        return (radius*Math.sin(angle) + O.y);
    }

    /**
     * 开始识别
     *
     * */
    public void startDection(){
        if(DectionTitleAnimation!=null) {
            DectionTitleAnimation.destory();
            DectionTitleAnimation=null;
        }
        if(DectionImageAnimation!=null) {
            DectionImageAnimation.destory();
            DectionImageAnimation=null;
        }
        // Shows the in-progress prompt and runs the scan line again from its current frame.
        setTextDectioning();
        setScanLineState(0);
    }



    /**
     * Centre-crops the bitmap to the view's aspect ratio. For a 2000x1000 bitmap in a 1000x1000
     * view, scalex 2 ≥ scaley 1, so the source rect spans x 500..1500 and the full height. The
     * view must already be measured.
     */
    public void setBackground(Bitmap bitmap){
        backgroundImage=bitmap;
        float scalex=backgroundImage.getWidth()*1.0f/getWidth();
        float scaley=backgroundImage.getHeight()*1.0f/getHeight();
        if(scalex>=scaley){
            backgroundImageRect=new Rect(Math.round((backgroundImage.getWidth()-getWidth()*scaley)/2)
                    ,0
                    ,backgroundImage.getWidth()-Math.round((backgroundImage.getWidth()-getWidth()*scaley)/2)
                    ,backgroundImage.getHeight());
        }else{
            backgroundImageRect=new Rect(0
                    ,Math.round((backgroundImage.getHeight()-getHeight()*scalex)/2)
                    ,backgroundImage.getWidth()
                    ,backgroundImage.getHeight()-Math.round((backgroundImage.getHeight()-getHeight()*scalex)/2));
        }
    }


    private Point centerPoint;

    /**
     * Builds the animations in draw order: new Animate instances are inserted at index 0 and
     * onDraw walks the list from the end, so "drawbackground", created first, is drawn under
     * everything added later.
     */
    private void init(AttributeSet attrs, int defStyle) {
        myHander=new Handler();
        ImageLeft=dip2px(getContext(),ImageLeft);
        ImageTop=dip2px(getContext(),ImageTop);
        ImageWidth=dip2px(getContext(),ImageWidth);


        centerPoint=new Point(0,0);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);

        scanline= BitmapFactory.decodeResource(getContext().getResources(), R.drawable.scanline);
        scanlineRect= new Rect(0,0,scanline.getWidth(),scanline.getHeight());

        animateList =new ArrayList<>();
        // Lasts one frame and keeps its end, so it is never removed and redraws the background,
        // mask and tip on every onDraw.
        new Animate().setStart(1).setEnd(1).duration(1).setName("drawbackground").keepEnd().start();

        // Forever mode passes the raw frame count to the scan line step, so it sweeps with no end;
        // it stays stopped until setScanLineState(0).
        ScanLineAnimate =new Animate().setStart(0).setName("scanline").setMode("forever");



    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The frame centre sits 60 dp above the view centre.
        centerPoint=new Point(this.getMeasuredWidth()/2,this.getMeasuredHeight()/2-dip2px(getContext(),60));

        // Integer division happens first: for centre (540, 900) the side is 540/2*3 = 810 px.
        int blankRecWidth=Math.min(centerPoint.x,centerPoint.y)/2*3;
        blankRect=new Rect(centerPoint.x-blankRecWidth/2
                ,centerPoint.y-blankRecWidth/2
                ,centerPoint.x+blankRecWidth/2
                ,centerPoint.y+blankRecWidth/2);

        // Ring radius is two thirds of the shorter half-extent, pulled in by one dot radius so
        // dots stay inside.
        bigRidues = Math.min(centerPoint.x,centerPoint.y)/(float)1.5;
        bigRidues=bigRidues-bigCircleRidues;
        smallRidues = bigRidues-(bigCircleRidues+smallCircleRidues)/2;

        Paint paint1=new Paint();
        // Bakes the static overlay into one full-size bitmap so each frame draws it with a single
        // call.
        blankBitmap=Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1=new Canvas(blankBitmap);
        // The frame is first filled opaque; the SRC_OUT fill then keeps the translucent black only
        // where nothing was drawn, leaving the square transparent.
        canvas1.drawRect(blankRect,paint1);
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint1.setColor(Color.argb(100,0,0,0));
        paint1.setStyle(Paint.Style.FILL);
        canvas1.drawRect(new Rect(0,0,getWidth(),getHeight()),paint1);
        paint1.setXfermode(null);
        paint1.setColor(Color.argb(125,255,255,255));
        paint1.setStyle(Paint.Style.STROKE);
        // Translucent white border, inset by width1 so the stroke lies inside the square.
        canvas1.drawRect(new Rect(blankRect.left+width1,blankRect.top+width1,blankRect.right-width1,blankRect.bottom-width1),paint1);

        // The stroke width is set here but applies only to the corner lines below, since the band
        // is a fill.
        paint1.setStrokeWidth(dip2px(getContext(),2));
        paint1.setColor(Color.argb(70,0,0,0));
        paint1.setStyle(Paint.Style.FILL);
        // Translucent band 76 dp tall ending 90 dp above the bottom edge.
        canvas1.drawRect(new Rect(0,getHeight()-dip2px(getContext(),90)-dip2px(getContext(),76),getWidth(),getHeight()-dip2px(getContext(),90)),paint1);

        int linewidth=dip2px(getContext(),20);
        paint1.setColor(Color.rgb(255,149,1));
        // Eight orange lines form L-shaped brackets, about 20 dp per arm, at the four corners of
        // the frame.
        canvas1.drawLine(blankRect.left,blankRect.top+width1,blankRect.left+width1+linewidth,blankRect.top+width1,  paint1);
        canvas1.drawLine(blankRect.left+width1,blankRect.top,blankRect.left+width1,blankRect.top+linewidth,  paint1);
        canvas1.drawLine(blankRect.right-linewidth,blankRect.top+width1,blankRect.right,blankRect.top+width1,  paint1);
        canvas1.drawLine(blankRect.right-width1,blankRect.top,blankRect.right-width1,blankRect.top+linewidth,  paint1);

        canvas1.drawLine(blankRect.left,blankRect.bottom-width1,blankRect.left+linewidth,blankRect.bottom-width1,  paint1);
        canvas1.drawLine(blankRect.left+width1,blankRect.bottom-linewidth,blankRect.left+width1,blankRect.bottom,  paint1);
        canvas1.drawLine(blankRect.right-width1,blankRect.bottom-linewidth,blankRect.right-width1,blankRect.bottom,  paint1);
        canvas1.drawLine(blankRect.right-linewidth,blankRect.bottom-width1,blankRect.right,blankRect.bottom-width1,  paint1);




        setText("请将需要识别的内容放入框内");

        // Throws if setListener was not called before the first layout.
        mCallback.onDrawViewLayout(centerPoint,blankRect);


    }


    public Rect getBlankRect(){
        return  blankRect;
    }

    /**
     * Same square as blankRect with x and y swapped, for callers working in 90°-rotated
     * coordinates.
     */
    public Rect getRotateBlankRect(){
        int blankRecWidth=Math.min(centerPoint.x,centerPoint.y)/2*3;
        return  new Rect(centerPoint.y-blankRecWidth/2
                ,centerPoint.x-blankRecWidth/2
                ,centerPoint.y+blankRecWidth/2
                ,centerPoint.x+blankRecWidth/2);
    }
    public static int dip2px(Context context, float dipValue) {
        // Converts dp to pixels with the display density and truncates, e.g. 20 dp at density 3
        // gives 60.
        int size =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,context.getResources().getDisplayMetrics());
        return size;
    }



    /**
     * Ignored unless all three are non-null; otherwise stores the thumbnail's start and end
     * rectangles, clears any old title and restarts scanning.
     */
    public void setDrawImage(Bitmap Image, Rect startRect, Rect endRect){
        if(Image!=null&&startRect!=null&&endRect!=null) {
            DectionImageStoped = true;
            RectDection = startRect;
            EndRectDection = endRect;
        DectionImage = Image;
        DectionTitle=null;
        startDection();
        }
    }

    /**
     * The thumbnail step then draws nothing and skips onDrawStep, but a running thumbnail
     * animation still ends with onDrawEnd.
     */
    public void cancelDraw(){
        DectionImage=null;
    }

    /**
     * Renders the title into a bitmap sized to the text (width from measureText, height descent -
     * ascent) so later steps can scale it as an image.
     */
    public void success(String title,String message){

        setText("");

        Paint p=new Paint();
        p.setTextSize(dip2px(getContext(),32));
        p.setColor(Color.WHITE);
        p.setShadowLayer(1,1,1, Color.argb(94,0,0,0));
        p.setAntiAlias(true);

        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        int fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        int baseline = (-fontMetrics.bottom-fontMetrics.top)/2;

        DectionTitle=Bitmap.createBitmap((int)p.measureText(title),  fontTotalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasClip = new Canvas(DectionTitle);

        // y = half the height plus the centring baseline places the glyphs vertically in the
        // middle of the bitmap.
        canvasClip.drawText(title,0,fontTotalHeight/2+baseline,p);

        setScanLineState(1);

        if(DectionTitleAnimation!=null) {
            DectionTitleAnimation.destory();
            DectionTitleAnimation=null;
        }
        // Scale goes from 10x to 1x over 60 frames; keepToNext makes it leave the list at the end,
        // where onAnimationEnd starts the thumbnail.
        DectionTitleAnimation =new Animate().setStart(10).setEnd(1)
                .duration(960).keepToNext().setName("DectionTitle");
        DectionTitleAnimation.start();
    }


    public void setListener(Callback callback){
        mCallback=callback;
    }

    //每次开始绘制画面时调用至导的方法
    @Override
    protected void onDraw(Canvas canvas) {
        // Walking backwards lets run remove its own entry without skipping the entries still to be
        // visited.
        super.onDraw(canvas);
        Boolean pose=false;
        Animate animate;
        for(int i=animateList.size()-1;i>-1;i--) {
             animate = animateList.get(i);
            if(animate!=null) {
                if ( animate.run(canvas)) {
                    pose=true;
                }
            }
        }
        Log.i("animateList","animateList"+ animateList.size());
        // Keeps the frame loop going only while some animation reports that it is still moving.
        if (pose) {
            postInvalidate();
        }
    }



    /**
     * 绘制动画的帧
     * @params canvas 画布
     * @params name 动画名称
     * @params index 当前帧对应的动画值
     * @params start 动画开始值
     * @params end 动画结束值
     *
     * **/
    public void onAnimationStep(Canvas canvas, String name, float index, float start, float end){
        switch ( name ) {
            case "scanline":
                 // |sin(index·π/180)| makes the line reach the bottom at frame 90 and return to
                 // the top at 180; at 90 the top edge is blankRect.top + height - scanLineHeight.
                 double y=Math.abs(Math.sin((index/(float)180)*Math.PI));
                int baseY=(int)(blankRect.top+(blankRect.height()-scanLineHeight)*y);
            canvas.drawBitmap(scanline,scanlineRect,new Rect(blankRect.left,baseY,blankRect.right,baseY+scanLineHeight),paint);
            break;
            case "DectionTitle": {
                // Fades in as it shrinks: at start (10) alpha is 0, at end (1) it is 255; an eased
                // value of 3.25 gives 6.75/9·255 ≈ 191.
                paint.setAlpha((int)((start-index)/(start-end)*255));
                // index is the scale factor, so the title is drawn centred on centerPoint at index
                // times its bitmap size.
                int width=(int)(DectionTitle.getWidth()*index);
                int textbigheight=(int)(DectionTitle.getHeight()*index);
                Rect drawRect=new Rect(centerPoint.x-width/2
                        ,centerPoint.y-textbigheight/2
                        ,centerPoint.x+width/2
                        ,centerPoint.y+textbigheight/2
                );
                canvas.drawBitmap(DectionTitle,new Rect(0,0,DectionTitle.getWidth(),DectionTitle.getHeight()),drawRect,paint);

                break;
            }
            case "drawbackground":
                // Resets alpha because the title step leaves the shared paint partly transparent.
                paint.setAlpha(255);
                if(backgroundImage!=null){
                canvas.drawBitmap(backgroundImage,backgroundImageRect,new Rect(0,0,getWidth(),getHeight()),paint) ;
                }
                if(blankBitmap!=null){
                    canvas.drawBitmap(blankBitmap,new Rect(0,0,blankBitmap.getWidth(),blankBitmap.getHeight()) ,new Rect(0,0,getWidth(),getHeight()),paint) ;
                }
                if(TipsText!=null&&!TipsText.equals("")){
                    paint.setTextSize(dip2px(getContext(),12));
                    paint.setColor(Color.argb(170,255,255,255));
                    canvas.drawText(TipsText,TipsTextPoint.x,TipsTextPoint.y,paint);

                }
                break;
            case "dectionimage":

                if(DectionImage!=null) {
                    paint.setAlpha(255);
                    Rect rect = new Rect();
                    // Runs the eased frame value through Linear again to move the side length from
                    // the start width to ImageWidth and the corner from RectDection to
                    // EndRectDection, inset by width1; the result stays square.
                    int rectwidth = (int) Linear(index, RectDection.width(), ImageWidth - RectDection.width(), end);
                    rect.left = (int) Linear(index, RectDection.left, EndRectDection.left - RectDection.left, end)+this.width1;
                    rect.top = (int) Linear(index, RectDection.top, EndRectDection.top - RectDection.top, end)+this.width1;
                    rect.right = rect.left + rectwidth - this.width1*2;
                    rect.bottom = rect.top + rectwidth - this.width1*2;

                    Paint p=new Paint();
                    p.setColor(Color.argb(150,255,255,255));
                    p.setStyle(Paint.Style.STROKE);
                    p.setAntiAlias(true);
                    p.setStrokeWidth(this.width1);

                    // The source is a square of side equal to the image width, taken from the
                    // top-left corner.
                    canvas.drawBitmap(DectionImage, new Rect(0, 0, DectionImage.getWidth(), DectionImage.getWidth()), rect, paint);

                    canvas.drawRect(rect,p);


                    // The title shrinks from full size at index 0 to 11/32 of it at end, centred
                    // on the thumbnail.
                    int textwidth=(int)(DectionTitle.getWidth()/(float)32*(11+ (end-index)/end*21));
                    int textbigheight=(int)(DectionTitle.getHeight()/(float)32*(11+ (end-index)/end*21));
                    Rect textRect=new Rect(rect.left+rect.width()/2-textwidth/2
                            ,rect.top+rect.height()/2-textbigheight/2
                            ,rect.left+rect.width()/2+textwidth/2
                            ,rect.top+rect.height()/2+textbigheight/2
                                            );
                    canvas.drawBitmap(DectionTitle,new Rect(0,0,DectionTitle.getWidth(),DectionTitle.getHeight()),textRect,paint);



                    // Reports progress as truncated eased frame out of end (0..60).
                    mCallback.onDrawStep((int)index,(int)end);
                }





                break;
        }

    }


    public void drawBlackScreen(){
        isDrawBlackScreen=true;
        postInvalidate();
    }


    /**
     * Reached once per animation, on the frame after its last step.
     */
    public void onAnimationEnd(Canvas canvas, String name, double index, float start, float end){
        switch (name) {
            case "dectionimage":
                mCallback.onDrawEnd();
                break;

            case "DectionTitle":
                backgroundImage=null;
                // The background is cleared so that only the mask is drawn under the flying
                // thumbnail; nothing starts if no image is set.
                startDectionAnima();
                break;
        }

    }

    /**
     * onDrawViewLayout fires at each layout with the frame geometry, onDrawStep on each thumbnail
     * frame, and onDrawEnd when the thumbnail finishes.
     */
    public interface Callback {
        void onDrawEnd();
        void onDrawViewLayout(Point center,Rect rect) ;
        void onDrawStep(int current,int total);
    }






    /**
     * Frame-counted animation driven by onDraw; it reports its current value to onAnimationStep by
     * name and to onAnimationEnd once when it finishes.
     */
    private class Animate {
        private int index = 0;
        private float start;
        private float end;
        private  String name;
        /**
         * Number of frames before the end is reached; duration() sets it from milliseconds.
         */
        private int timerCount = 100;
        /**
         * Frames to hold at the end value before the end callback fires.
         */
        private int stayEnd = 0;
        private Boolean isCallback = false;
        private Boolean keepend = false;
        private Boolean keep2next = false;
        private String mode  = "linear";
        /**
         * -1 stopped (not drawn), 0 paused (drawn but not advanced), 1 running.
         */
        private int displayState = -1;
        private String id;

        /**
         * Inserting at the front means this animation is drawn after, on top of, those created
         * earlier.
         */
        public Animate(){
            this.id = System.currentTimeMillis()+"";
            animateList.add(0,this);

        }

        /**
         * Appending puts this animation first in draw order, underneath the others.
         */
        public Animate(int position) {
            this.id = System.currentTimeMillis()+"";
            animateList.add(this);
        }


        public Animate setStart(float start){
            this.start = start;
            return this;
        }
        public Animate setName( String name){
            this.name = name;
            return this;
        }

        public Animate setEnd(float end){
            this.end = end;
            return this;
        }




        public Animate setStayEnd(int staytime){
            this.stayEnd = staytime;
            return this;
        }

        public Animate duration(int timelength){
            // Assumes about 16 ms per frame: 960 ms gives 60 frames and 1 ms gives 1.
            this.timerCount = (int)Math.ceil(timelength/16.0f);
            return this;
        }



        /**
         * Resets the frame and the end flag so a later start plays from the beginning and fires
         * onAnimationEnd again.
         */
        public void stop(){
            displayState = -1;
            isCallback = false;
            index = 0;
            postInvalidate();
        }

        public void destory(){
            animateList.remove(this);
            stop();
        }



        public void start(){
            displayState = 1;
            postInvalidate();
        }
        public Animate keepEnd(){
            this.keepend = true;
            return this;
        }

        public Animate keepToNext(){
            this.keep2next = true;
            return this;
        }


        public Animate setMode(  String mode){
            this.mode = mode;
            return this;
        }

        public void pause(){
            displayState = 0;
        }


        public Boolean run( Canvas canvas){
            if ( displayState < 0) {
                return  false;
            }
            // In linear mode the step gets the eased value between start and end; in forever mode
            // it gets the raw frame count.
            float aniIndex = index;
            if(this.mode.equals("linear")){
                aniIndex = Linear(index,this.start,this.end - this.start,this.timerCount);
                onAnimationStep(canvas, this.name, aniIndex, this.start, this.end);
            }else if(this.mode.equals("forever")){
                 onAnimationStep(canvas, this.name ,  aniIndex , this.start , this.end );
            }

            if ( displayState < 1) {
                return false;
            }else {
                this.index++;
                // Past the last frame the index is clamped, so later frames redraw the end value.
                if (this.index > this.timerCount && !this.mode.equals("forever")) {
                    this.index = this.timerCount;
                    // With a hold set, stayEnd counts down each frame until it reaches 0, and only
                    // then does the end callback run.
                    if( this.stayEnd <= 0) {
                        if(this.isCallback == false) {
                            onAnimationEnd(canvas, this.name,  aniIndex,  this.start,  this.end);
                            this.isCallback = true;
                        }
                        // keepEnd animations stay in the list and keep drawing their end value,
                        // but stop requesting redraws.
                        if(this.keepend){
                            return false;
                        }
                        animateList.remove(this);
                        if(this.keep2next){
                            return false;
                        }
                    }
                    this.stayEnd--;
                }

                return true;
            }
        }

    }
}
