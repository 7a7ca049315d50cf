/*
 * Shows the signed-in user's profile cached in the "userInfo" preferences and offers three
 * actions: change password, log out, and replace the avatar. For the avatar, showDialog starts a
 * gallery pick or a camera capture. onActivityResult then writes the image to /yuzhi/zl.jpg on
 * external storage, shows it, and uploads it through UploadUtil with the stored token.
 * onUploadDone posts a "status" request, and handleData writes the returned profile fields back
 * into the preferences. pic_path and progressDialog carry state between these steps, and static
 * flags on Act_home (isThirdPartyLoad, isUserLoad, isChangePic) are read or set along the way.
 */
package cn.vallatro.yuzhi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.AsyncImageLoader;
import cn.vallatro.yuzhi.util.PictureUtil;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.util.UploadUtil;
import cn.vallatro.yuzhi.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class Act_personalCenter extends Act_base implements
		UploadUtil.OnUploadProcessListener, AsyncDataLoaderForPost.ICallBackDataPost {

	/**
	 * Order matters: index 0 (gallery) and index 1 (camera) are the values of `which` that
	 * showDialog's switch handles.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private AsyncImageLoader asyncImageLoader;

	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	public static String TEST_IMAGE = "";
	private static final String FILE_NAME = "/share_pic.jpg";
	/**
	 * Created only on the gallery branch of onActivityResult and dismissed in onUploadDone, so it
	 * can be null or stale when the camera branch uploads.
	 */
	private ProgressDialog progressDialog;

	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request codes passed to startActivityForResult in showDialog and matched against requestCode
	 * in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private TextView tv_email;
	private TextView tv_mobile;
	private ImageView iv_pic;
	/**
	 * Both image branches point this at the zl.jpg copy before it is uploaded, so the file sent is
	 * always that copy, never the source image.
	 */
	private String pic_path = "";

	@Override
	protected void initView() {
		setContentView(R.layout.act_personalcenter);

		asyncImageLoader = new AsyncImageLoader(mContext);
		findViewById(R.id.ib_back_newscontent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_title_newsContent))
				.setText(getResourcesString(R.string.me));
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		findViewById(R.id.ib_share_newscontent).setVisibility(View.INVISIBLE);

		findViewById(R.id.ll_changePassword).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Accounts signed in through a third party are only shown a toast; they
						// never reach the password change screen.
						if (Act_home.isThirdPartyLoad) {
							Toast.makeText(mContext, "第三方登录暂不支持此功能",
									Toast.LENGTH_SHORT).show();
						} else {
							intent = new Intent(mContext,
									Act_changePasswordFirst.class);
							// Request code 101; onActivityResult returns early when a result code
							// of 101 comes back.
							startActivityForResult(intent, 101);
						}
					}
				});

		findViewById(R.id.ll_pic_personalCenter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog();
					}
				});
		tv_mobile = ((TextView) findViewById(R.id.tv_phoneNum_personalCenter));
		tv_email = ((TextView) findViewById(R.id.tv_Email_personalCenter));
		iv_pic = ((ImageView) findViewById(R.id.rav_pic_personalCenter));

		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String url_photo = sp.getString("userFace", "");
		
		// Profile values are stored with JSONObject.getString in handleData, which turns a JSON
		// null into the text "null", so that text is treated the same as empty.
		if (!TextUtils.isEmpty(url_photo) && !url_photo.equals("null")) {
			// loadDrawable returns an already cached drawable at once; otherwise it returns null
			// and later delivers the image through the callback.
			Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo,
					null, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (iv_pic != null) {
								iv_pic.setImageDrawable(imageDrawable);
							}
						}
					});
			// A placeholder is shown until the callback replaces it with the downloaded image.
			if (cachedImage == null) {
				iv_pic.setImageResource(R.drawable.nophoto_login);
			} else {
				iv_pic.setImageDrawable(cachedImage);
			}
		}
		
		String mobile = sp.getString("bindMobile", "");
		String email = sp.getString("bindEmail", "");

		// The divider between phone and email is shown only when both values are present. For
		// example, with a mobile and no email, both the divider and the email row are hidden.
		if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {
			tv_mobile.setText(mobile);
			if (!TextUtils.isEmpty(email) && !email.equals("null")) {
				findViewById(R.id.iv_dividingLine_phoneNum_personalCenter)
						.setVisibility(View.VISIBLE);
				tv_email.setText(email);
			} else {
				findViewById(R.id.iv_dividingLine_phoneNum_personalCenter)
						.setVisibility(View.GONE);
				tv_email.setVisibility(View.GONE);
			}

		} else {
			tv_mobile.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(email) && !email.equals("null")) {
				findViewById(R.id.iv_dividingLine_phoneNum_personalCenter)
						.setVisibility(View.GONE);
				tv_email.setText(email);
			} else {
				findViewById(R.id.iv_dividingLine_phoneNum_personalCenter)
						.setVisibility(View.GONE);
				tv_email.setVisibility(View.GONE);
				// When neither a mobile nor an email is bound, both surrounding divider lines are
				// hidden as well.
				findViewById(R.id.iv_dividingLine1_personalCenter).setVisibility(
						View.GONE);
				findViewById(R.id.iv_dividingLine2_personalCenter).setVisibility(
						View.GONE);
			}
		}

		tv_email.setText(email);
		tv_mobile.setText(mobile);

		findViewById(R.id.tv_logOut_personalCenter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logging out only clears the in-memory flag and returns result 303, so
						// the caller can react. The preferences are left as they are.
						Act_home.isUserLoad = false;
						setResult(303);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture usually brings back null data, so returning here keeps
		// data.getData() from running on null.
		if (resultCode == 101 || resultCode == RESULT_CANCELED) {
			return;
		} else {
			Bitmap bp = null;
			if (requestCode == IMAGE_REQUEST_CODE) {
				Uri originalUri = data.getData();
				ContentResolver resolver = getContentResolver();

				// 选择本地图片
				try {
					// The returned bitmap is discarded. The call throws FileNotFoundException or
					// IOException when the URI cannot be read, which sends control to the catch
					// blocks below.
					MediaStore.Images.Media.getBitmap(resolver, originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };
					// The MediaStore DATA column turns the content URI into an absolute file path
					// that PictureUtil.save can read.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imgPath = cursor.getString(column_index);// 获取绝对路径

					// The chosen image is written as zl.jpg into the yuzhi album directory.
					// pic_path then names that copy, which is both displayed and uploaded.
					PictureUtil.save(imgPath, PictureUtil.getAlbumDir(Environment
							.getExternalStorageDirectory() + "/yuzhi/"), "zl.jpg");
					pic_path = Environment.getExternalStorageDirectory()
							+ "/yuzhi/zl.jpg";
					iv_pic.setImageBitmap(getLoacalBitmap(pic_path));

				} catch (FileNotFoundException e) {

					e.printStackTrace();
					showToast("图片读取失败");
					return;
				} catch (IOException e) {

					e.printStackTrace();
					showToast("图片读取失败");
					return;
				}

				HashMap<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = mContext.getSharedPreferences("userInfo",
						MODE_PRIVATE);
				// The session token from preferences is sent as the kdppck form field alongside
				// the file.
				map.put("kdppck", sp.getString("token", ""));

				File file = new File(pic_path);
				// The progress dialog can be cancelled by the user. onUploadDone dismisses it if
				// it is still showing.
				progressDialog = ProgressDialog.show(mContext, "",
						"正在上传图片,请稍等...", true, true);
				// 提交到服务器
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
				// The file goes in the multipart field "avatar", and this activity receives the
				// upload callbacks.
				uploadUtil.uploadFile(file, "avatar",
						"https://passport.example/api/passport/modify", map);

			} else if (requestCode == CAMERA_REQUEST_CODE) {
				// The camera wrote its full image to mainpage_pic.jpg through EXTRA_OUTPUT, set in
				// showDialog. bp is a reduced decode used only for display.
				bp = PictureUtil
						.getSmallBitmap(Environment.getExternalStorageDirectory()
								+ "/yuzhi/mainpage_pic.jpg");
				// save() scales and compresses mainpage_pic.jpg into zl.jpg. If it returns false,
				// nothing is shown or uploaded.
				if (!this.save(Environment.getExternalStorageDirectory()
						+ "/yuzhi/mainpage_pic.jpg")) {
					showToast("图片读取失败");
					return;
				}
				iv_pic.setImageBitmap(bp);

				pic_path = Environment.getExternalStorageDirectory()
						+ "/yuzhi/zl.jpg";

				// 提交到服务器
				HashMap<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = mContext.getSharedPreferences("userInfo",
						MODE_PRIVATE);
				map.put("kdppck", sp.getString("token", ""));

				File file = new File(pic_path);
				// No progress dialog is created on this path, so onUploadDone only dismisses one
				// left over from an earlier gallery upload.
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);
				uploadUtil.uploadFile(file, "avatar",
						"https://passport.example/api/passport/modify", map);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*"); // 设置文件类型
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:

							// The camera is launched only when external storage is mounted;
							// otherwise the click does nothing.
							if (ExistSDCard()) {
								File file = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/yuzhi/", "mainpage_pic.jpg");
								// Any earlier capture is deleted, so the file at this path can
								// only come from the new capture.
								if (file.exists()) {
									file.delete();
								}
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT asks the camera app to write the full image to
								// mainpage_pic.jpg, which the CAMERA_REQUEST_CODE branch then
								// reads.
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory()
																+ "/yuzhi/",
														"mainpage_pic.jpg")));
								intentFromCapture.putExtra("orientation", 0);
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; read-only or absent storage counts as unavailable.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadDone(int responseCode, String message) {

		// Checked for null because camera uploads never create the dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Set on every upload callback, whatever responseCode and message report.
		Act_home.isChangePic = true;
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Requests the profile again, so the preferences pick up the new UserFace URL through
		// handleData.
		mDataLoader_post = new AsyncDataLoaderForPost();
		mDataLoader_post.setCallBack(this);
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("kdppck", sp.getString("token", "")));
		mDataLoader_post.execute(mContext, "status", data,
				StaticData.REQUEST_STATUS);
	}

	/**
	 * Reads the image at path, scales it with Utils.zoomImg(path, 80, 80), and always writes the
	 * result to zl.jpg in the yuzhi album directory, whatever path was given. Any exception,
	 * including a null bitmap, makes it return false.
	 */
	private boolean save(String path) {
		try {
			File outImg = new File(path);

			Bitmap bm = Utils.zoomImg(path, 80, 80);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			FileOutputStream fos = new FileOutputStream(new File(
					PictureUtil.getAlbumDir(Environment
							.getExternalStorageDirectory() + "/yuzhi/"),
					"zl.jpg"));
			// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// Integer division on the byte count: 52224 bytes gives 51 and keeps looping, while
			// 51199 bytes gives 49 and stops. The first pass compresses again at quality 100, then
			// 90, 80 and so on.
			while (baos.toByteArray().length / 1024 > 50) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			fos.write(baos.toByteArray());
			fos.close();
			baos.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// Only the "status" response is handled; any other type, or a null result, is ignored.
		if (result != null && type == StaticData.REQUEST_STATUS) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if (success) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The user counts as signed in again, and each profile field from "data"
					// overwrites its cached value.
					Act_home.isUserLoad = true;
					// A JSON null arrives here as the text "null", which initView filters out when
					// it displays the mobile, the email and the avatar.
					editor.putString("nickName", jsonObject2.getString("UserName"));
					editor.putString("userID", jsonObject2.getString("UserID"));
					editor.putString("bindEmail", jsonObject2.getString("bindEmail"));
					editor.putString("bindMobile", jsonObject2.getString("bindMobile"));
					editor.putString("bindSina", jsonObject2.getString("bindSina"));
					editor.putString("bindQQ", jsonObject2.getString("bindQQ"));
					editor.putString("userFace", jsonObject2.getString("UserFace"));
					editor.putString("bindWeiXin", jsonObject2.getString("bindWeixin"));
					editor.commit();
				} else {
					showToast(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
