/*
 * Runs a camera capture screen that turns one preview frame into a cropped image, uploads it and
 * then polls for a recognition result. onCameraFrame keeps the latest NV21 frame. A shutter tap in
 * takePhotoClick crops the framed region, rotates it to match the device orientation, animates it
 * into a horizontal thumbnail strip and starts an upload thread. Worker threads report back by
 * sending Bundle messages with an integer "type" to MyHandler, which does all dialog and strip
 * updates on the UI thread. currentCityItem links a capture to its upload and polling: workers
 * stop or ignore results whose id no longer matches it, and uiReset clears it. Recognised images
 * are saved as JPEGs and recorded in a SharedPreferences JSON list capped at 50, which onResume
 * uses to prune the strip.
 */
package cn.vallatro.yuzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives camera frames, DrawView animation callbacks, strip scroll events and ImageProcess
 * results, and routes them into the capture, upload and strip logic below.
 */
public class FdActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener, DrawView.Callback, CustomScrollView.ScrollViewListener, ImageProcess.ImageProcessCallback {

    private static final String TAG = "OCVSample::Activity";
    /**
     * Base address; "uploadImage.php" and "checkFile.php" are appended to it for the upload and
     * polling requests.
     */
    private String ApiUrl = "https://app.example/bodypaint/";

    private GridViewAdapter adapter;
    private List<CityItem> cityList;
    private CustomScrollView horizontalScrollView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    private ListView mDrawerList;
    private DrawView mDrawView;
    /**
     * Shutter state; the shutter works only in TAKEPHOTH_START, a successful capture moves it to
     * TAKEPHOTH_CANCEL, and uiReset or a camera switch puts it back to TAKEPHOTH_START.
     */
    private int mTakePhotoState = TAKEPHOTH_START;
    public static int TAKEPHOTH_START = 0;
    public static int TAKEPHOTH_CANCEL = 1;
    public static int TAKEPHOTH_FINISH = 2;

    private ImageButton mTakePhotoButton;
    private OrientationEventListener mScreenOrientationEventListener;
    /**
     * One of four ExifInterface orientation values, written by the orientation listener from
     * onCreate and read by takePhotoClick to choose rotations, crop flips and mirroring.
     */
    private int mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;

    /**
     * Latest raw NV21 preview frame, replaced on every onCameraFrame; while it is still null,
     * takePhotoClick returns false and nothing is captured.
     */
    private byte[] mPictyre;
    /**
     * Left edge of the first thumbnail slot, in dp until onCreate converts it to pixels;
     * onScrollChanged later shifts it by the strip scroll offset.
     */
    private int ImageLeft = 10;
    /**
     * Thumbnail side length, in dp until onCreate converts it; for example 56 dp becomes 168 px at
     * density 3.
     */
    private int ImageWidth = 56;
    /**
     * Computed from the dp values before conversion, so it is 10 + 56 + 90 = 156 dp, then
     * converted in onCreate; takePhotoClick measures it up from the bottom of the DrawView.
     */
    private int ImageTop = ImageLeft + ImageWidth + 90;
    /**
     * Twenty values forming the 4x5 row-major matrix that ColorMatrixColorFilter expects, applied
     * while a button is pressed or focused.
     */
    public static final float[] BT_SELECTED = new float[]{2, 0, 0, 0,
            2, 0, 2, 0, 0, 2, 0,  0, 2, 0, 2, 0, 0, 0,1, 0};
    /**
     * Twenty-value 4x5 matrix applied when a button is released or loses focus.
     */
    public final static float[] BT_NOT_SELECTED = new float[]{1, 0, 0, 0,
            0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    /**
     * Shared focus listener that swaps the drawable's colour filter between the two matrices; it
     * casts the view, so it must be attached only to ImageButtons.
     */
    public final static View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageButton view = (ImageButton) v;
            Drawable drawable = view.getDrawable();
            if (hasFocus) {
                drawable.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                view.setImageDrawable(drawable);
            } else {
                drawable.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                view.setImageDrawable(drawable);
            }
        }
    };

    /**
     * Shared touch listener giving pressed feedback by filtering the drawable on down and up
     * events.
     */
    public final static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageButton view = (ImageButton) v;
            Drawable drawable = view.getDrawable();
            if(drawable != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    drawable.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                    view.setImageDrawable(drawable);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    drawable.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                    view.setImageDrawable(drawable);
                }
            }
            // Returning false leaves the event unconsumed, so the button's own click listener
            // still fires after the filter change.
            return false;
        }
    };

    /**
     * Display names indexed by JAVA_DETECTOR and NATIVE_DETECTOR, filled in by the constructor.
     */
    private String[] mDetectorName;
    private MyHandler myHandler;


    private int mDetectorType = JAVA_DETECTOR;
    public static final int JAVA_DETECTOR = 0;
    public static final int NATIVE_DETECTOR = 1;

    /**
     * Relative face size kept by setMinFaceSize, which also zeroes mAbsoluteFaceSize.
     */
    private float mRelativeFaceSize = 0.15f;
    private int mAbsoluteFaceSize = 0;

    private int mFrames = 0 ;

    private int mFramesSwitch = 1;

    private int mFramesDetection = 0;

    private File mCascadeFile;
    private CameraBridgeViewBase mOpenCvCameraView;
    private ImageProcess mImageProcess;
    private GridView gridView;
    private LinearLayout gridViewParent;
    private RelativeLayout itmel;
    /**
     * Current animation step from onDrawStep; the type 3 message feeds it into Linear to slide the
     * strip.
     */
    private int timerIndex = 0;
    /**
     * Step count used as the duration in Linear, so a timerIndex of 60 gives the full slide
     * distance.
     */
    private int timerLength = 60;
    private CityItem currentCityItem = null;
    private FrameLayout rootLayout;
    /**
     * Cubic easing curve used by easeIn, mapping a 0 to 1 progress value to an eased factor.
     */
    private EaseCubicInterpolator ease = new EaseCubicInterpolator(0.35f, -1, 0.5f, 0.8f);

    private Dialog loadingDialog = null;

    private Bitmap uploadImage = null;

    final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 99;

    /**
     * Set true while the drawer is open and false when it closes.
     */
    private Boolean DectionStoped = false;

    /**
     * Created in onCreate on the UI thread, so messages sent from upload and polling threads are
     * handled on that thread. Types: 1 upload failure dialog, 2 strip relayout, 3 strip slide
     * step, 5 recognition success, 6 recognition failure dialog; type 4 does nothing.
     */
    private class MyHandler extends Handler{
        public MyHandler() {
        }
        @Override
        public void handleMessage(Message msg){
            Bundle bundle = msg.getData();
            // Messages without a "type" entry are ignored.
            if(bundle == null || bundle.get("type")==null)return;
            if(bundle.getInt("type")==1){
                String message = bundle.getString("message");
                AlertDialog.Builder dlg = createDialog();
                // Puts the DrawView into its failure look and stops the scan line before the
                // dialog appears.
                mDrawView.setTextFail();
                mDrawView.setScanLineState(-1);
                dlg.setTitle("上传失败");
                // isNULL treats null, empty and the literal text "null" alike, so an upload reply
                // without a usable message falls back to the default text.
                if(isNULL(message))message ="网络连接失败";
                dlg.setMessage(message);
                dlg.setCancelable(true);

                // Button labels are taken from a JSONArray by index; its getString declares
                // JSONException, which is why each button setup sits in a try block.
                final JSONArray buttonLabels=new JSONArray();

                buttonLabels.put("取消");
                buttonLabels.put("重试");

                if (buttonLabels.length() > 0) {
                    try {
                        // First button discards the capture and returns to live preview.
                        dlg.setNegativeButton(buttonLabels.getString(0),new Dialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                uiReset();
                                dialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                    }
                }

                if (buttonLabels.length() > 1) {
                    try {
                        // Second button retries the whole upload with the same position;
                        // currentCityItem is unchanged, so the position check in uploadFileImage
                        // still matches.
                        dlg.setNeutralButton(buttonLabels.getString(1),new Dialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(currentCityItem != null){
                                    UploadWorker uploadWorker = new UploadWorker(currentCityItem.getPosition());
                                    Thread uploadThread = new Thread(uploadWorker);
                                    uploadThread.start();
                                    mDrawView.setScanLineState(0);
                                    mDrawView.setTextDectioning();
                                }else{
                                    uiReset();
                                }

                                dialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
                // Back-key or outside-touch cancel also resets, so retry is the only way out of
                // the dialog that keeps the capture.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        uiReset();
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }else if(bundle.getInt("type")==2){
                // A missing "mode" means the message came from onDrawEnd after a capture was
                // inserted at index 0; the "init" mode from setGridView skips trimming.
                if(bundle.getString("mode")==null) {
                    if (cityList.size() > 20) {
                        // Trims the strip to 20 entries from the end; with 23 entries, indices 22,
                        // 21 and 20 are removed.
                        for (int i = cityList.size()-1; i >= 20; i--) {
                            cityList.remove(i);
                        }
                    }
                    // If the last entry is a filler without a server code, it is dropped, so
                    // inserting a capture replaces a filler instead of growing the strip.
                    CityItem item = cityList.get(cityList.size()-1);
                    if(item != null && item.getCityCode() == null){
                        cityList.remove(item);
                    }
                }
                int size = cityList.size();
                // Strip width in dp matches the 56 dp columns and 15 dp spacing set in
                // setGridView; for 6 items it is 6*56 + 5*15 = 411 dp.
                int gridviewWidth = dip2px(getApplicationContext(), size*56+(size-1)*15);
                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(gridviewWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                gridView.setLayoutParams(params);
                // Clears the offset left by type 3 slide steps, since the new item now occupies
                // the first slot.
                gridViewParent.setTranslationX(0);
                adapter.notifyDataSetChanged();

            }else if(bundle.getInt("type")==3){
                // 71 dp is one 56 dp thumbnail plus one 15 dp gap, the distance the strip slides
                // to open the first slot.
                float widht = dip2px(getApplicationContext(), 71);
                // Linear eases out from 0 to the full width; at timerIndex 30 of 60 it returns
                // 0.75 of it, about 53 dp.
                int total = (int)FdActivity.this.Linear(timerIndex,0, widht,timerLength);
                gridViewParent.setTranslationX(total);
            }else if(bundle.getInt("type")==4){

            }else if(bundle.getInt("type")==5){

                String fileid = bundle.getString("fileid");
                // A result whose id is empty or differs from the current capture's code belongs to
                // an abandoned capture, so the UI is reset instead of shown.
                if(isNULL(fileid) || currentCityItem==null|| !currentCityItem.getCityCode().equals(fileid)){
                    uiReset();
                }else{
                    String title = bundle.getString("title");
                    String message = bundle.getString("message");
                    // Saves the uploaded crop under the server id before updating the item, so the
                    // saved list and the thumbnail share that id.
                    saveFilePath(currentCityItem.getUploadBitmap(),currentCityItem.getCityCode(),title);
                    currentCityItem.setCityMessage(message);
                    currentCityItem.setCityName(title);
                    mDrawView.success(title,message);
                }

            }else if(bundle.getInt("type")==6){
                final String fileid = bundle.getString("fileid");
                // Failure messages for an id that is no longer current are dropped without any
                // dialog.
                if(!isNULL(fileid) && currentCityItem!=null && currentCityItem.getCityCode().equals(fileid)){
                    String message = bundle.getString("message");
                    AlertDialog.Builder dlg = createDialog();
                    mDrawView.setTextFail();
                    mDrawView.setScanLineState(-1);
                    dlg.setTitle("识别失败");
                    if(isNULL(message))message ="网络连接失败";
                    dlg.setMessage(message);
                    dlg.setCancelable(true);

                    final JSONArray buttonLabels=new JSONArray();

                    buttonLabels.put("取消");
                    buttonLabels.put("重试");

                    if (buttonLabels.length() > 0) {
                        try {
                            dlg.setNegativeButton(buttonLabels.getString(0),new Dialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    uiReset();
                                    dialog.dismiss();
                                }
                            });
                        } catch (JSONException e) {
                        }
                    }

                    if (buttonLabels.length() > 1) {
                        try {
                            dlg.setNeutralButton(buttonLabels.getString(1),new Dialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry restarts polling from count 0 on the thread pool,
                                    // because checkFile blocks on network calls and one-second
                                    // sleeps.
                                    if(!isNULL(fileid)) {
                                        getThreadPool().execute(new Runnable() {
                                            public void run() {
                                                mDrawView.setScanLineState(0);
                                                mDrawView.setTextDectioning();
                                                checkFile(fileid,0);
                                            }
                                        });
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } catch (JSONException e) {
                        }
                    }
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            uiReset();
                            dialog.dismiss();
                        }
                    });
                    dlg.show();
                }

            }
        }
    }


    /**
     * Runs one upload on its own thread: a Bitmap given through setParams is sent by uploadFile,
     * otherwise uploadFileImage sends the current capture checked against the stored position.
     */
    private class UploadWorker implements Runnable {

        private Bitmap bitmap = null;
        private String filePath = null;
        /**
         * Capture timestamp string used by uploadFileImage to detect that a newer capture replaced
         * the item while the request was in flight.
         */
        private String position = null;
        public UploadWorker(String position){
            this.position = position;
        }

        public void setParams(Bitmap newBitmap){
            this.bitmap = newBitmap;
        }

        public void setParams(String newFilePath){
            this.filePath = newFilePath;
        }

        public void run(){
            if(bitmap !=null){
                uploadFile(bitmap);
            }else{
                uploadFileImage(position);
            }
        }

    }


    /**
     * One thumbnail strip entry. bitmap is the small framed thumbnail, uploadBitmap the scaled
     * crop sent to the server, Position the capture time in ms as text, and cityCode the server
     * upload_id; a null cityCode marks a filler or a capture not yet accepted by the server.
     */
    public class CityItem {

        private Bitmap uploadBitmap;

        private String Position;
        public String getPosition() {
            return Position;
        }
        public void setPosition(String position) {
            Position = position;
        }

        private Bitmap bitmap;
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setUploadBitmap(Bitmap bitmap) {
            this.uploadBitmap = bitmap;
        }

        public Bitmap getUploadBitmap() {
            return uploadBitmap;
        }

        private String cityCode;

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        private String cityName;

        public void setCityName(String cityName){
            this.cityName = cityName;
        }
        public String getCityName() {
            return cityName;
        }


        private String cityMessage;

        public void setCityMessage(String cityMessage){
            this.cityMessage = cityMessage;
        }
        public String getCityNMessage() {
            return cityMessage;
        }



    }

    /**
     * Adapter for the drawer menu; getView inflates a fresh row on every call instead of reusing
     * the passed view.
     */
    public class ListViewAdapter extends BaseAdapter{

        String[] list;
        Context context;
        public ListViewAdapter(Context _context,String[] _list){
            list = _list;
            context = _context;
        }
        public int getCount() {
            return list.length;

        }
        public String getItem(int arg0) {
            return list[arg0];
        }
        public long getItemId(int arg0) {
            return arg0;
        }
        public View getView(int position, View view, ViewGroup parent) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(getItem(position));
            return view;
        }
    }

    /**
     * Holds the same List object as cityList, so changes made elsewhere show after
     * notifyDataSetChanged without a new adapter.
     */
    public class GridViewAdapter extends BaseAdapter {

        List<CityItem> list;
        Context context;
        public GridViewAdapter(Context _context,List<CityItem> _list){
            list = _list;
            context = _context;
        }
        public int getCount() {
            return list.size();

        }
        public Object getItem(int arg0) {
            return list.get(arg0);
        }
        public long getItemId(int arg0) {
            return arg0;
        }
        public View getView(int position, View view, ViewGroup parent) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item,
                    null);
            ImageView bitmap = (ImageView) view.findViewById(R.id.bitmap);
            TextView text = (TextView) view.findViewById(R.id.text);
            RelativeLayout isRefresh = (RelativeLayout)view.findViewById(R.id.isRefresh_imageview);
            isRefresh.setVisibility(View.GONE);
            CityItem item = list.get(position);
            // Only entries with a server code show their thumbnail; fillers keep the layout's
            // default background.
            if(item.getCityCode()!=null) {
                bitmap.setBackgroundColor(Color.TRANSPARENT);
                bitmap.setImageBitmap(item.getBitmap());
            }
            text.setText(item.getCityName());
            return view;
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Wires the drawer menu; opening the drawer stops orientation tracking and the DrawView, and
     * closing it restarts both.
     */
    private void createMenu(Bundle savedInstanceState){
        mTitle = mDrawerTitle = getTitle();
        mPlanetTitles =  getResources().getStringArray(R.array.menu_names);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        ListViewAdapter adapter = new ListViewAdapter(this,mPlanetTitles);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.mipmap.ic_launcher, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                mScreenOrientationEventListener.enable();
                DectionStoped = false;
                mDrawView.start();
            }

            public void onDrawerOpened(View drawerView) {
                mScreenOrientationEventListener.disable();
                DectionStoped = true;
                mDrawView.stop();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Captures the framed region of the last preview frame, builds a thumbnail and starts its
     * upload; returns false, with nothing changed, when the camera size is unavailable or no frame
     * has arrived yet.
     */
    private Boolean takePhotoClick(View v){
        Camera.Size size = null;
        try {
            size = mOpenCvCameraView.getCameraParameters();
        }catch (Exception e){

        }
        if(size !=null && mPictyre !=null) {
            // Stopping the preview keeps mPictyre at the frame being processed and freezes the
            // camera view behind the animation.
            if(mOpenCvCameraView != null)mOpenCvCameraView.disableView();

            float targetWidth = mDrawView.getWidth();
            float targetHeight = mDrawView.getHeight();

            // Start rectangle of the fly-in animation; the end rectangle is the first thumbnail
            // slot, ImageTop above the DrawView bottom. For a 1920 px view and ImageTop 312 px,
            // its top is 1608.
            Rect RectDection = mDrawView.getBlankRect();
            int endHeight = (int) (targetHeight - ImageTop);
            Rect EndRectDection = new Rect(ImageLeft, endHeight, ImageLeft + ImageWidth, endHeight + ImageWidth);

            YuvImage yuvImage = new YuvImage(mPictyre, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Rect BlankRect = mDrawView.getBlankRect();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mOpenCvCameraView.getLayoutParams();

            // The camera view is larger than the DrawView and centred on it, so half the size
            // difference on each axis shifts the blank rectangle into camera view coordinates;
            // rWidth is the vertical shift and rHeight the horizontal one. A 2000 px high camera
            // view over a 1800 px DrawView adds 100 to top and bottom.
            float rWidth =  (params.height - targetHeight) / 2;
            float rHeight = (params.width - targetWidth) / 2;

            Rect cropRect = new Rect();

            cropRect.left = (int) (BlankRect.left +rHeight);
            cropRect.right = (int) (BlankRect.right +rHeight);
            cropRect.top = (int) (BlankRect.top +rWidth);
            cropRect.bottom = (int) (BlankRect.bottom +rWidth);

            Rect fullRect =new Rect(0,0,size.width,size.height);
            // NV21 data cannot be decoded into a Bitmap directly, so the whole frame is compressed
            // to JPEG at quality 100 and decoded again below.
            yuvImage.compressToJpeg(fullRect, 100, baos);

            byte[] rawImage = baos.toByteArray();

            // Rotation brings the sensor image upright for the current screen orientation; the
            // direction depends on getCameraFace returning 1 or 0.
            Matrix matrix = new Matrix();
            if (mScreenExifOrientation == ExifInterface.ORIENTATION_NORMAL) {
                if(mOpenCvCameraView.getCameraFace() == 1) {
                    matrix.postRotate(90);
                }else{
                    matrix.postRotate(-90);
                }
            } else if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                if(mOpenCvCameraView.getCameraFace() == 0) {
                    // Flips the crop vertically inside the view height for camera face 0: with
                    // height 1800, top 500 and bottom 1100 become top 700 and bottom 1300.
                    int top = cropRect.top;
                    cropRect.top = (int) targetHeight - cropRect.bottom;
                    cropRect.bottom = (int) targetHeight - top;
                }
            } else if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                if(mOpenCvCameraView.getCameraFace() == 1) {
                    matrix.postRotate(-90);
                }else{
                    matrix.postRotate(-270);
                }
                int top = cropRect.top;
                cropRect.top = (int) targetHeight - cropRect.bottom;
                cropRect.bottom = (int) targetHeight - top;
            } else {
                matrix.postRotate(90);
                if(mOpenCvCameraView.getCameraFace() == 0) {
                    int top = cropRect.top;
                    cropRect.top = (int) targetHeight - cropRect.bottom;
                    cropRect.bottom = (int) targetHeight - top;
                }
            }
            Bitmap fullbitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);


            Bitmap fullRotateBitmap = Bitmap.createBitmap(fullbitmap, 0, 0, fullbitmap.getWidth(), fullbitmap.getHeight(), matrix, true);


            // Factor from camera view pixels to rotated bitmap pixels; a 1440 px wide view over a
            // 720 px wide bitmap gives 2, so a crop left of 400 becomes 200.
            float scaleF = params.width * 1.0f / (float)fullRotateBitmap.getWidth();

            cropRect.left =  (int)(cropRect.left/scaleF);
            cropRect.right =  (int)(cropRect.right/scaleF);
            cropRect.top =  (int)(cropRect.top/scaleF);
            cropRect.bottom =  (int)(cropRect.bottom/scaleF);

            // Takes the crop from the rotated but unmirrored bitmap, so the mirroring added next
            // affects only the background image.
            Bitmap dectionImage = Bitmap.createBitmap(fullRotateBitmap,
                    cropRect.left,
                    cropRect.top,
                    cropRect.width(),
                    cropRect.height(),
                    (Matrix)null,true);

            // Mirroring is appended after the rotation, so it acts on the already rotated image;
            // face 0 mirrors horizontally when upright and vertically otherwise, face 1 flips both
            // axes only at 180 degrees.
            if(mOpenCvCameraView.getCameraFace() == 0) {
                if(mScreenExifOrientation == ExifInterface.ORIENTATION_NORMAL) {
                    matrix.postScale(-1, 1);
                }else if(mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_180 || mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ){
                    matrix.postScale(1,-1);
                }
            }else{
                if(mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postScale(-1, -1);
                }
            }

            // The full frame is rebuilt with rotation plus mirroring for the DrawView background
            // only.
            fullRotateBitmap = Bitmap.createBitmap(fullbitmap, 0, 0, fullbitmap.getWidth(), fullbitmap.getHeight(), matrix, true);

            mDrawView.setBackground(fullRotateBitmap);

            float maxWidth = Math.max(dectionImage.getWidth(),dectionImage.getHeight());
            // Scales so the longer side becomes 640 px; an 800 x 600 crop gets 0.8 and becomes 640
            // x 480.
            float scale  = 640.0f / maxWidth;


            Matrix scaleMatrix = new Matrix();

            scaleMatrix.setScale(scale,scale);

            // Landscape orientations get a further quarter turn so the uploaded image stands
            // upright.
            if(mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                scaleMatrix.postRotate(90);
            }

            if(mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                scaleMatrix.postRotate(-90);
            }

            Bitmap DectionImage = Bitmap.createBitmap(dectionImage, 0, 0, dectionImage.getWidth(), dectionImage.getHeight(), scaleMatrix, true);

            currentCityItem = new CityItem();



            // Draws a square thumbnail: the top square of the scaled crop (source height equals
            // its width) fills the slot inset by 1 dp, then a half-transparent white 1 dp frame is
            // stroked around it.
            Bitmap newMap = Bitmap.createBitmap(ImageWidth, ImageWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newMap);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            int width = FdActivity.dip2px(this, 1.0f);
            Rect rect = new Rect(width, width, ImageWidth - width, ImageWidth - width);

            canvas.drawBitmap(DectionImage, new Rect(0, 0, DectionImage.getWidth(), DectionImage.getWidth()), rect, paint);
            paint.setColor(Color.argb(150, 255, 255, 255));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setXfermode(null);
            canvas.drawRect(rect, paint);

            currentCityItem.setBitmap(newMap);
            currentCityItem.setUploadBitmap(DectionImage);
            // The capture time in ms becomes the position that the upload thread compares against
            // currentCityItem.
            currentCityItem.setPosition(System.currentTimeMillis()+"");

            // Upload starts at once, in parallel with the fly-in animation; its outcome reaches
            // MyHandler as a type 1, 5 or 6 message.
            UploadWorker uploadWorker = new UploadWorker(currentCityItem.getPosition());
            Thread uploadThread = new Thread(uploadWorker);
            uploadThread.start();
            mDrawView.setDrawImage(DectionImage, RectDection, EndRectDection);
            return true;
        }
        return false;
    }

    @Override
    public void onImageProcessResult(int state,JSONObject result) {
        if(state == 1){
            String id= null;
            try {
                id = result.getString("upload_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getApplicationContext(),SecondApp.class);
            intent.putExtra("url","/detailed.html?id="+id );
            intent.putExtra("mode","1");
            startActivity(intent);
        }
    }

    /**
     * Marks the chosen menu row, shows its title and closes the drawer that contains the list.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(mPlanetTitles[position]);
        mDrawerLayout.closeDrawer((RelativeLayout)mDrawerList.getParent());
    }

    private void setData() {
        cityList = new ArrayList<CityItem>();
    }

    /**
     * Fills the detector name table by its two index constants.
     */
    public FdActivity() {
        mDetectorName = new String[2];
        mDetectorName[JAVA_DETECTOR] = "Java";
        mDetectorName[NATIVE_DETECTOR] = "Native (tracking)";
        Log.i(TAG, "Instantiated new " + this.getClass());
    }

    /**
     * Converts dp to pixels with the display density, cutting off the fraction; 56 dp at density
     * 1.5 gives 84.
     */
    public static int dip2px(Context context, float dipValue) {
        int sizeInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue,context.getResources().getDisplayMetrics());

        return sizeInPixel;
    }

    /**
     * Uses the external cache when external storage is mounted or not removable, otherwise the
     * internal cache.
     */
    public String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Sets up the thumbnail strip: tapping an entry that has a server code opens its detail page;
     * fillers and captures still in progress do nothing.
     */
    private void setGridView(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "selectedPosition:" + position + ";"+cityList.size());

                CityItem city = cityList.get(position);
                String code = city.getCityCode();
                if(code != null) {
                    List<ImageObject> jsonArray = getCacheJSONArray();
                    try {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            ImageObject imageObject = jsonArray.get(i);
                            if (code.equals(imageObject.getId())) {
                                imageObject.getPath();
                                break;
                            }
                        }
                    }catch (Exception e){

                    }
                    Intent intent = new Intent(getApplicationContext(),SecondApp.class);
                    intent.putExtra("url","/detailed.html?id="+code );
                    intent.putExtra("mode","1");
                    startActivity(intent);

                }

            }
        });
        // Column width and spacing here must match the 56 and 15 dp used by the type 2 width
        // formula.
        gridView.setColumnWidth(dip2px(this, 56));
        gridView.setHorizontalSpacing(dip2px(this, 15));
        adapter = new GridViewAdapter(getApplicationContext(), cityList);
        gridView.setAdapter(adapter);
        // Sends an initial type 2 with mode "init" so the strip gets its width without the
        // post-capture trimming; myHandler must already exist, which onCreate ensures by creating
        // it first.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("mode", "init");
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "called onCreate");
        super.onCreate(savedInstanceState);



        // Runs the Upgrade check before the UI is built.
        Upgrade upgrade = new Upgrade(this);
        upgrade.check();

        myHandler=new MyHandler();

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.face_detect_surface_view);

        rootLayout = (FrameLayout) findViewById(R.id.face_detect_surface);
        mOpenCvCameraView = (JavaCameraView) findViewById(R.id.fd_activity_surface_view);
        // Converts the dp fields to pixels once; ImageTop already holds its combined dp value from
        // the field initialiser.
        ImageLeft = FdActivity.dip2px(this, ImageLeft);
        ImageTop = FdActivity.dip2px(this, ImageTop);
        ImageWidth = FdActivity.dip2px(this, ImageWidth);

        mDrawView = (DrawView) findViewById(R.id.fd_draw_view);
        mDrawView.setListener(this);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);


         mImageProcess = new ImageProcess(this);
        mImageProcess.setCallback(this);

         // Buckets the device angle into four 90 degree ranges; for example 100 gives ROTATE_90
         // and 350 gives NORMAL, and an unknown angle of -1 also lands on NORMAL.
         mScreenOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (45 <= orientation && orientation < 135) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                } else if (135 <= orientation && orientation < 225) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                } else if (225 <= orientation && orientation < 315) {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                } else {
                    mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
                }
            }
        };

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        gridView = (GridView) findViewById(R.id.grid);
        gridViewParent = (LinearLayout) findViewById(R.id.gridParent);

        horizontalScrollView = (CustomScrollView) findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setScrollViewListener(this);

        // setData must run before setGridView because the adapter is given the cityList created
        // there.
        setData();
        setGridView();

        findViewById(R.id.buttonAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawView.stop();
                FdActivity.this.buttonAlbumClick(v);
            }
        });

        final ImageButton buttonXchg = (ImageButton) findViewById(R.id.change_camera);
        setButtonFocusChanged(buttonXchg);
        buttonXchg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled during the switch so repeated taps cannot restart the camera while it
                // reopens.
                v.setEnabled(false);
                // Toggles between the two camera indices based on the current face, then restarts
                // the view so the new index takes effect.
                if(mOpenCvCameraView.getCameraFace() == 1){
                    mOpenCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_FRONT);
                }else{
                    mOpenCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK);
                }
                if(mOpenCvCameraView != null) {
                    mOpenCvCameraView.destoryView();
                    mOpenCvCameraView.enableView();
                }

                // When stopping the DrawView reports true, the pending capture is dropped so later
                // upload or polling results no longer match currentCityItem.
                if( mDrawView.stop()){
                    currentCityItem= null;
                }

                mTakePhotoState = TAKEPHOTH_START;
                mTakePhotoButton.setAlpha(1f);
                mTakePhotoButton.setEnabled(true);
                v.setEnabled(true);
            }
        });

        final ImageButton buttonHistory = (ImageButton) findViewById(R.id.button_history);

        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),SecondApp.class);
                intent.putExtra("url","/history.html" );
                intent.putExtra("mode","1");
                startActivity(intent);
            }
        });

        mTakePhotoButton = (ImageButton) findViewById(R.id.takePhoto);
        setButtonFocusChanged(mTakePhotoButton);
        mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only in TAKEPHOTH_START; after a successful capture the shutter is
                // disabled and dimmed until uiReset.
                if(mTakePhotoState == TAKEPHOTH_START) {
                    if(FdActivity.this.takePhotoClick(v)) {
                        v.setEnabled(false);
                        mTakePhotoState = TAKEPHOTH_CANCEL;
                        mTakePhotoButton.setAlpha(0.3f);
                    }
                }
            }
        });

    }

    /**
     * Attaches the shared press and focus feedback; both listeners cast the view to ImageButton.
     */
    public static final void setButtonFocusChanged(View inView) {
        inView.setOnTouchListener(buttonOnTouchListener);
        inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
    }

    @Override
    public void onPause()
    {
        // Orientation tracking and the camera stop together here and restart in onResume.
        super.onPause();
        mScreenOrientationEventListener.disable();
        if(mOpenCvCameraView != null) mOpenCvCameraView.disableView();
    }



    /**
     * Stops the camera, then lets ImageProcess pick an image; its result arrives through
     * onActivityResult.
     */
    public void buttonAlbumClick(View v)
    {
        if(mOpenCvCameraView != null)mOpenCvCameraView.disableView();
            mImageProcess.startActivityForResult();
    }

    private File getDiskCacheDir(int encodingType) {
        return createCaptureFile(encodingType, "");
    }

    /**
     * Empties the Pictures cache folder, then returns a file in it named after fileName, or
     * ".Pic.jpg" when fileName is empty; the file itself is not created.
     */
    private File createCaptureFile(int encodingType, String fileName) {
        String path =this.getDiskCacheDir(this);
        path += "/Pictures";
        File file = new File(path);
        try {
            if(!file.exists())file.mkdirs();
            File[] fileA=file.listFiles();
            for(File oldFile:fileA){
                oldFile.delete();
            }
        }catch (Exception e){

        }
        if (fileName.isEmpty()) {
            fileName = ".Pic";
        }
        fileName = fileName + ".jpg";

        return new File(path, fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mImageProcess.onActivityResult(requestCode, resultCode, intent);
    }

    private void vibrate(){
        Vibrator vibrator  = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restarts what onPause stopped, in the order orientation, DrawView, camera.
        mScreenOrientationEventListener.enable();

        mDrawView.start();

        if(mOpenCvCameraView != null) mOpenCvCameraView.enableView();


        List<ImageObject> jsonArray = this.getCacheJSONArray();

        // Removes entries whose server code is no longer in the saved list; iterating from the end
        // keeps indices valid while removing, and fillers are kept.
        for(int i = cityList.size()-1;i>-1;i--){
            CityItem item = cityList.get(i);
            if(item.getCityCode() != null) {
                Boolean isDelete = true;
                for(ImageObject model:jsonArray){
                    if(item.getCityCode().equals(model.getId())){
                        isDelete = false;
                        break;
                    }
                }
                if(isDelete){
                    cityList.remove(item);
                }
            }

        }

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int leftWidth = dip2px(this, 5);
        float allWidth = (width*1.0f+leftWidth);
        float itemWidth = ImageWidth*1.0f+dip2px(this, 15);
        // Number of slots needed to fill the screen; with a 1080 px screen at density 3, (1080 +
        // 15) / (168 + 45) = 5.14, rounded up to 6.
        int showCount = (int)Math.ceil(allWidth/(itemWidth*1.0f));
        int c = showCount - cityList.size();  //need add

        // Pads with fillers up to that count; with 2 real entries, 4 are added, and nothing is
        // added when the list is already longer.
        for(int i=c;i>0;i--){
            CityItem itme = new CityItem();
            cityList.add(itme);
        }
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        mOpenCvCameraView.disableView();
    }

    public void onCameraViewStarted(int width, int height) {
    }

    public void onCameraViewStopped() {
    }

    /**
     * Runs for every preview frame and keeps only the newest one.
     */
    public void onCameraFrame(byte[] inputFrame) {
        mPictyre = inputFrame;
    }

    @Override
    public void onDrawViewLayout(Point centerpoint, Rect blankRect) {

    }

    @Override
    public void onDrawStep(int index,int count) {
        // Step 0 starts a new animation, so the strip scrolls back to its first slot and the
        // preview resumes.
        if(index < 1){
            horizontalScrollView.scrollTo(0,0);
            if(mOpenCvCameraView != null) mOpenCvCameraView.enableView();
        }
        // Each step sends a type 3 message so the strip slide stays in step with the fly-in
        // animation.
        timerIndex = index;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        msg.setData(bundle);
        myHandler.sendMessage(msg);

    }

    @Override
    public void onDrawEnd() {
        // 停止绘制结束时
        if(currentCityItem != null) {

            cityList.add(0,currentCityItem);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
            uiReset();
        }
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        int left = FdActivity.dip2px(getApplicationContext(), 10);
        ImageLeft = left - x;
        mDrawView.setEndRectDection(ImageLeft,ImageLeft + ImageWidth);
    }

    /**
     * Quadratic ease-out: with t = time/duration it returns begin + change*t*(2 - t), so t = 0
     * gives begin, t = 1 gives begin + change, and t = 0.5 gives begin + 0.75*change.
     */
    double Linear( float time, float begin, float change, float duration){
        return  -change * (time /= duration) * (time - 2) + begin;
    }
    /**
     * Scales the cubic easing of time/duration by change and offsets it by begin.
     */
    double easeIn (float time, float begin, float change, float duration, double overshoot) {

        return ease.getInterpolation(time/ duration) * change + begin;
    }

    /**
     * Uploads the current capture's crop and, on a status 1 reply, stores the returned upload_id
     * as the item's code and polls for the result on the same thread; other outcomes end in a type
     * 1 message.
     */
    private void uploadFileImage(String position){
        CityItem item = currentCityItem;
        if(item !=null ) {
            Bundle bundle = new Bundle();
            String httpUrl = this.ApiUrl + "uploadImage.php";
            HttpPost httpRequest = new HttpPost(httpUrl);

            String path = this.getDiskCacheDir(this.getApplicationContext());
            path += "/Pictures";
            File files = new File(path);
            if (!files.exists()) {
                files.mkdirs();
            }
            // Empties the Pictures folder so only the file being uploaded is left there.
            if (files.isDirectory()) {
                File[] fileArray = files.listFiles();
                for (File file : fileArray) {
                    file.delete();
                }
            }
            String fileName = "uploadTemp" + new Date().getTime() + ".jpg";
            File file = null;
            try {
                file = new File(path, fileName);
                FileOutputStream out = new FileOutputStream(file);
                Bitmap uploaBitmap = item.getUploadBitmap();
                Matrix matrix = new Matrix();
                // Scales both axes to exactly 320 px without keeping the aspect ratio; a 640 x 480
                // crop uses factors 0.5 and 0.667.
                matrix.setScale(320f / uploaBitmap.getWidth(), 320f / uploaBitmap.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(uploaBitmap, 0, 0, uploaBitmap.getWidth(), uploaBitmap.getHeight(), matrix, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
                // The image goes out as a multipart file part named "tbxFile".
                Part[] parts = {new FilePart("tbxFile", file)};
                ((FilePart) parts[0]).setContentType("image/jpg");
                MultipartEntity me = new MultipartEntity(parts, httpRequest.getParams());
                me.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
                httpRequest.setEntity(me);

                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                Log.i(TAG, "httpresponse" + httpResponse.getStatusLine().getStatusCode());

                // a newer photo replaced this one while uploading
                item = currentCityItem;
                // Compares positions so a reply for an older capture, or one arriving after a
                // reset, is dropped without touching the new item.
                if (item == null || !position.equals(item.getPosition())) {
                    return;
                }
                // A non-200 status, a reply without status 1, or unparsable JSON all reach the
                // type 1 message; only a status 1 reply with a message text carries that text.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject json;
                    Log.i(TAG, "httpResponse" + result);
                    try {
                        json = new JSONObject(result);
                        if (json.has("status") && json.getInt("status") == 1) {
                            item.setCityCode(json.getString("upload_id"));
                            checkFile(json.getString("upload_id"), 0);
                            return;
                        } else {
                            bundle.putString("message", json.getString("message"));
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (IOException e) {
            }
            bundle.putInt("type", 1);
            Message msg = new Message();
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }
    /**
     * Polls at most 11 times (tcount 0 to 10), sleeping 1 s after each request that does not
     * succeed, which is about 11 s in all. Each call re-checks that the id still belongs to
     * currentCityItem, so a reset or newer photo ends the polling. An exception, such as a network
     * error or a last reply without a message, ends polling with a type 6 message.
     */
    private void checkFile(String id,int tcount ){
        // Each call sends the upload_id and the attempt number as query parameters "upload_id" and
        // "t".
        String httpUrl = this.ApiUrl + "checkFile.php";
        CityItem item = currentCityItem;
        // The id is re-checked on every attempt, so a cleared or replaced capture ends polling
        // without a message.
        if(item !=null && id.equals(item.getCityCode())) {
            String url = ImageProcess.addURLParams(httpUrl, "upload_id", id);
            url = ImageProcess.addURLParams(url, "t", tcount + "");
            HttpGet httpRequest1 = new HttpGet(url);
            HttpClient httpClient1 = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient1.execute(httpRequest1);
                Log.i(TAG, "httpresponse" + httpResponse.getStatusLine().getStatusCode());
                // Starts empty so that, when the last attempt got a non-200 reply, reading its
                // "message" throws and the catch sends type 6 without a message.
                JSONObject json = new JSONObject();
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    json = new JSONObject(result);
                    if (json.has("status") && json.getInt("status") == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 5);
                        bundle.putString("fileid", id);
                        bundle.putString("title", json.getString("title"));
                        bundle.putString("message", json.getString("message"));
                        Message msg = new Message();
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                        return;
                    }
                }
                // Sleeps before the next attempt, so the recursion depth never exceeds 11 calls.
                Thread.sleep(1000);
                if (tcount < 10) {
                    checkFile(id,tcount+1);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);
                    bundle.putString("message", json.getString("message"));
                    bundle.putString("fileid", id);
                    Message msg = new Message();
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putString("fileid", id);
                Message msg = new Message();
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            } finally {
                // Shuts down this attempt's client before returning, including before a nested
                // retry call returns.
                httpClient1.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * Uploads a given bitmap at JPEG quality 60 from the same Pictures folder; on a status 1 reply
     * it polls with checkFile, otherwise it sends type 6 with no message.
     */
    private void uploadFile(Bitmap bimtap)
    {

        String httpUrl = this.ApiUrl+"uploadImage.php";
        HttpPost httpRequest = new HttpPost(httpUrl);

        String path =this.getDiskCacheDir(this.getApplicationContext());
        path+="/Pictures";
        File files = new File(path);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // The failure bundle is prepared up front so that both the non-success path and the
        // IOException path can send it.
        bundle.putInt("type", 6);
        if(!files.exists())files.mkdirs();
        if(files.isDirectory()) {
            for (File f : files.listFiles()) {

                f.delete();
            }
        }
        String fileName =  "uploadTemp" +new Date().getTime()+".jpg";
        File file = null;
        try {
            file = new File(path, fileName);
            FileOutputStream out = new FileOutputStream(file);
            bimtap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            Part[] parts = {new FilePart("tbxFile",file)};
            ((FilePart)parts[0]).setContentType("image/jpg");
            MultipartEntity me = new MultipartEntity(parts, httpRequest.getParams());
            me.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            httpRequest.setEntity(me);
            HttpClient httpClient = new DefaultHttpClient();
            JSONObject json;
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            Log.i(TAG, "httpresponse" + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.i(TAG, "httpResponse" + result);
                try {
                    json = new JSONObject(result);
                    if (json.has("status") && json.getInt("status") == 1) {
                        // checkFile proceeds only if this upload_id equals the current capture's
                        // code.
                        checkFile(json.getString("upload_id"), 0);
                        return;
                    }
                }catch (Exception e){

                }
            }
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        } catch (IOException e) {
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }

    }
    /**
     * Prefers the app's external Pictures folder; if getExternalFilesDir throws, null is returned.
     */
    public String getDiskFileDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            }catch (Exception e){

            }
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }


    /**
     * Reads the saved image list stored as a JSON array under "ids", with "[]" when absent;
     * returns null if Jackson cannot parse the text.
     */
    private List<ImageObject> getCacheJSONArray() {
        SharedPreferences sharedPreferences = getSharedPreferences("catchImage",
                Activity.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("ids", "[]");
        List<ImageObject> arrayList = null;
        try {
            arrayList =new ObjectMapper().readValue(jsonString,new TypeReference<List<ImageObject>>() {});
        } catch (Exception e) {
        }
        return arrayList;
    }
    /**
     * Writes the bitmap as code.jpg at quality 100, prepends its record to the saved list and
     * returns the file path, or null if any step throws.
     */
    private String saveFilePath(Bitmap bitmap,String code,String title) {
        String cachePath = this.getDiskFileDir(this.getApplicationContext());
        File files = new File(cachePath);
        if(!files.exists())files.mkdirs();

        String fileName = code+".jpg";
        String path = null;
        try {
            File file = new File(cachePath, fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            List<ImageObject> jsonArray = getCacheJSONArray();
            ImageObject imageObject = new ImageObject();
            imageObject.setId(code);
            imageObject.setTitle(title);
            imageObject.setPath(file.getAbsolutePath());
            Date date = new Date();
            // The saved date is local time in year-month-day hour:minute:second format.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(date);
            imageObject.setDate(dateString);

            jsonArray.add(0,imageObject);

            // Keeps at most 50 records: the 51st after prepending is the oldest, so its file is
            // deleted through ImageProcess and its record removed.
            if(jsonArray.size() >50){
                ImageObject deleteImage = jsonArray.get(50);
                ImageProcess.deleteFile(this.getApplicationContext(),deleteImage.getId());
                jsonArray.remove(50);
            }
            SharedPreferences sharedPreferences = getSharedPreferences("catchImage",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ObjectMapper mapper = new ObjectMapper();
            String retult = mapper.writeValueAsString(jsonArray);
            editor.putString("ids", retult);
            // commit writes synchronously, so onResume and the grid click see the new list at
            // once.
            editor.commit();
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    public void ActivityFinish(View v) {
     finish();
    }

    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    /**
     * Cached pool used to run retry polling off the UI thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Returns to live capture: restarts the DrawView and camera, drops the current capture so
     * pending workers stop matching it, and re-enables the shutter.
     */
    private void uiReset(){
        mDrawView.restart();
        if(mOpenCvCameraView !=null)mOpenCvCameraView.enableView();
        currentCityItem=null;
        mTakePhotoState = TAKEPHOTH_START;
        mTakePhotoButton.setAlpha(1f);
        mTakePhotoButton.setEnabled(true);
    }

    private AlertDialog.Builder createDialog(){
        // Uses the device-default light dialog theme on API 11 and newer, and the plain builder
        // below that.
        AlertDialog.Builder dlg = Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT):new AlertDialog.Builder(this);
        return dlg;
    }

    private Boolean isNULL(String value){
        return value ==null || value.equals("null") || value.equals("");
    }


    /**
     * Zeroing the absolute size leaves it to be derived again from the relative size.
     */
    private void setMinFaceSize(float faceSize) {
        mRelativeFaceSize = faceSize;
        mAbsoluteFaceSize = 0;
    }

    private void setDetectorType(int type) {
        // Logs only when the type actually changes.
        if (mDetectorType != type) {
            mDetectorType = type;
            if (type == NATIVE_DETECTOR) {
                Log.i(TAG, "Detection Based Tracker enabled");
            } else {
                Log.i(TAG, "Cascade detector enabled");
            }
        }
    }
}
