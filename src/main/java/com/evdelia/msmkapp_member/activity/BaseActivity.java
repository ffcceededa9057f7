/*
 * Shared base for the app's activities. It hides the action bar, keeps at most one progress dialog
 * open at a time, and offers toasts, several dialogs built from custom layouts, date and number
 * helpers, preference clearing, app exit and an SMS code request. showPro and stopPro bracket
 * network calls, and progressDialog is the state that prevents duplicate dialogs. doSendSms stores
 * a returned phone_code in the static code field. exit() finishes every activity in
 * ZSBStoreApplication.mactivity, which activities such as BalanceListActivity add themselves to.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类
 */
public class  BaseActivity extends AppCompatActivity{
	/**
	 * Non-null only while a progress dialog is showing; showPro creates it and stopPro dismisses
	 * and clears it.
	 */
	private CustomProgressDialog progressDialog;
	public AlertDialog dialog;//普通对话框
	/**
	 * Static, so each activity's onCreate replaces it with a dialog bound to that activity.
	 */
	private static Dialog exit_dialog;//退出APP对话框
	/**
	 * 验证码
	 */
	public static String code = "";
	private DecimalFormat df;
	private SharedPreferences.Editor editor;
	/*ActionBar相关*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//进度条  在title上显示进度
		requestWindowFeature(Window.FEATURE_PROGRESS);// 进度条运行在标题栏上
		// Features are requested before super.onCreate and before any subclass calls
		// setContentView, since requestWindowFeature must come before content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 标题栏上显示不确定进度
		//隐藏系统自带的标题栏
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		// Created up front so that dialogShow can call isShowing without a null check.
		dialog = new AlertDialog.Builder(this).create();
		exit_dialog = new Dialog(this,R.style.MyDialogStyle);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示等待进度条。
	 * @param context  活动组件.
	 * @param cancelable  表示是否能取消对话框.
	 */
	public void showPro(Context context, boolean cancelable) {
		// Calling showPro again while a dialog is showing does nothing, so overlapping calls share
		// one dialog and a single stopPro closes it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,cancelable);
			progressDialog.show();
		}
	}

	public void stopPro() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next showPro create a new dialog.
			progressDialog = null;
		}
	}

	public void showToast(Context context, String msg) {
		// The toast is built on this activity; the context argument is not used.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:{		
			finish();
		}break;
		}
		// Every menu item is reported as handled, but only Home finishes the activity.
		return true;
	}
	
	/**
	 * @param datestr 时间的String形式
	 * @return 时间的毫秒数
	 */
	public long dateToLong(String datestr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date datetime = null;
		long res;
		try {	
			// Expects both date and time in this pattern; input that fails to parse returns 0
			// instead of throwing.
			datetime = sdf.parse(datestr);
			res = datetime.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			res = 0; 
		}
		return res;
	}
	
	protected void handleMessage(Message msg){}
	/**
	 * Holds the activity weakly so queued messages do not keep it in memory; once it is collected,
	 * messages are dropped, and otherwise they go to handleMessage, which does nothing unless a
	 * subclass overrides it.
	 */
	protected static class IncomingHandler extends Handler {
		private final WeakReference<BaseActivity> mActivity; 
		IncomingHandler(BaseActivity activity) { 
			mActivity = new WeakReference<BaseActivity>(activity); 
		}
		@Override
		public void handleMessage(Message msg){
			BaseActivity activity = mActivity.get();
			if(activity != null){
				activity.handleMessage(msg);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 设置导航条标题
	 * @param title 标题字符串
	 */
	public void setBarTitle(String title) {
		TextView bar_title = (TextView)findViewById(R.id.include_action_title);
		if(bar_title!=null){
			bar_title.setText(title);
		}
	}
	public void back(View view) {
		finish();
	}
	/**
	 * 返回两位数
	 * @param s
	 * @return
	 */
	public String getTwo(double s){
		// Always two decimals and at least one integer digit: 3 gives "3.00", 0.5 gives "0.50".
		df = new DecimalFormat("######0.00");
		String money = df.format(s);
		return money;
	}
	
	public boolean checkDate(Date beginDate,Date endDate){
		// The day count uses integer division and truncates, so 31 days 23 hours counts as 31 and
		// passes, while 32 days fails; Math.abs makes the argument order irrelevant.
		if(Math.abs((beginDate.getTime() - endDate.getTime()) / 86400000) > 31){
			return false;
		}
		return true;
	}

	/**
	 * 显示提示对话框
	 */
	public void dialogShow(int layoutId,String title,String msg,boolean is_cancel,View.OnClickListener onClickListener1,View.OnClickListener onClickListener2){
		// Does nothing if the dialog is already showing, so a second call cannot overwrite the
		// first one's text or listeners.
		if(!dialog.isShowing()){
			dialog.show();
			// Content is set after show() and views are looked up in the dialog's window, so
			// layoutId must contain dialog_title, dialog_msg, dialog_ok and dialog_cancel.
			dialog.getWindow().setContentView(layoutId);
			TextView title_tv = (TextView)dialog.getWindow().findViewById(R.id.dialog_title);
			TextView msg_tv = (TextView)dialog.getWindow().findViewById(R.id.dialog_msg);
			TextView ok = (TextView)dialog.getWindow().findViewById(R.id.dialog_ok);
			TextView cancel = (TextView)dialog.getWindow().findViewById(R.id.dialog_cancel);
			title_tv.setText(title);
			msg_tv.setText(msg);
			ok.setOnClickListener(onClickListener1);
			// Without cancel, the button is hidden; with cancel but no listener, it just dismisses
			// the dialog.
			if(!is_cancel){
				cancel.setVisibility(View.GONE);
			}else{
				if(onClickListener2 == null){
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}else{
					cancel.setOnClickListener(onClickListener2);
				}
			}


		}
	}
	/**
	 * 普通对话框
	 * @param common_dialog
	 * @param titles
	 * @param okListener
	 */
	public void showCommonDialog(final Dialog common_dialog, String titles, View.OnClickListener okListener) {

		// A dialog that is already showing is dismissed and shown again with new content and
		// listeners.
		if (common_dialog != null && common_dialog.isShowing()) {
			common_dialog.dismiss();

		}
		common_dialog.show();
		common_dialog.setContentView(R.layout.common_dialog);
		common_dialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView) common_dialog.findViewById(R.id.title);
		TextView sure = (TextView) common_dialog.findViewById(R.id.sure);
		TextView cancle = (TextView) common_dialog.findViewById(R.id.cancle);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				common_dialog.dismiss();
			}
		});
		title.setText(titles);
		sure.setOnClickListener(okListener);
	}

	/**
	 * 是否登录对话框
	 * @param common_dialog
	 * @param titles
	 * @param cancles
	 * @param sture
	 * @param okListener
	 */
	public void showNoLoginDialog(final Dialog common_dialog, String titles, String cancles, String sture, View.OnClickListener okListener) {

		if (common_dialog != null && common_dialog.isShowing()) {
			common_dialog.dismiss();

		}
		common_dialog.show();
		common_dialog.setContentView(R.layout.common_dialog);
		common_dialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView) common_dialog.findViewById(R.id.title);
		TextView sure = (TextView) common_dialog.findViewById(R.id.sure);
		TextView cancle = (TextView) common_dialog.findViewById(R.id.cancle);
		// Unlike showCommonDialog, the caller supplies both button labels.
		sure.setText(sture);
		cancle.setText(cancles);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				common_dialog.dismiss();
			}
		});
		title.setText(titles);
		sure.setOnClickListener(okListener);
	}
	
	public void  showCommonSuccessDialog(final Dialog common_dialog,String titles,String strsure,View.OnClickListener okListener){
		
		if (common_dialog != null && common_dialog.isShowing()) {
			common_dialog.dismiss();

		}
		common_dialog.show();
		// Single-button layout, so only title and sure are wired.
		common_dialog.setContentView(R.layout.common_success_dialog);
		common_dialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView) common_dialog.findViewById(R.id.title);
		TextView sure = (TextView) common_dialog.findViewById(R.id.sure);
		title.setText(titles);
		sure.setText(strsure);
		sure.setOnClickListener(okListener);
		
	}
	/**
	 * 清除SharedPreferences中的用户数据
	 */
	public void clearSharedPreferences(){
		/*清除SharedPreferences保存的数据*/
		//先获取本地列表记录城市信息
		final String city = ZSBStoreApplication.CITY;
		editor = ((ZSBStoreApplication)this.getApplication()).getSharedPreferences().edit();
		//将本地列表中记录的数据全部清除
		editor.clear();
		editor.putString("city",city);
		// commit() writes synchronously before returning.
		editor.commit();
	}
	
	/**
	 * 退出APP。
	 */
	public void exit() {
		try {
			/*销毁所有Activity*/
			try {
				// An exception thrown while finishing any activity stops the loop, so the
				// remaining activities are skipped and the error is only printed.
				if(!ZSBStoreApplication.mactivity.isEmpty()){
					for(final Activity activity : ZSBStoreApplication.mactivity){
						if(activity!=null)
						activity.finish();
					}
				}	
			} catch (Exception e){
				e.printStackTrace();
			}
			
		} finally {
		}
	}

	/**
	 * 发送短信到指定电话
	 * @param phone 电话号码
	 * @param type 类型
	 */
	public void doSendSms(String phone,String type){
		Map<String, String> parmaters = new HashMap<>();
		parmaters.put("mobile",phone);
		parmaters.put("type",type);
		String url = "http://www.app-host.example/serviceForApps/member/memberUtil/memberSendSm" + HttpConnUtil.getUrl(parmaters);
		// Drops the last character of the built URL before sending.
		url = url.substring(0,url.length()-1);
		JsonObjectRequest messageRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response == null){
							showToast(BaseActivity.this,getResources().getString(R.string.network_error_null));
						} else{
							try {
								int status = response.getInt("result_code");
								// Status 1 stores phone_code in the static code field, 0 shows a
								// failure toast, and any other value shows nothing.
								if (status == 1){
									showToast(BaseActivity.this,"发送成功");
									code = response.getString("phone_code");
								} else if (status == 0) {
									showToast(BaseActivity.this,"发送失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
		});
		messageRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(messageRequest);
	}

}
