/*
 * Lets an activity pick a gallery image, crop it to a 640x640 square when a crop activity exists,
 * and then upload a 320x320 JPEG copy on a background thread before polling the server until it
 * reports a result. Control runs from startActivityForResult through the host's forwarded
 * onActivityResult to either performCrop (request 100) or straight to startThread, then
 * UploadWorker.run, uploadFile, checkFile and finally saveFilePath. saveFilePath keeps the
 * original image under its upload_id and records it in a SharedPreferences list. The loading
 * dialog, its views and isStoped are shared between the UI thread and the worker, and worker-side
 * UI changes go through myHandler. setCallback must be called before an upload starts, because
 * results are delivered by calling the callback directly.
 */
package cn.vallatro.yuzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.cordova.device.FileHelper;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ImageProcess {
    private Activity self;
    /**
     * Request code for the gallery pick. The crop step uses the literal 100, and onActivityResult
     * tells the two apart by these codes.
     */
    public final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 99;
    private ImageProcessCallback imageProcessCallback;
    private Dialog loadingDialog = null;
    private String TAG = "ImageProcess";
    /**
     * Output file handed to the crop activity by performCrop. onActivityResult reads it back when
     * the crop result carries no data URI.
     */
    private Uri croppedUri;
    private ImageView animationIV;
    private AnimationDrawable AniDraw;
    private TextView tipTextView;
    private String ApiUrl = "https://app.example/bodypaint/";
    private Handler myHandler;
    /**
     * Set to true by the dialog's cancel listener and reset by startThread. checkFile reads it
     * before each poll, and it is written and read on different threads.
     */
    private Boolean isStoped = false;

    public interface ImageProcessCallback {
        public void onImageProcessResult(int code, JSONObject jsAllOption);
    }

    public ImageProcess(Activity self) {
        this.self = self;
        // Handler() binds to the looper of the constructing thread, so the object must be built on
        // the UI thread for the posted dialog updates to run there.
        myHandler = new Handler();
    }

    /**
     * The host activity must forward its own onActivityResult here, or neither the pick nor the
     * crop result is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery pick: cropping is tried first, and the picked file is uploaded directly only
        // when no crop activity exists.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            Uri uri = data.getData();
            Boolean cropStarted = performCrop(uri);
            if (!cropStarted) {
                String picturePath = FileHelper.getRealPath(uri, self);
                if (picturePath != null && !picturePath.equals("")) {
                    startThread(picturePath);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Crop result. If the returned Intent has no data URI, the file that was passed as
            // EXTRA_OUTPUT is used instead.
            Uri uri = data.getData();

            if (uri == null) {
                uri = croppedUri;
            }
            if (uri != null) {
                String picturePath = org.apache.cordova.device.FileHelper.getRealPath(uri, self);
                if (picturePath != null && !picturePath.equals("")) {
                    startThread(picturePath);
                }
            }
        }
    }

    public void setCallback(ImageProcessCallback callback) {
        imageProcessCallback = callback;
    }

    /**
     * Opens a picker for any openable image type. The pick comes back through onActivityResult
     * with code 99.
     */
    public void startActivityForResult(){
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        self.startActivityForResult(i, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
    }

    /**
     * Returns true only when the crop activity was actually started. It returns false when no
     * activity handles the crop action, so the caller uploads the uncropped file instead.
     */
    public Boolean performCrop(Uri picUri){
        Boolean ret = false;
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 640);
            cropIntent.putExtra("outputY", 640);
            // createCaptureFile empties the cache Pictures directory before naming the new file,
            // for example "1700000000000.jpg". This also deletes any earlier uploadTemp files.
            croppedUri = Uri.fromFile(createCaptureFile(0, ""+System.currentTimeMillis()));
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
            //start the activity - we handle returning in onActivityResult
            self.startActivityForResult(cropIntent, 100);
            ret = true;
        }
        catch(ActivityNotFoundException anfe){
            anfe.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Uses the external cache when external storage is mounted or built in, and falls back to the
     * internal cache otherwise.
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
     * Clears the cancel flag so that a cancel from an earlier run does not stop this poll. The
     * dialog is shown on the calling thread before the worker starts.
     */
    public void startThread(String path) {
        isStoped = false;
        UploadWorker uploadWorker = new UploadWorker(null);
        uploadWorker.setParams(path);
        showLoadingDialog(self);
        new Thread(uploadWorker).start();
    }

    private class UploadWorker implements Runnable {
        private Bitmap bitmap = null;
        private String position;
        private String filePath = null;

        public UploadWorker(String position) {
            this.position = position;
        }

        public void setParams(final Bitmap newBitmap) {
            bitmap = newBitmap;
        }

        public void setParams(final String newPath) {
            filePath = newPath;
        }

        /**
         * Only the path set through setParams(String) leads to an upload. Without one, the thread
         * ends at once and the dialog stays up.
         */
        public void run() {
            if (filePath != null){
                uploadFile(filePath);
            }
        }
    }

    /**
     * Runs on the worker thread. On success it hands control to checkFile. On any failure it hides
     * the dialog with a message and calls back with code 0; json is then the parsed reply, or null
     * when nothing was parsed.
     */
    private void uploadFile(String path) {
        HttpPost httpRequest =new HttpPost(ApiUrl+"uploadImage.php");
        JSONObject json = null;
        try {
            String dirPath = getDiskCacheDir(self.getApplicationContext());
            dirPath += "/Pictures";
            String fileName = "uploadTemp"+(new Date()).getTime()+".jpg";
            // The temp file goes into the Pictures directory that createCaptureFile creates. If
            // that directory is missing, FileOutputStream throws and the outer catch reports the
            // network-failure tip.
            File file = new File(dirPath,fileName);
            Bitmap uploaBitmap = BitmapFactory.decodeFile(path);
            Matrix m = new Matrix();
            // Scales each axis to exactly 320 pixels, ignoring the aspect ratio. For example,
            // 640x480 gets factors 0.5 and about 0.667 and ends up 320x320.
            m.setScale(320f/uploaBitmap.getWidth(),320f/uploaBitmap.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(uploaBitmap, 0, 0, uploaBitmap.getWidth(), uploaBitmap.getHeight(), m, true);
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 50 keeps the upload small. The server gets this copy, while the
            // original path is what checkFile later saves.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();

            FilePart tbxFile = new FilePart("tbxFile", file);
            tbxFile.setContentType("image/jpg");
            MultipartEntity me = new MultipartEntity(new Part[] { tbxFile },httpRequest.getParams());
            me.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            httpRequest.setEntity(me);
            HttpClient httpclient =new DefaultHttpClient();

            HttpResponse httpResponse = httpclient.execute(httpRequest);
            Log.i(TAG, "httpresponse" + httpResponse.getStatusLine().getStatusCode());
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.i(TAG, "httpResponse" + result);
                try {
                    json = new JSONObject(result);
                    // Status 1 means the upload was accepted. The reply, which is expected to
                    // carry upload_id, becomes checkFile's params, and the return skips the
                    // failure handling below.
                    if (json.has("status") && json.getInt("status") == 1) {
                        stetTipsText("正在识别...");
                        checkFile(path, json, 0);
                        return;
                    }

                } catch (Exception e) {
                }
            }
            // Reached when the HTTP status is not 200, the status is not 1, or parsing failed. A
            // server message, when present, replaces the generic network-failure tip.
            if (json != null && json.has("message")) {
                doHideLoadingDialog(json.getString("message"));
                imageProcessCallback.onImageProcessResult(0, json);
                return;
            }

        }catch (Exception e) {
        }
        doHideLoadingDialog("网络连接失败");
        imageProcessCallback.onImageProcessResult(0, json);
    }

    /**
     * Adds "?" when the URL has no query yet, otherwise "&" unless the URL already ends with one.
     * For example, "checkFile.php" with upload_id=7 gives "checkFile.php?upload_id=7", and adding
     * t=0 gives "checkFile.php?upload_id=7&t=0".
     */
    public static String addURLParams(String url, String name, String value) {
        if(url.indexOf("?")<0) {
            url += "?";
        }
        else {
            if(url.lastIndexOf("&")!=url.length()-1) {
                url += "&";
            }
        }
        url += name+"="+value;
        return url;
    }

    /**
     * Polls until the reply has status 1, sleeping one second between tries. tcount runs from 0 to
     * 10, so there are at most eleven requests. Each retry recurses and checks isStoped first, so
     * cancelling the dialog ends polling. After the last try only the dialog shows the error, and
     * the callback is not called; a network error or an unreadable reply shows the network-failure
     * tip and gives the callback 0.
     */
    private void checkFile(final String srcPath, final JSONObject params, int tcount) {
        if (isStoped) return;
        String id = null;
        String url = ApiUrl+"checkFile.php";
        try {
            // If upload_id is missing, the exception is swallowed, id stays null and the GET goes
            // out without query parameters.
            id = params.getString("upload_id");
            url = addURLParams(url,"upload_id", id);
            url = addURLParams(url,"t", ""+tcount);
        } catch (Exception ex) {

        }
        HttpGet httpRequest =new HttpGet(url);
        HttpClient httpclient =new DefaultHttpClient();
        try{
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            Log.i(TAG, "httpresponse" + httpResponse.getStatusLine().getStatusCode());
            // Starts as an empty object so that the message lookup after the last try works even
            // when the HTTP status was not 200.
            JSONObject json = new JSONObject();
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                json = new JSONObject(result);
                if (json.has("status") && json.getInt("status") == 1) {
                    doHideLoadingDialog(null);
                    // Copies the original image to the files directory as <upload_id>.jpg and
                    // records it. The reply is then extended with "path" and "upload_id" before
                    // the callback gets code 1.
                    String filepath = saveFilePath(srcPath,id,json.getString("title"));
                    json.put("path",filepath);
                    json.put("upload_id", id);
                    imageProcessCallback.onImageProcessResult(1, json);
                    return;
                }
            }
            // The one-second wait blocks only the worker thread. Each retry runs inside this try,
            // so the clients of earlier calls are shut down only after the deeper calls return.
            Thread.sleep(1000);
            if (tcount < 10) {
                checkFile(srcPath, params, tcount+1);
                return;
            }
            String errorString = "网络连接失败";
            if (json.has("message")) {
                errorString = json.getString("message");
            }
            doHideLoadingDialog(errorString);
        }catch (Exception e) {
            doHideLoadingDialog("网络连接失败");
            imageProcessCallback.onImageProcessResult(0, null);
        }finally {
            // Each poll creates its own client, and this releases that client's connections
            // whether the call succeeds or fails.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads the "ids" JSON array from the "catchImage" preferences. A missing key yields an empty
     * list, while an unparseable value yields null.
     */
    public static List<ImageObject> getCacheJSONArray(Activity self) {
        SharedPreferences pref = self.getSharedPreferences("catchImage", Activity.MODE_PRIVATE);
        String ids = pref.getString("ids", "[]");
        ObjectMapper mapper = new ObjectMapper();
        List<ImageObject> jsonarray = null;
        try {
            jsonarray = mapper.readValue(ids, new TypeReference<List<ImageObject>>(){});
        } catch (Exception ex){
        }

        return jsonarray;
    }

    /**
     * Returns the external Pictures files directory, or the internal files directory when external
     * storage is removable and not mounted. It is null if the external lookup throws.
     */
    public static String getDiskFileDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            } catch (Exception e) {

            }

        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    /**
     * Deletes <name>.jpg from getDiskFileDir's directory. A missing file or any error is ignored.
     */
    public static void deleteFile(Context context, String name) {
        String dirPath = getDiskFileDir(context);
        String fileName = name+".jpg";
        try {
            File file = new File(dirPath,fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception fe){
        }
    }

    private String saveFilePath(String srcPath, String code, String title) {
        String dirPath = getDiskFileDir(self.getApplicationContext());
        File files = new File(dirPath);
        if (!files.exists()){
            files.mkdirs();
        }
        // Files are named by upload_id, so a repeated id overwrites the earlier copy while a
        // second list entry is still added.
        String fileName = code+".jpg";
        try {
            File file = new File(dirPath,fileName);
            File srcfile = new File(srcPath);
            FileInputStream in = new FileInputStream(srcfile);
            FileOutputStream out = new FileOutputStream(file);
            byte[] bt = new byte[1024];
            int count;
            while((count = in.read(bt))>0){
                out.write(bt, 0, count);
            }
            in.close();
            out.close();
            //save to cache
            List<ImageObject> jsonArray;

            jsonArray = getCacheJSONArray(self);

            ImageObject imageObject = new ImageObject();
            imageObject.setId(code);
            imageObject.setPath(file.getAbsolutePath());
            imageObject.setTitle(title);
            Date date = new Date();
            String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            imageObject.setDate(dateString);
            // Newest entries go first. For example, 50 entries become 51 here, and entry 50 (the
            // oldest) has its file deleted and is removed, so the list stays at 50.
            jsonArray.add(0, imageObject);
            if (jsonArray.size()>50) {
                ImageObject deleteImage = jsonArray.get(50);
                deleteFile(self, deleteImage.getId());
                jsonArray.remove(50);
            }

            SharedPreferences.Editor editor = self.getSharedPreferences("catchImage", Activity.MODE_PRIVATE).edit();
            ObjectMapper mapper = new ObjectMapper();
            String retult = mapper.writeValueAsString(jsonArray);
            editor.putString("ids",retult);

            // commit writes synchronously, which is acceptable here because this runs on the
            // worker thread.
            editor.commit();

            return file.getAbsolutePath();
        }catch (Exception e) {
            e.printStackTrace();
            // Any copy or preference error returns null, and checkFile still reports success with
            // that path.
            return null;
        }
    }

    /**
     * Makes sure the cache Pictures directory exists and deletes every file already in it. An
     * empty name becomes ".Pic". Errors, including a null listing, are ignored.
     */
    private File createCaptureFile(int encodingType, String fileName) {
        String path = getDiskCacheDir(self.getApplicationContext());
        path += "/Pictures";
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] files = file.listFiles();
            for (File child : files) {
                child.delete();
            }
        } catch (Exception fe){
        }
        if (fileName.isEmpty()) {
            fileName = ".Pic";
        }
        fileName += ".jpg";
        return new File(path,fileName);
    }

    /**
     * Builds the dialog once and reuses it. Every call resets the tip to the uploading text and
     * restarts the animation.
     */
    public void showLoadingDialog(Context context) {
        if (loadingDialog == null) {
            // Inflate the loading dialog view
            View v = LayoutInflater.from(context).inflate(R.layout.app_loading, null);
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
            animationIV = (ImageView)v.findViewById(R.id.animationIV);
            tipTextView = (TextView)v.findViewById(R.id.tipTextView);

            // Create the dialog
            loadingDialog = new Dialog(context, R.style.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT
            ));

            // This later call overrides the false set above, so the dialog can be cancelled. The
            // listener then stops polling through isStoped.
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    isStoped = true;
                    loadingDialog.dismiss();
                }
            });
        }
        tipTextView.setText("正在上传...");
        animationIV.setBackgroundResource(R.drawable.tenpay_loading);
        AniDraw = (AnimationDrawable) animationIV.getBackground();
        AniDraw.start();
        loadingDialog.show();
    }

    /**
     * Called from the worker thread, so the text change is posted to the UI thread.
     */
    private void stetTipsText(final String string) {
        myHandler.post(new Runnable() {
            public void run() {
                tipTextView.setText(string);
            }
        });
    }

    /**
     * Does nothing once the dialog is hidden, for example after a cancel. With a message, it shows
     * the caveat icon and the text, then dismisses after 2500 ms. With null, it dismisses at once.
     */
    public void doHideLoadingDialog(final String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (msg != null) {
                myHandler.post(new Runnable() {
                    public void run() {
                        tipTextView.setText(msg);
                        if (AniDraw.isRunning()) {
                            AniDraw.stop();
                        }
                        animationIV.setBackgroundResource(R.drawable.icon50_caveat);
                    }
                });

                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                    }
                },2500);
            } else {
                myHandler.post(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

        }
    }
}
