/*
 * Lets a signed-in member view and edit the profile details held in the shared
 * ZSBStoreApplication.USER object, change the avatar, and bind WeChat, QQ or Weibo accounts. An
 * avatar change runs as a chain: a gallery pick or camera shot goes through the system crop
 * screen, the cropped bitmap is saved to app storage, and handler messages 1, 2 and 3 run the
 * upload on a pool thread and bring its result back. Text fields are edited in other screens
 * started with request codes 10001 to 10005, and onActivityResult then re-reads USER. Account
 * binding sets type, asks the social API for authorization, and its listener stores the returned
 * map in mMap before doBindAccount posts it.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.FileUtils;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself with ZSBStoreApplication.mactivity for its lifetime and is the click listener
 * for the rows and the address view wired in initview.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_peofile);

		// The social API and the handler must exist before any click or message can arrive, so
		// they are built before initview wires the listeners.
		mShareAPI = UMShareAPI.get(this);
		handler = new IncomingHandler(this);
		initview();
		// Added to the application's shared activity list here and removed again in onDestroy.
		ZSBStoreApplication.mactivity.add(this);
	}

	private TextView member_id, member_name, textview_title, member_other_name, member_sign, bind_phone;

	private TextView bind_email, my_address;

	private TextView bind_weibo, bind_qq, bind_weixin;

	private Dialog image_dialog;

	private ImageView head_icon;

	private RelativeLayout member_logo, layout_member_name, layout_member_other_name, layout_member_sign,
			mine_layout_email, mine_layout_personal, mine_layout_weibo, mine_layout_qq, mine_layout_weixin;

	private void initview() {
		member_logo = (RelativeLayout) findViewById(R.id.member_logo);
		member_logo.setOnClickListener(this);

		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("编辑资料");
		head_icon = (ImageView) findViewById(R.id.head_icon);
		// A cropped bitmap stored in USER by a successful upload takes precedence over the remote
		// avatar URL, which Glide loads with a placeholder; with neither, the layout's default
		// image stays.
		if (ZSBStoreApplication.USER.getLogo() != null) {
			head_icon.setImageBitmap(ZSBStoreApplication.USER.getLogo());
		} else if (ZSBStoreApplication.USER.getHead_icon() != null) {
			Glide.with(this).load(ZSBStoreApplication.USER.getHead_icon()).placeholder(R.drawable.image_defaulticon).into(head_icon);
		}

		mine_layout_email = (RelativeLayout) findViewById(R.id.mine_layout_email);
		mine_layout_email.setOnClickListener(this);

		layout_member_name = (RelativeLayout) findViewById(R.id.layout_member_name);
		layout_member_name.setOnClickListener(this);

		layout_member_other_name = (RelativeLayout) findViewById(R.id.layout_member_other_name);
		layout_member_other_name.setOnClickListener(this);

		layout_member_sign = (RelativeLayout) findViewById(R.id.layout_member_sign);
		layout_member_sign.setOnClickListener(this);

		member_name = (TextView) findViewById(R.id.member_name);
		// Non-empty values get two leading spaces, matching the refresh done in onActivityResult.
		if (!"".equals(ZSBStoreApplication.USER.getNick_name())) {
			member_name.setText("  " + ZSBStoreApplication.USER.getNick_name());
		} else {
			member_name.setText("");
		}

		member_other_name = (TextView) findViewById(R.id.member_other_name);
		if (!"".equals(ZSBStoreApplication.USER.getLogin_alias())) {
			member_other_name.setText("  " + ZSBStoreApplication.USER.getLogin_alias());
		} else {
			member_other_name.setText("");
		}

		member_sign = (TextView) findViewById(R.id.member_sign);
		// Signatures longer than 12 characters are cut to their first 12 plus an ellipsis: the
		// 15-character "abcdefghijklmno" shows as "  abcdefghijkl...", while one of exactly 12
		// characters shows whole.
		if (!"".equals(ZSBStoreApplication.USER.getSignature()) && ZSBStoreApplication.USER.getSignature() != null) {
			if (ZSBStoreApplication.USER.getSignature().length() > 12) {
				member_sign.setText("  " + ZSBStoreApplication.USER.getSignature().substring(0, 12) + "...");
			} else {
				member_sign.setText("  " + ZSBStoreApplication.USER.getSignature());
			}
		} else {
			member_sign.setText("");
		}

		member_id = (TextView) findViewById(R.id.member_id);
		member_id.setText(ZSBStoreApplication.USER.getMember_id());

		bind_phone = (TextView) findViewById(R.id.bind_phone);
		bind_phone.setText(ZSBStoreApplication.USER.getMobile());

		my_address = (TextView) findViewById(R.id.my_address);
		my_address.setOnClickListener(this);

		bind_email = (TextView) findViewById(R.id.bind_email);
		// Email is shown without the leading spaces used after editing in onActivityResult, and
		// the layout text stays when it is empty.
		if (!"".equals(ZSBStoreApplication.USER.getEmail())) {
			bind_email.setText(ZSBStoreApplication.USER.getEmail());
		}


		mine_layout_personal = (RelativeLayout) findViewById(R.id.mine_layout_personal);
		mine_layout_personal.setOnClickListener(this);

		mine_layout_weixin = (RelativeLayout) findViewById(R.id.mine_layout_weixin);
		mine_layout_weixin.setOnClickListener(this);
		bind_weixin = (TextView) findViewById(R.id.bind_weixin);

		mine_layout_qq = (RelativeLayout) findViewById(R.id.mine_layout_qq);
		mine_layout_qq.setOnClickListener(this);
		bind_qq = (TextView) findViewById(R.id.bind_qq);

		mine_layout_weibo = (RelativeLayout) findViewById(R.id.mine_layout_weibo);
		mine_layout_weibo.setOnClickListener(this);
		bind_weibo = (TextView) findViewById(R.id.bind_weibo);

		// A non-empty stored uid for a platform means it is already bound, so its row shows the
		// bound label; otherwise the layout text stays.
		if (ZSBStoreApplication.USER.getWechat_uid() != null && !"".equals(ZSBStoreApplication.USER.getWechat_uid())) {
			bind_weixin.setText("已绑定");
		}
		if (ZSBStoreApplication.USER.getQq_uid() != null && !"".equals(ZSBStoreApplication.USER.getQq_uid())) {
			bind_qq.setText("已绑定");
		}
		if (ZSBStoreApplication.USER.getMicroblog_uid() != null && !"".equals(ZSBStoreApplication.USER.getMicroblog_uid())) {
			bind_weibo.setText("已绑定");
		}

	}

	@Override
	protected void handleMessage(Message msg) {
		// Messages that arrive after the activity starts finishing are dropped, so no view or
		// upload work is done for a closing screen.
		if (!this.isFinishing()) {
			switch (msg.what) {
				// Message 1 is sent by showResizeImage once avatar holds the saved file path; the
				// upload runs on the application's thread pool, and only its outcome is posted
				// back as message 2 or 3.
				case 1:
					Map<String, String> par = new HashMap<String, String>();
					par.put("member_id", ZSBStoreApplication.USER.getMember_id());
					par.put("count", "1");
					par.put("types", "logo");
					final String url = "http://www.app-service.example/serviceForApps/user/file/fileUpload" + HttpConnUtil.getUrl(par);
					ZSBStoreApplication.getmThreadPool().submit(new Runnable() {

						@Override
						public void run() {
							try {
								String result = HttpConnUtil.uploadFile(url, avatar);
								// Any response text containing "success" counts as uploaded; any
								// other text, or an exception, reports failure through message 3.
								if (result.contains("success")) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						}
					});
					break;
				case 2:
					// Decodes the same file that was uploaded, so the header image and USER's logo
					// match what was sent, and flags USER as updated.
					Bitmap bitmap = BitmapFactory.decodeFile(avatar);
					ZSBStoreApplication.USER.setLogo(bitmap);
					head_icon.setImageBitmap(bitmap);
					ZSBStoreApplication.USER.setUpdate(true);
					break;
				case 3:
					showToast(this, "上传失败!");
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}

	private UMShareAPI mShareAPI = null;

	@Override
	public void onClick(View v) {
		Intent intent;
		// The five editing rows open their screens with request codes 10001 to 10005, which
		// onActivityResult uses to refresh the matching label.
		switch (v.getId()) {
			case R.id.member_logo:
				showDialog();
				break;
			case R.id.layout_member_name:
				intent = new Intent(this, SettingNameActivity.class);
				startActivityForResult(intent, 10001);
				break;
			case R.id.layout_member_other_name:
				intent = new Intent(this, SettingLoginNameActivity.class);
				startActivityForResult(intent, 10002);
				break;
			case R.id.layout_member_sign:
				intent = new Intent(this, SettingSignActivity.class);
				startActivityForResult(intent, 10003);
				break;
			case R.id.mine_layout_personal:
				intent = new Intent(this, BindPhoneActivity.class);
				startActivityForResult(intent, 10004);
				break;
			case R.id.mine_layout_email:
				intent = new Intent(this, SettingEmailActivity.class);
				startActivityForResult(intent, 10005);
				break;

			// type records which platform is being authorized because all three share one
			// listener; it is set before the auth call so doBindAccount reads the right one.
			// WeChat and QQ request profile info, while Weibo runs OAuth verification instead.
			case R.id.mine_layout_weixin:
				type = 1;
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				mShareAPI.getPlatformInfo(this, platform, umAuthListener);
				break;

			case R.id.mine_layout_qq:
				platform = SHARE_MEDIA.QQ;
				type = 2;
				mShareAPI.getPlatformInfo(this, platform, umAuthListener);
				break;

			case R.id.mine_layout_weibo:
				type = 3;
				platform = SHARE_MEDIA.SINA;
				mShareAPI.doOauthVerify(this, platform, umAuthListener);
				break;

			// The address screen is started without a request code, so nothing here is refreshed
			// after it closes.
			case R.id.my_address:
				intent = new Intent(this, MyAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	/**
	 * Holds the data map of the last successful authorization; doBindAccount reads the uid from it
	 * when sending and again when the server confirms.
	 */
	private Map<String, String> mMap;

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
			// Logs each key the platform returned, not the values.
			Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				Object key = entry.getKey();
				Log.e("log", "key=" + key);
			}
			// Only an empty screen_name skips binding; a missing one still proceeds, since
			// "".equals(null) is false.
			if (!"".equals(data.get("screen_name"))) {
				mMap = data;
				doBindAccount();
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 1 is WeChat, 2 is QQ, 3 is Weibo; while it is still 0, doBindAccount adds no platform
	 * fields.
	 */
	private int type;

	/**
	 * Binds the authorized WeChat, QQ or Weibo account (chosen by type) to the member.
	 */
	public void doBindAccount() {
		// The parameters go into the URL query through HttpConnUtil.getUrl and also into the form
		// body through getParams.
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		// WeChat and QQ send the "openid" value and Weibo sends "id", each under its own uid key,
		// with a type code for the server.
		if (type == 1) {
			parmaters.put("type", "xgwxh");
			parmaters.put("wechat_uid", mMap.get("openid"));
		} else if (type == 2) {
			parmaters.put("type", "xgqqh");
			parmaters.put("qq_uid", mMap.get("openid"));
		} else if (type == 3) {
			parmaters.put("type", "xgwbh");
			parmaters.put("microblog_uid", mMap.get("id"));
		}

		String url = "http://www.app-service.example/serviceForApps/member/memberBaseInfo/modifyMemberInfo" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							if (response == null) {
								showToast(EditProfileActivity.this,
										getResources().getString(R.string.network_error_null));
							} else {
								// result_info is shown whatever the status; only result_code 1
								// stores the uid in USER and switches the row to the bound label,
								// so a later initview also shows it as bound.
								int status = response.getInt("result_code");
								String result_info = response.getString("result_info");
								showToast(EditProfileActivity.this, result_info);
								if (status == 1) {

									if (type == 1) {
										ZSBStoreApplication.USER.setWechat_uid(mMap.get("openid"));
										bind_weixin.setText("已绑定");
									} else if (type == 2) {
										ZSBStoreApplication.USER.setQq_uid(mMap.get("openid"));
										bind_qq.setText("已绑定");
									} else if (type == 3) {
										ZSBStoreApplication.USER.setMicroblog_uid(mMap.get("id"));
										bind_weibo.setText("已绑定");
									}
								}
							}
						} catch (Exception e) {
							// A missing result_code or result_info key throws a JSONException,
							// which is reported with the same network-error text as a null
							// response.
							showToast(EditProfileActivity.this,
									getResources().getString(R.string.network_error_null));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(EditProfileActivity.this, "请求错误");
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		// Passes 15000 to the app's retry-policy helper, then queues the request on the shared
		// Volley queue.
		updateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);
	}

	private void showDialog() {
		// Builds a new dialog on each tap, styled and pinned to the bottom of the screen; it
		// closes on a tap outside or after any of its three options.
		image_dialog = new Dialog(this, R.style.MyDialogStyle);
		image_dialog.setContentView(R.layout.update_image_dialog);
		Window window = image_dialog.getWindow();
		image_dialog.setCanceledOnTouchOutside(true);
		// 设置窗口的相关属性
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		TextView dialog_camera = (TextView) image_dialog.findViewById(R.id.dialog_camera);
		TextView dialog_photo = (TextView) image_dialog.findViewById(R.id.dialog_photo);
		TextView dialog_cancel = (TextView) image_dialog.findViewById(R.id.dialog_cancel);
		// This option opens the image picker (ACTION_PICK) under IMAGE_REQUEST_CODE, and the
		// dialog closes whether or not the launch throws.
		dialog_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");// 图片
					startActivityForResult(intent, IMAGE_REQUEST_CODE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				image_dialog.dismiss();
			}
		});
		// This option launches the camera, which writes the photo to the file from getImageUri;
		// without external storage it only shows a toast.
		dialog_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FileUtils.hasSDCard()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android自带的照相机
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());// getImageUri，返回图片uri
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // 画质0最低，1最高
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				} else {
					showToast(EditProfileActivity.this, "请插入sd卡");
				}
				image_dialog.dismiss();
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image_dialog.dismiss();
			}
		});
		image_dialog.show();
	}

	/**
	 * Used both for the camera and crop file under CODE_TEMP_FILE and for the saved copy in the
	 * app's internal files directory.
	 */
	private static final String IMAGE_FILE_NAME = "avatar.jpg";

	/**
	 * Request codes 0 to 2 route onActivityResult through pick, camera and crop, while the profile
	 * editors use 10001 to 10005, so the two sets never collide.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;

	/**
	 * Camera capture and crop output both target this one path, so each new photo or crop
	 * overwrites the previous one.
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(ZSBStoreApplication.CODE_TEMP_FILE, IMAGE_FILE_NAME));
	}

	/**
	 * Path returned by saveImg, which the upload task for message 1 reads and message 2 decodes;
	 * it is empty if saving failed.
	 */
	private String avatar;
	private BaseActivity.IncomingHandler handler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null) {
						Uri uri = data.getData();
						String tempFilePath = null;
						// A URI with an authority is resolved through the content resolver to the
						// file path in its DATA column; one without an authority is treated as a
						// plain file path.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
							if (null == cursor) {
								showToast(this, "图片没找到");
								return;
							}
							int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							// If moveToFirst fails or the column is missing, the path stays null
							// and the original URI is cropped instead.
							if (cursor.moveToFirst() && index >= 0) {
								tempFilePath = cursor.getString(index);
							}
							cursor.close();
						} else {
							tempFilePath = uri.getPath();
						}
						// 没有文件路径（新系统的相册）时直接裁剪原uri
						if (tempFilePath != null) {
							uri = Uri.fromFile(new File(tempFilePath));
						}
						resizeImage(uri, getImageUri());
					} else {
						showToast(this, "图片没找到");
						return;
					}
					break;
				case CAMERA_REQUEST_CODE:
					if (FileUtils.hasSDCard()) {
						// Crops the camera photo in place, because input and output are the same
						// file.
						resizeImage(getImageUri(), getImageUri());
					} else {
						showToast(this, "未找到存储卡，无法存储照片");
					}
					break;
				case RESIZE_REQUEST_CODE:
					if (data != null) {
						// showResizeImage reads the cropped bitmap from the returned extras
						// because the crop intent asks for return-data.
						showResizeImage(data);
					}
					break;
				// Each editor screen is expected to have updated USER; the label is re-read from
				// it with the same two-space prefix used in initview.
				case 10001:
					member_name.setText("  " + ZSBStoreApplication.USER.getNick_name());
					break;
				case 10002:
					member_other_name.setText("  " + ZSBStoreApplication.USER.getLogin_alias());
					break;
				case 10003:
					// Applies the same 12-character truncation as initview.
					if (ZSBStoreApplication.USER.getSignature().length() > 12) {
						member_sign.setText("  " + ZSBStoreApplication.USER.getSignature().substring(0, 12) + "...");
					} else {
						member_sign.setText("  " + ZSBStoreApplication.USER.getSignature());
					}
					break;
				case 10004:
					bind_phone.setText("  " + ZSBStoreApplication.USER.getMobile());
					break;
				case 10005:
					bind_email.setText("  " + ZSBStoreApplication.USER.getEmail());
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the image to the system crop action for a square 1:1 crop scaled to 200 by 200 pixels.
	 * The result is written to outUri and also returned inline as a bitmap, and it comes back
	 * under RESIZE_REQUEST_CODE.
	 */
	public void resizeImage(Uri inUri, Uri outUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inUri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 裁剪程序读取相册的content uri
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	private void showResizeImage(Intent data) {
		// Without extras, nothing is saved or uploaded; with them, the "data" bitmap is saved and
		// message 1 starts the upload.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			avatar = saveImg(photo);
			Log.e("log", "url=" + avatar);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then writes it to avatar.jpg in
	 * internal storage. It returns that file's path, or "" if any step throws.
	 */
	public String saveImg(Bitmap bitmap) {
		String imgPath = "";
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] datas = baos.toByteArray();
			File f = new File(getFilesDir(), IMAGE_FILE_NAME);
			// Any previous avatar.jpg is deleted and a new empty file is created before writing.
			f.delete();
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(datas);
			imgPath = f.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try block, so a failure closing one does not stop
			// the others; closing bos first flushes its buffer into fos.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return imgPath;
	}
}
