package com.evdelia.msmkapp_member.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码
 *
 * @remark 二维码内容是会员的member_id。
 */
public class TwoCodeActivity extends BaseActivity {

	private TextView textview_title, two_code_name;
	private ImageView two_code_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_code);
		initview();
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("我的二维码");
		two_code_name = (TextView) findViewById(R.id.two_code_name);
		two_code_image = (ImageView) findViewById(R.id.two_code_image);

		String name = ZSBStoreApplication.USER.getNick_name();
		if (name == null || "".equals(name)) {
			two_code_name.setText("昵称未设置");
		} else {
			two_code_name.setText(name);
		}
		int size = (int) (240 * getResources().getDisplayMetrics().density);
		two_code_image.setImageBitmap(createCode(ZSBStoreApplication.USER.getMember_id(), size));
	}

	//生成二维码图片
	private Bitmap createCode(String content, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
}
