/*
 * Shows the member's available balance and a menu of wallet entries. onCreate binds six rows to
 * one click handler, registers the activity in ZSBStoreApplication.mactivity and calls doBalance.
 * doBalance posts the member id and token and writes the returned avail_balance into
 * balance_money. Two rows open BalanceListActivity and PacketListActivity, and the other four show
 * the same feature-not-yet-available dialog through showDialog. The activity is removed from the
 * shared list in onDestroy.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements OnClickListener  {

	private LinearLayout wallet_txyhk2,wallet_yeszjl2,wallet_qdhb2;
	private LinearLayout wallet_fchb2,wallet_cz2,wallet_czjl2;
 	/**
 	 * One Dialog is created in initview and reused by every showDialog call.
 	 */
 	private Dialog dialogs;
 	private TextView textview_title;
 	private TextView balance_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initview();
		ZSBStoreApplication.mactivity.add(this);
		doBalance();
	}
	
	private void initview(){
		dialogs=new Dialog(this, R.style.MyDialogStyle);
		textview_title = (TextView) findViewById(R.id.include_action_title);
		balance_money = (TextView) findViewById(R.id.balance_money);
		textview_title.setText("我的钱包");
		
		wallet_txyhk2=(LinearLayout) findViewById(R.id.wallet_txyhk2);
		wallet_yeszjl2=(LinearLayout) findViewById(R.id.wallet_yeszjl2);
		wallet_qdhb2=(LinearLayout) findViewById(R.id.wallet_qdhb2);
		wallet_fchb2=(LinearLayout) findViewById(R.id.wallet_fchb2);
		wallet_cz2=(LinearLayout) findViewById(R.id.wallet_cz2);
		wallet_czjl2=(LinearLayout) findViewById(R.id.wallet_czjl2);
		
		wallet_txyhk2.setOnClickListener(this);
		wallet_yeszjl2.setOnClickListener(this);
		wallet_qdhb2.setOnClickListener(this);
		wallet_fchb2.setOnClickListener(this);
		wallet_cz2.setOnClickListener(this);
		wallet_czjl2.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_txyhk2:
			//提现银行卡
			showDialog();
			break;
		case R.id.wallet_yeszjl2:
			//余额收支记录
			Intent intent_balance = new Intent(MyWalletActivity.this,BalanceListActivity.class);
			startActivity(intent_balance);
			break;
		case R.id.wallet_qdhb2:
			//签到红包
			Intent intent_packet = new Intent(MyWalletActivity.this,PacketListActivity.class);
			startActivity(intent_packet);
			break;
		case R.id.wallet_fchb2:
			//发出红包
			showDialog();
			break;
		case R.id.wallet_cz2:
			//充值
			showDialog();
			break;
		case R.id.wallet_czjl2:
			//充值记录
			showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹窗
	 */
	 public void showDialog(){
    	// Passes the not-yet-available message, the 确定 label and a listener that only dismisses
    	// the shared dialog.
    	showCommonSuccessDialog(dialogs, "暂未开放此功能", "确定",  new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		}); 	   	
     }
	
	public void doBalance(){
		showPro(MyWalletActivity.this, false);
		final Map<String,String> parmaters=new HashMap<String, String>();
		parmaters.put("member_id",ZSBStoreApplication.USER.getMember_id() );
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		// The member id and token go into the URL query here and are also returned from getParams
		// below.
		final String balance_url = "http://www.app-host.example/serviceForApps/merchant/merchantBalance/merchantQueryBalance" + HttpConnUtil.getUrl(parmaters);
		JsonObjectRequest balancemoneyRequest=new JsonObjectRequest(Method.POST,balance_url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				stopPro();
				try {
					// A null reply is reported with the same network error text as a failed parse.
					if(response==null){
						showToast(MyWalletActivity.this, getResources().getString(R.string.network_error_null));
					} else {
						int status = response.getInt("result_code");
						final String result_info = response.getString("result_info");
						// Only result_code 1 updates the balance text; any other code leaves the
						// previous text and shows result_info.
						if(status==1){
							double avail_balance=response.getDouble("avail_balance");
							balance_money.setText("￥ " + getTwo(avail_balance));
						} else {
							showToast(MyWalletActivity.this, result_info);
						}
					}
				} catch (Exception e) {
					// Any exception, including a missing result_info or avail_balance key, ends in
					// the network error toast.
					showToast(MyWalletActivity.this, getResources().getString(R.string.network_error_null));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				// Transport errors show a fixed message here, while the address and collect
				// screens use network_error_null.
				showToast(MyWalletActivity.this,"请求错误");
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				return parmaters;
			}
		};
		// The retry policy comes from HttpConnUtil with the value 15000, the same value the other
		// screens' requests pass.
		balancemoneyRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(balancemoneyRequest);
	}

}
