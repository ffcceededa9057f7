/*
 * Lets the user add (type 1) or edit (type 2) a delivery address, chosen by the "type" intent
 * extra; editing also receives the record's id, name, phone and address. A three-level province,
 * city and district picker is built once from the bundled province_data.json and fills the region
 * field. The save button validates the form and posts it through doUpdateAddress, while the right
 * bar icon, hidden when adding, asks for confirmation and calls doDeleteAddress. Both requests
 * carry the logged-in user's member id and token and go through the application's shared Volley
 * queue. On result_code 1 the screen returns RESULT_OK and finishes.
 */
package com.evdelia.msmkapp_member.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.utils.CheckTextUtil;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.JsonFileReader;
import com.evdelia.msmkapp_member.utils.ProvinceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址界面
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener{
    private ImageView image_bar_left,image_bar_right;
    private TextView textview_title;
    private EditText edit_name,edit_phone,edit_detail_address;
    private EditText edit_selete_address;
    private Button register;
    private Dialog delete_dialog;
    /**
     * type is 1 for adding and 2 for editing, or 0 when the extra is absent; id is the address
     * record that is edited or deleted.
     */
    private int type, id;
    /**
     * Values from the intent, used only to pre-fill the form in edit mode.
     */
    private String name,phone,address;

    private OptionsPickerView pvOptions;
    /**
     * Parallel lists: index i of each belongs to the i-th province, so cityList.get(i).get(j) is a
     * city of that province and districtList.get(i).get(j) holds that city's districts, which lets
     * the picker's three indices address them directly.
     */
    private ArrayList<ProvinceBean> provinceBeanList;
    private ArrayList<List<String>> cityList = new ArrayList<>();
    private ArrayList<List<List<String>>> districtList;
    /**
     * Scratch lists, reassigned for each province and city in parseJson so that every entry owns a
     * separate list.
     */
    private ArrayList<String> cities;
    private ArrayList<List<String>> districts;
    private ArrayList<String> district;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ZSBStoreApplication.mactivity.add(this);
        type = getIntent().getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        address = getIntent().getStringExtra("address");
        id = getIntent().getIntExtra("id", 0);
        // Created once and reused each time the delete confirmation is shown.
        delete_dialog = new Dialog(this, R.style.MyDialogStyle);
        initview();
        initSanji();
    }
    /**
     * parseJson must fill the three lists before setPicker receives them.
     */
    private void initSanji() {
        provinceBeanList = new ArrayList<>();
        districtList = new ArrayList<>();
        pvOptions = new OptionsPickerView<ProvinceBean>(this);
        String province_data_json = JsonFileReader.getJson(this, "province_data.json");
        parseJson(province_data_json);
        pvOptions.setPicker(provinceBeanList, cityList, districtList, true);
        // No level wraps around, and the picker opens on the first province, its first city and
        // that city's first district.
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(0, 0, 0);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String address = null;
                // 直辖市和特别行政区不显示市一级
                if ("北京市".equals(provinceBeanList.get(options1).getPickerViewText())
                        ||"上海市".equals(provinceBeanList.get(options1).getPickerViewText())
                        ||"天津市".equals(provinceBeanList.get(options1).getPickerViewText())
                        ||"重庆市".equals(provinceBeanList.get(options1).getPickerViewText())
                        ||"澳门".equals(provinceBeanList.get(options1).getPickerViewText())
                        ||"香港".equals(provinceBeanList.get(options1).getPickerViewText())){
                    // These regions leave the city level out of the text: "上海市" with district d
                    // gives "上海市 d", while other provinces give "province city district".
                    address = provinceBeanList.get(options1).getPickerViewText()
                            + " " +districtList.get(options1).get(option2).get(options3);
                }else {
                    address = provinceBeanList.get(options1).getPickerViewText()
                            + " " +cityList.get(options1).get(option2)
                            + " " +districtList.get(options1).get(option2).get(options3);
                }

                // The parts are separated by spaces here; onClick strips them before saving.
                edit_selete_address.setText(address);
            }
        });
    }
    /**
     * Reads an array of provinces, each with a "name" and a "city" array whose entries have a
     * "name" and an "area" array of district strings. It appends to provinceBeanList, cityList and
     * districtList in the same order. A JSONException is only logged, which keeps whatever was
     * appended before it.
     */
    public void parseJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceJsonObject = jsonArray.optJSONObject(i);
                String province_name = provinceJsonObject.getString("name");
                ProvinceBean provinceBean = new ProvinceBean(province_name);
                provinceBeanList.add(provinceBean);
                JSONArray cityJsonArray = provinceJsonObject.optJSONArray("city");
                cities = new ArrayList<String>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityJsonArray.length(); j++) {
                    JSONObject cityJsonObject = cityJsonArray.optJSONObject(j);
                    String city_name = cityJsonObject.optString("name");
                    cities.add(city_name);
                    district = new ArrayList<String>();
                    JSONArray districtJsonArray = cityJsonObject.optJSONArray("area");
                    for (int k = 0; k < districtJsonArray.length(); k++) {
                        String districtStr = districtJsonArray.getString(k);
                        district.add(districtStr);
                    }
                    districts.add(district);
                }
                // Added once per province, after all its cities, so districtList and cityList stay
                // aligned with provinceBeanList.
                districtList.add(districts);
                cityList.add(cities);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initview() {
        image_bar_left = (ImageView) findViewById(R.id.image_bar_left);
        image_bar_left.setVisibility(View.VISIBLE);
        image_bar_right = (ImageView) findViewById(R.id.image_bar_right);
        image_bar_right.setOnClickListener(this);
        edit_name =(EditText) findViewById(R.id.edit_name);
        edit_phone =(EditText) findViewById(R.id.edit_phone);
        edit_selete_address = (EditText) findViewById(R.id.edit_selete_address);
        edit_detail_address = (EditText) findViewById(R.id.edit_detail_address);
        edit_selete_address.setOnClickListener(this);
        register =(Button) findViewById(R.id.register);
        register.setOnClickListener(this);
        textview_title = (TextView) findViewById(R.id.include_action_title);
        // Edit mode puts the whole stored address into the detail field and leaves the region
        // field empty, so a region must be picked again before the save passes validation.
        if (type == 1){
            textview_title.setText("添加地址");
            image_bar_right.setVisibility(View.GONE);
        }else if (type ==2) {
            image_bar_right.setImageResource(R.drawable.address_action_delete);
            textview_title.setText("编辑地址");
            edit_name.setText(name);
            edit_phone.setText(phone);
            edit_detail_address.setText(address);
        }
    }

    /*
     * 从application中移除activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSBStoreApplication.mactivity.remove(this);
    };
    @Override
    public void onClick(View v) {
        // These locals shadow the fields of the same names, which hold the intent values.
        String name, phone, address;
        switch (v.getId()) {
            //城市选择
            case R.id.edit_selete_address:
                pvOptions.show();
                break;
            case R.id.register:
                name = edit_name.getText().toString();
                phone = edit_phone.getText().toString();
                // Spaces from the picker text are removed, so "广东省 广州市 天河区" becomes "广东省广州市天河区".
                address = edit_selete_address.getText().toString().replace(" ","");
                String detail_address = edit_detail_address.getText().toString();
                // Checks run in the order name, phone, region, detail, and only the first failure
                // is reported. The phone must be non-empty and pass CheckTextUtil.checkPhone;
                // otherwise one toast covers both cases.
                if ("".equals(name)){
                    showToast(this, "请输入名字");
                }else if (!"".equals(phone)&&CheckTextUtil.checkPhone(phone)){
                    if ("".equals(address)){
                        showToast(this, "请选择地区");
                    }else if ("".equals(detail_address)){
                        showToast(this, "请输入详细地址");
                    }else {
                        // Region and detail are joined with no separator, so region "AB" and
                        // detail "C" are sent as contact_address "ABC".
                        address = address+detail_address;
                        doUpdateAddress(name, phone, address);
                    }
                }else {
                    showToast(this, "手机号输入有误");
                }
                break;
            case R.id.image_bar_right:
                // Deletion starts only from the dialog's confirm action, which dismisses the
                // dialog first.
                showCommonDialog(delete_dialog, "是否删除地址",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog.dismiss();
                        doDeleteAddress();
                    }
                });
                break;

            default:
                break;
        }
    }
    /**
     * 新增和修改地址请求
     * @param name
     * @param phone
     * @param address
     */
    public void doUpdateAddress(String name,String phone,String address){
        // Needs a logged-in user in ZSBStoreApplication.USER, whose member_id and token identify
        // the caller.
        showPro(AddAddressActivity.this, false);
        Map<String,String> parmaters = new HashMap<String,String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        // The id is sent only when editing, so an add request carries none.
        if (type ==2){
            parmaters.put("id", id+"");
        }
        parmaters.put("contact_name", name);
        parmaters.put("contact_mobile", phone);
        parmaters.put("contact_address", address);
        // HttpConnUtil.getUrl encodes the parameters onto the URL.
        String url = "http://www.shop.example/serviceForApps/member/memberBaseInfo/modifyMemberAddress"+HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest jsonobject = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobject) {
                        // The progress indicator is stopped before parsing, so it also closes when
                        // parsing fails.
                        stopPro();
                        try {
                            if (jsonobject == null) {
                                showToast(AddAddressActivity.this, getResources().getString(R.string.network_error_null));
                            } else {
                                int resule_code = jsonobject.getInt("result_code");
                                String msg = jsonobject.getString("result_info");
                                showToast(AddAddressActivity.this, msg);
                                // Only result_code 1 closes the screen with RESULT_OK so the
                                // caller can react. Any other code shows the server's result_info
                                // and leaves the form open for correction.
                                if (resule_code ==1) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        } catch (Exception ex) {
                            // A missing result_code or result_info ends up here and is reported
                            // the same way as a null response.
                            showToast(AddAddressActivity.this, getResources().getString(R.string.network_error_null));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also stop the progress indicator, so it cannot stay on
                // screen.
                showToast(AddAddressActivity.this, "请求错误");
                stopPro();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 在这里设置需要post的参数
                return parmaters;
            }
        };
        jsonobject.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        // Volley delivers the callbacks on the main thread, where the toasts, setResult and finish
        // are called.
        ZSBStoreApplication.REQUEST_QUEUE.add(jsonobject);
    }
    /**
     * Deletes the address identified by id. Progress, toasts and result handling are the same as
     * in doUpdateAddress; only the endpoint and the parameters differ.
     */
    public void doDeleteAddress(){
        showPro(AddAddressActivity.this, false);
        Map<String,String> parmaters = new HashMap<String,String>();
        parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
        parmaters.put("token", ZSBStoreApplication.USER.getToken());
        // Here the id is sent under the key "Id", while the update request uses "id".
        parmaters.put("Id", id+"");
        String url = "http://www.shop.example/serviceForApps/member/memberBaseInfo/deleteMemberAddress"+HttpConnUtil.getUrl(parmaters);
        JsonObjectRequest jsonobject = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobject) {
                        stopPro();
                        try {
                            if (jsonobject == null) {
                                showToast(AddAddressActivity.this, getResources().getString(R.string.network_error_null));
                            } else {
                                int resule_code = jsonobject.getInt("result_code");
                                String msg = jsonobject.getString("result_info");
                                showToast(AddAddressActivity.this, msg);
                                // A deletion returns RESULT_OK just like a save, so the caller
                                // cannot tell the two apart by result code.
                                if (resule_code ==1) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        } catch (Exception ex) {
                            showToast(AddAddressActivity.this, getResources().getString(R.string.network_error_null));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(AddAddressActivity.this, "请求错误");
                stopPro();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // 在这里设置需要post的参数
                return parmaters;
            }
        };
        jsonobject.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(jsonobject);
    }
}
