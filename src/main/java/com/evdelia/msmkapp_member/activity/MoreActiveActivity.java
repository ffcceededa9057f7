/*
 * Lists the marketing activities passed in by the caller and opens one in WebActivity when tapped.
 * The list comes from the "list" intent extra and is shown as received; nothing is fetched here.
 * Tapping needs a logged-in user, whose member id and token go into the activity's participation
 * URL.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.StoreDetailActiveAdapter;
import com.evdelia.msmkapp_member.entity.StoreDetail;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActiveActivity extends BaseActivity{
    private TextView textview_title;
    private ListView mlistview;
    /**
     * Activities received through the intent; the adapter and the click handler read the same
     * list.
     */
    private List<StoreDetail.Marketing_statements> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_active);
        initview();
        ZSBStoreApplication.mactivity.add(this);
    }

    private void initview() {
        textview_title= (TextView) findViewById(R.id.include_action_title);
        textview_title.setText("更多活动");

        // The caller must put a serializable list under "list"; the cast is unchecked.
        list= (List<StoreDetail.Marketing_statements>) getIntent().getSerializableExtra("list");

        mlistview= (ListView) findViewById(R.id.mlistview);
        mlistview.setAdapter(new StoreDetailActiveAdapter(this,list));
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a logged-in user only a toast is shown and no page opens.
                if(ZSBStoreApplication.USER==null){
                    showToast(MoreActiveActivity.this,"请登录后操作");
                }else {
                    Intent intent = new Intent(MoreActiveActivity.this, WebActivity.class);
                    // A plain ListView has no header row, so position indexes the list directly.
                    StoreDetail.Marketing_statements item = list.get(position);
                    Map<String, String> params = new HashMap<>();
                    params.put("marketing_id", item.getMarketing_id());
                    params.put("memberId", ZSBStoreApplication.USER.getMember_id());
                    params.put("token", ZSBStoreApplication.USER.getToken());
                    params.put("transfer", "Android");
                    // Query parameters built by HttpConnUtil.getUrl are appended to the item's
                    // participation URL.
                    String url = item.getUrl_participate() + HttpConnUtil.getUrl(params);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "活动详情");
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate from the application's activity list.
        ZSBStoreApplication.mactivity.remove(this);
    }


}
