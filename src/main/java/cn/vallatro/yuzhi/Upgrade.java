/*
 * Checks a remote JSON manifest for a newer Android build and offers to download it. check() runs
 * the HTTP request on a new thread. When the manifest's "android" object has a version_code above
 * the installed versionCode, it stores that object in the shared json field and posts alertBox()
 * to the UI thread. alertBox reads an optional "message" from json, and its update button passes
 * "download_url" and "md5" to DownloadService. alertBox therefore depends on check() having filled
 * json first.
 */
package cn.vallatro.yuzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import com.loveplusplus.update.DownloadService;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {
    private Activity activity;
    /**
     * Stays an empty object until check() finds an "android" section, so a direct alertBox() call
     * shows only the default text.
     */
    private JSONObject json=new JSONObject();

    public Upgrade(Activity ctx){
        activity = ctx;
    }
    private AlertDialog.Builder createDialog(){
        // The themed builder constructor exists only from API 11.
        if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        else{
            return new AlertDialog.Builder(activity);
        }
    }

    private Boolean isNULL(String str){
        // The text "null" counts as missing because getString returns "null" for a JSON null
        // value.
        if (str == null || str.equals("null") || str.equals("")) {
            return true;
        }
        return false;
    }

    public void alertBox(){
        AlertDialog.Builder dlgShowBack = createDialog();
        AlertDialog dlg = dlgShowBack.create();
        dlg.setTitle("更新提示");
        String message = null;
        try {
            message = json.getString("message");
        } catch (JSONException e1) {
        }
        if(isNULL(message))
            message = "检测到新的版本,现在更新?";
        dlg.setMessage(message);
        dlg.setCancelable(true);
        // Index 0 becomes the dismiss-only negative button and index 1 the update button. With
        // both labels added here, both length checks pass.
        JSONArray buttonLabels=new JSONArray();
        buttonLabels.put("下次再说");
        buttonLabels.put("马上更新");
        if(buttonLabels.length()>0){
            try {
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabels.getString(0), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            catch (JSONException e1) {
            }
        }
        if(buttonLabels.length()>1){
            try {
                dlg.setButton(DialogInterface.BUTTON_NEUTRAL, buttonLabels.getString(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                            Intent intent = new Intent(activity.getApplicationContext(),DownloadService.class);
                            try{
                                // If download_url or md5 is missing, the JSONException is
                                // swallowed and no download starts.
                                intent.putExtra("url",json.getString("download_url"));
                                intent.putExtra("md5",json.getString("md5"));
                                activity.startService(intent);
                                }
                                catch(JSONException e){

                                }
                        
                    }
                });
            }
            catch (Exception e1) {

            }
        }
        dlg.show();

        // Dialog buttons exist only after show(), so the colour is applied afterwards.
        Button btnNeutral = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);  
        btnNeutral.setTextColor(Color.rgb(255, 149, 0));
    }

    public void check(){
        // Runs on a new thread because network calls are not allowed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://updates.example/pet/upgrade.json";
                HttpGet httpRequest = new HttpGet(url);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(httpRequest);
                    // Only an HTTP 200 response is parsed. Any other status, or a manifest without
                    // "android", ends silently.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        JSONObject dataJson = new JSONObject(result);
                        if(dataJson.has("android")){
                            json = dataJson.getJSONObject("android");

                            int code = json.getInt("version_code");
                            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                            // For example, installed 5 and remote 6 shows the dialog, while equal
                            // codes do nothing.
                            if(pi.versionCode < code) {
                                    activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertBox();
                                    }
                                });
                            }
                        }
                    }
                }
                catch (Exception e){
                    // Any exception, from network, JSON or package lookup, is logged under the tag
                    // "upgrade".
                    Log.i("upgrade",String.valueOf(e.getMessage()));
                }
                finally {
                    // Runs on every path, releasing the client's connections.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
