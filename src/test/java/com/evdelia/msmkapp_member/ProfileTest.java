/*
 * Exercises the profile screens as a second seeded member: text fields and the bound phone,
 * choosing an avatar from the gallery or the camera, three third-party bindings, shipping
 * addresses, and the member QR code. Screens are opened the way the app opens them: a click
 * records the started intent in started, and the test builds that activity from it. save or submit
 * then hand the finished screen's result back to the caller with receiveResult. Logging in again
 * and reading the application's USER checks what the backend saved. restoreMember runs after every
 * test and writes the seed profile back through the backend API.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.activity.AddAddressActivity;
import com.evdelia.msmkapp_member.activity.BaseActivity;
import com.evdelia.msmkapp_member.activity.EditProfileActivity;
import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.MyAddressActivity;
import com.evdelia.msmkapp_member.activity.TwoCodeActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.Address;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.MD5Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * 个人资料：编辑资料、头像、第三方绑定、收货地址、我的二维码（M0002 登录）
 */
public class ProfileTest extends AppTestBase {

	/**
	 * The member's login; MOBILE is also one of the seed values written back after each test.
	 */
	private static final String MOBILE = "13800000002", PWD = "654321";
	/**
	 * Set by open and openRow, then passed back by save and submit as the request intent, so each
	 * of those must follow the open that launched its screen.
	 */
	private Intent started; // 最近一次启动的界面

	/** 把 M0002 的资料改回种子数据，免得影响别的测试 */
	@After
	public void restoreMember() throws Exception {
		// Each triple is a modify type code, the field name and its seed value; the empty values
		// clear the three third-party ids.
		String[][] seed = {{"xgnc", "nick_name", "阿芳"}, {"xgdlbm", "login_alias", "afang"},
				{"xggxqm", "signature", "爱运动，爱生活"}, {"xgyx", "email", "afang@mail.example"},
				{"xgsjh", "mobile", MOBILE}, {"xgwxh", "wechat_uid", ""}, {"xgqqh", "qq_uid", ""},
				{"xgwbh", "microblog_uid", ""}};
		for (String[] s : seed)
			api("member/memberBaseInfo/modifyMemberInfo", "member_id", "M0002", "type", s[0], s[1], s[2]);
	}

	@Test
	public void editProfileChangesFields() throws Exception {
		login(MOBILE, PWD);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		assertEquals("M0002", text(edit, R.id.member_id));
		// The profile shows values with two leading spaces, which every expected text repeats.
		assertEquals("  阿芳", text(edit, R.id.member_name));
		assertEquals("afang@mail.example", text(edit, R.id.bind_email));
		assertEquals(MOBILE, text(edit, R.id.bind_phone));

		save(edit, open(edit, R.id.layout_member_name), "芳芳", R.id.register);
		assertEquals("  芳芳", text(edit, R.id.member_name));
		save(edit, open(edit, R.id.layout_member_other_name), "fangfang", R.id.register);
		assertEquals("  fangfang", text(edit, R.id.member_other_name));
		Activity sign = open(edit, R.id.layout_member_sign);
		((EditText) sign.findViewById(R.id.login_account2)).setText("每天跑步五公里，周末爬山");
		// The counter shows the characters left: 12 typed characters leave 188, so the limit is
		// 200.
		assertEquals("当前可输入188字", text(sign, R.id.text_number));
		save(edit, sign, "每天跑步五公里，周末爬山看日出", R.id.register);
		// The saved signature has 15 characters, and the profile shows its first 12 followed by
		// three dots.
		assertEquals("  每天跑步五公里，周末爬山...", text(edit, R.id.member_sign)); // 超过12字截断
		save(edit, open(edit, R.id.mine_layout_email), "fang@mail.example", R.id.register);
		assertEquals("  fang@mail.example", text(edit, R.id.bind_email));

		// 换绑手机：取验证码，错的验证码被拒
		String mobile = "13600005001";
		Activity bind = open(edit, R.id.mine_layout_personal);
		((EditText) bind.findViewById(R.id.login_account2)).setText(mobile);
		bind.findViewById(R.id.get_code).performClick();
		// The app keeps only the MD5 of the sent code in BaseActivity.code; waiting until it
		// matches the code the backend recorded for this number ensures the request finished
		// before a code is typed.
		waitUntil(() -> StubServer.smsCode(mobile) != null
				&& BaseActivity.code.equals(MD5Utils.strToMD5(StubServer.smsCode(mobile))));
		((EditText) bind.findViewById(R.id.edittext_code)).setText("abcdef");
		bind.findViewById(R.id.login).performClick();
		// A code whose hash does not match is rejected with this toast.
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.edittext_code)).setText(StubServer.smsCode(mobile));
		save(edit, bind, mobile, R.id.login);
		assertEquals("  " + mobile, text(edit, R.id.bind_phone));
		// Saving also writes the new email and mobile to the application's shared preferences.
		assertEquals("fang@mail.example", ((ZSBStoreApplication) RuntimeEnvironment.getApplication())
				.getSharedPreferences().getString("email", null));
		assertEquals(mobile, ((ZSBStoreApplication) RuntimeEnvironment.getApplication())
				.getSharedPreferences().getString("mobile", null));

		// 服务器已保存：用新手机号重新登录
		login(mobile, PWD);
		assertEquals("芳芳", ZSBStoreApplication.USER.getNick_name());
		assertEquals("fangfang", ZSBStoreApplication.USER.getLogin_alias());
		assertEquals("每天跑步五公里，周末爬山看日出", ZSBStoreApplication.USER.getSignature());
		assertEquals("fang@mail.example", ZSBStoreApplication.USER.getEmail());
	}

	@Test
	public void avatarFromGalleryAndCameraIsUploaded() throws Exception {
		login(MOBILE, PWD);
		// The controller is kept so the main screen can be paused while the edit screen runs and
		// resumed afterwards, as on a real return.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.text_tabbar_mine).performClick();
		// The tab click adds the mine fragment, so the test waits until its tag resolves.
		waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("mineFragment") != null);
		View mine = main.get().getSupportFragmentManager().findFragmentByTag("mineFragment").getView();
		mine.findViewById(R.id.layout_login).performClick();
		Intent toEdit = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();

		// 相册：系统相册答 content://media/... 的图片
		MediaProvider.path = jpeg(new File(edit.getCacheDir(), "gallery.jpg")).getPath();
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		edit.findViewById(R.id.member_logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// The crop request gets a file uri for the resolved path instead of the content uri.
		assertEquals(Uri.fromFile(new File(MediaProvider.path)), crop.intent.getData());
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", square(Color.RED)));
		// The upload runs in the background, and USER's logo is set once it has finished.
		waitUntil(() -> ZSBStoreApplication.USER.getLogo() != null);
		Bitmap logo = ZSBStoreApplication.USER.getLogo();
		// The cropped image is also saved as avatar.jpg in the app's files directory.
		assertTrue(new File(edit.getFilesDir(), "avatar.jpg").length() > 0); // saveImg

		// 我的页面回到前台时显示新头像
		main.resume();
		ImageView head = (ImageView) mine.findViewById(R.id.item_store_img);
		// assertSame requires the mine tab to show that exact bitmap instance after resume, and
		// isUpdate must then read false.
		assertSame(logo, ((BitmapDrawable) head.getDrawable()).getBitmap());
		assertFalse(ZSBStoreApplication.USER.isUpdate());

		// 拍照：相机把照片写到 EXTRA_OUTPUT 再答 RESULT_OK
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.member_logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT must equal SCANNED, the uri that MediaProvider.call returns for any method.
		assertEquals(MediaProvider.SCANNED, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The photo is written under CODE_TEMP_FILE before the result arrives, as the camera would
		// write it.
		File photo = jpeg(new File(ZSBStoreApplication.CODE_TEMP_FILE, "avatar.jpg")); // 扫描过的那个文件
		// The result carries no data, so the app must locate the photo through its own output
		// path.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", square(Color.BLUE)));
		// A reference comparison waits until the camera upload has replaced the gallery avatar.
		waitUntil(() -> ZSBStoreApplication.USER.getLogo() != logo);

		// 服务器已换头像
		login(MOBILE, PWD);
		// After logging in again, the head icon path names an uploaded file for this member, so
		// the backend stored the new avatar.
		assertTrue(ZSBStoreApplication.USER.getHead_icon().contains("/images/upload/M0002_"));
	}

	@Test
	public void bindWechatQqWeibo() throws Exception {
		login(MOBILE, PWD);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		int[][] rows = {{R.id.mine_layout_weixin, R.id.bind_weixin}, {R.id.mine_layout_qq, R.id.bind_qq},
				{R.id.mine_layout_weibo, R.id.bind_weibo}};
		// Each pair is the clickable row and its status label; a click runs the binding, and the
		// label changes once it completes.
		for (int[] row : rows) {
			assertEquals("未绑定", text(edit, row[1]));
			edit.findViewById(row[0]).performClick();
			// Binding finishes asynchronously, so the label is polled.
			waitUntil(() -> "已绑定".equals(text(edit, row[1])));
		}
		// 服务器存下了各平台的 uid（@After 解绑，微信号仍归 M0003）
		login(MOBILE, PWD);
		// Re-reading USER after login shows that the backend stored each platform's id.
		assertEquals("WX_OPENID_0001", ZSBStoreApplication.USER.getWechat_uid());
		assertEquals("QQ_OPENID_0001", ZSBStoreApplication.USER.getQq_uid());
		assertEquals("1000000001", ZSBStoreApplication.USER.getMicroblog_uid());
	}

	@Test
	public void addEditDeleteAddress() throws Exception {
		login(MOBILE, PWD);
		MyAddressActivity my = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.pull_to_refresh);
		waitUntil(() -> list.getAdapter() != null);
		// before is the seed address count; each step below waits for a reload and checks the
		// count against it.
		int before = list.getAdapter().getCount();
		// The first seed address has a space before its street part, hence the split and index 1.
		assertEquals("深南大道3号", ((Address) list.getAdapter().getItem(0)).getContact_address().split(" ")[1]);

		// 添加：错的手机号被拒
		Activity add = open(my, R.id.add_address);
		// Picker indexes 4, 1 and 2 pick the province, city and district that, with the detail,
		// form the full address expected below.
		fill(add, "小芳", "1380000", 4, 1, 2, "科技园1号");
		add.findViewById(R.id.register).performClick();
		assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
		// A rejected form stays open for correction.
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.edit_phone)).setText("13600005002");
		// The new address is appended, so it sits at index before, one past the old rows.
		Address added = submit(my, add, R.id.register, before + 1).get(before);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("广东省深圳市南山区科技园1号", added.getContact_address());

		// 编辑：带上地址 id
		Activity change = openRow(my, list, before);
		// The edit intent carries the row's address id, and the saved record keeps it.
		assertEquals(added.getId(), started.getIntExtra("id", 0));
		// Indexes 0, 0 and 1 give the province, city and district of the expected address.
		fill(change, "小芳家", "13600005002", 0, 0, 1, "西单1号");
		Address edited = submit(my, change, R.id.register, before + 1).get(before);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(added.getId(), edited.getId());
		assertEquals("小芳家", edited.getContact_name());
		assertEquals("北京市西城区西单1号", edited.getContact_address());

		// 删除：确认对话框
		Activity delete = openRow(my, list, before);
		delete.findViewById(R.id.image_bar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		// button 0 means the dialog already sent the delete, so submit only waits for the screen
		// to finish and the list to reload to before rows.
		submit(my, delete, 0, before);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myQrCodeDecodesToMemberId() throws Exception {
		login(MOBILE, PWD);
		TwoCodeActivity code = Robolectric.buildActivity(TwoCodeActivity.class).setup().get();
		assertEquals("阿芳", text(code, R.id.two_code_name));
		// The shown bitmap's pixels feed an RGB luminance source that ZXing binarizes and decodes,
		// and the payload must be the member id.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.two_code_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("M0002", new QRCodeReader().decode(image).getText());
	}

	// ---------------------------------------------------------------- 工具

	/** 点一行，打开它启动的界面 */
	@SuppressWarnings("unchecked")
	private Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		started = shadowOf(from).getNextStartedActivity();
		// The class is loaded by the name in the started intent, so any target screen can be built
		// with its real extras.
		Class<Activity> c = (Class<Activity>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** 填入文字并保存，成功后把结果交回资料页 */
	private void save(Activity from, Activity screen, String value, int button) throws Exception {
		((EditText) screen.findViewById(R.id.login_account2)).setText(value);
		screen.findViewById(button).performClick();
		// isFinishing turns true when the screen finishes after the backend accepted the value.
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The caller receives the result against the intent that started the screen, so it
		// refreshes the fields checked next.
		shadowOf(from).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** 地址行的编辑按钮 */
	private Activity openRow(MyAddressActivity my, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The edit icon on the row starts AddAddressActivity with the row's data, which is built
		// from that intent.
		row.findViewById(R.id.image_address_edit).performClick();
		started = shadowOf(my).getNextStartedActivity();
		return Robolectric.buildActivity(AddAddressActivity.class, started).setup().get();
	}

	/** 填地址，在选择器里选省市区 */
	private static void fill(Activity add, String name, String phone, int p, int c, int a, String detail) {
		((EditText) add.findViewById(R.id.edit_name)).setText(name);
		((EditText) add.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) add.findViewById(R.id.edit_detail_address)).setText(detail);
		add.findViewById(R.id.edit_selete_address).performClick();
		// The dialog's view tree is flattened depth-first, so the first three ListViews found are
		// used as the province, city and district columns.
		List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
		List<ListView> lists = new ArrayList<>();
		for (View v : views)
			if (v instanceof ListView)
				lists.add((ListView) v);
		int[] picks = {p, c, a};
		for (int i = 0; i < 3; i++)
			lists.get(i).performItemClick(null, picks[i], picks[i]);
		// Every view whose text is the confirm label is clicked.
		for (View v : views)
			if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText()))
				v.performClick();
	}

	/** 提交（button 为 0 时已提交），等地址列表重新加载到 count 行 */
	private List<Address> submit(MyAddressActivity my, Activity screen, int button, int count) throws Exception {
		ListView list = (ListView) my.findViewById(R.id.pull_to_refresh);
		// The old adapter is kept so the wait below can tell when a reload has installed a new
		// one.
		Object old = list.getAdapter();
		if (button != 0)
			screen.findViewById(button).performClick();
		waitUntil(screen::isFinishing);
		// Forwards whatever result code the screen set, so the list screen reacts as it would to a
		// real return.
		shadowOf(my).receiveResult(started, shadowOf(screen).getResultCode(), null);
		waitUntil(() -> list.getAdapter() != old);
		List<Address> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((Address) list.getAdapter().getItem(i));
		assertEquals(count, rows.size());
		return rows;
	}

	private static List<View> views(View v, List<View> out) {
		// Depth-first, with each parent added before its children.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap square(int color) {
		// A 200 by 200 bitmap of one colour, used as the crop output and, compressed, as the
		// content of written JPEG files.
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		// try-with-resources closes the stream even if compression throws.
		try (FileOutputStream out = new FileOutputStream(f)) {
			square(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** 直接调后台替身（只用于还原数据） */
	private static void api(String path, String... kv) throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		// kv must alternate keys and values, and LinkedHashMap keeps them in argument order; an
		// odd length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		// The parameters go into the query string built by getUrl, even though the request method
		// is POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-service.example/serviceForApps/"
				+ path + HttpConnUtil.getUrl(p)).openConnection();
		c.setRequestMethod("POST");
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// The body is checked as plain text for result_code 1, not parsed as JSON.
			assertTrue(s.useDelimiter("\\A").next().contains("\"result_code\":1"));
		}
	}

	/** 系统媒体库：按 id 答图片文件路径（_data 列）；扫描文件（相机的 file:// 输出）答 content:// */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Returned from every call, and expected as the camera's output uri in the avatar test.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/8");
		/**
		 * Static so a test can set it before the provider is created; null leaves the _data column
		 * empty.
		 */
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection and selection are ignored: every query returns one row holding
			// the current path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void avatarFromGalleryWithoutFilePath() throws Exception {
		login(MOBILE, PWD);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// 新系统的相册：_data 列为空，裁剪原 content uri
		MediaProvider.path = null;
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		edit.findViewById(R.id.member_logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/9");
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(edit).getNextStartedActivityForResult().intent.getData());
	}
}
