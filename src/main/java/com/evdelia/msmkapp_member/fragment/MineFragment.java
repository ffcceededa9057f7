/*
 * Builds the member profile screen: it fills the nickname, signature and avatar from the shared
 * static ZSBStoreApplication.USER and sends taps on each row to an activity. A null USER means
 * logged out, and most rows then open LoginActivity instead of their own screen. The header login
 * and the settings row start with request code 10001, so onActivityResult can redraw the header
 * when they return. onResume redraws only the avatar, and only when USER's update flag is set; it
 * clears the flag afterwards.
 */
package com.evdelia.msmkapp_member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.activity.EditProfileActivity;
import com.evdelia.msmkapp_member.activity.JoinActiveListActivity;
import com.evdelia.msmkapp_member.activity.LoginActivity;
import com.evdelia.msmkapp_member.activity.MessageListActivity;
import com.evdelia.msmkapp_member.activity.MyCollectActivity;
import com.evdelia.msmkapp_member.activity.MyWalletActivity;
import com.evdelia.msmkapp_member.activity.OrderActivity;
import com.evdelia.msmkapp_member.activity.PersonMadeRecordActivity;
import com.evdelia.msmkapp_member.activity.SettingActivity;
import com.evdelia.msmkapp_member.activity.TwoCodeActivity;
import com.evdelia.msmkapp_member.activity.WebActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.view.CircularImage;

public class MineFragment extends Fragment implements View.OnClickListener{

    private TextView include_action_title;
    private RelativeLayout Mine_Layout_myorder;  //我的订单

    public MineFragment() {
    }
    /**
     * Header row: when logged out, a tap starts login for a result, otherwise it opens the profile
     * editor.
     */
    private RelativeLayout layout_login;

    /**
     * Avatar view. USER's bitmap logo wins over the head_icon address, which Glide loads only when
     * the logo is null.
     */
    private CircularImage item_store_img;

    private RelativeLayout Mine_Layout_join_active;
    private RelativeLayout Mine_Layout_bzcenter;
    private RelativeLayout mine_layout_personal;
    private TextView member_name;
    private TextView personal_name;
    private TextView my_wallet;
    private TextView my_message;
    private TextView my_collect;
    private TextView my_two_code;
    private TextView setting;
    /**
     * Every clickable view registers this fragment as its listener, so onClick tells taps apart by
     * view id. The name and signature are written only when USER exists; otherwise the layout's
     * own text stays.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        include_action_title = (TextView) view.findViewById(R.id.include_action_title);
        member_name = (TextView) view.findViewById(R.id.member_name);
        personal_name = (TextView) view.findViewById(R.id.personal_name);
        include_action_title.setText("我的");

        layout_login = (RelativeLayout)view.findViewById(R.id.layout_login);
        layout_login.setOnClickListener(this);
        setting = (TextView)view.findViewById(R.id.setting);
        setting.setOnClickListener(this);

        Mine_Layout_myorder = (RelativeLayout)view.findViewById(R.id.Mine_Layout_myorder);
        Mine_Layout_myorder.setOnClickListener(this);
        Mine_Layout_join_active = (RelativeLayout)view.findViewById(R.id.Mine_Layout_join_active);
        Mine_Layout_join_active.setOnClickListener(this);
        Mine_Layout_bzcenter = (RelativeLayout)view.findViewById(R.id.Mine_Layout_bzcenter);
        Mine_Layout_bzcenter.setOnClickListener(this);
        mine_layout_personal = (RelativeLayout)view.findViewById(R.id.mine_layout_personal);
        mine_layout_personal.setOnClickListener(this);
        // 初始用户信息
        if(ZSBStoreApplication.USER != null){
            // Null and empty both count as unset and show the placeholder. "".equals(null) is
            // false, so the null case reaches the second test without a NullPointerException.
            if("".equals(ZSBStoreApplication.USER.getNick_name())||ZSBStoreApplication.USER.getNick_name() == null){
                member_name.setText("昵称未设置");
            }else{
                member_name.setText(ZSBStoreApplication.USER.getNick_name());
            }
            if("".equals(ZSBStoreApplication.USER.getSignature())||ZSBStoreApplication.USER.getSignature()==null){
                personal_name.setText("个性签名未设置");
            }else{
                personal_name.setText(ZSBStoreApplication.USER.getSignature());
            }

        }

        my_wallet = (TextView)view.findViewById(R.id.my_wallet);
        my_message = (TextView)view.findViewById(R.id.my_message);
        my_collect = (TextView)view.findViewById(R.id.my_collect);
        my_two_code = (TextView)view.findViewById(R.id.my_two_code);
        my_wallet.setOnClickListener(this);
        my_message.setOnClickListener(this);
        my_collect.setOnClickListener(this);
        my_two_code.setOnClickListener(this);

        item_store_img = (CircularImage)view.findViewById(R.id.item_store_img);
        // Avatar priority, for example: logo null and head_icon non-empty loads the address with
        // Glide. If both are missing, the image view keeps whatever the layout gave it.
        if(ZSBStoreApplication.USER != null)

        {
            if (ZSBStoreApplication.USER.getLogo() != null) {
                item_store_img.setImageBitmap(ZSBStoreApplication.USER.getLogo());
            } else {
                if (ZSBStoreApplication.USER.getHead_icon() != null &&
                        !"".equals(ZSBStoreApplication.USER.getHead_icon())) {
                    // Glide loads asynchronously and binds to this fragment's context.
                    Glide.with(this.getContext()).load(ZSBStoreApplication.USER.getHead_icon()).into(item_store_img);
                }
            }
        }

        return view;
    }


    /**
     * Only the avatar is refreshed here; name and signature are redrawn in onActivityResult. The
     * flag is reset right after use, so later resumes do not reapply the same bitmap.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(ZSBStoreApplication.USER != null){
            if(ZSBStoreApplication.USER.isUpdate()){
                // Takes the logo bitmap as it is, without the head_icon fallback used in
                // onCreateView.
                item_store_img.setImageBitmap(ZSBStoreApplication.USER.getLogo());
                ZSBStoreApplication.USER.setUpdate(false);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 封装showToast方法
     *
     * @param msg
     *            String 需要显示的提示内容
     */
    public void showToast(String msg) {
        // Shows the toast only while the fragment is attached to an activity that is not
        // finishing. A detached fragment gets null from getActivity.
        if (getActivity() != null
                && !(getActivity().isFinishing())) {
            Toast.makeText(getActivity(), msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only request code 10001 is handled, and it covers both login and settings. Result 10000
     * redraws name, signature and avatar under the same rules as onCreateView. Result 10002 puts
     * up the logged-out prompts. Any other pair changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001 && resultCode == 10000){
            if(ZSBStoreApplication.USER != null){
                if("".equals(ZSBStoreApplication.USER.getNick_name())||ZSBStoreApplication.USER.getNick_name() == null){
                    member_name.setText("昵称未设置");
                }else{
                    member_name.setText(ZSBStoreApplication.USER.getNick_name());
                }
                if("".equals(ZSBStoreApplication.USER.getSignature())||ZSBStoreApplication.USER.getSignature()==null){
                    personal_name.setText("个性签名未设置");
                }else{
                    personal_name.setText(ZSBStoreApplication.USER.getSignature());
                }

            }
            if(ZSBStoreApplication.USER.getLogo() != null){
                item_store_img.setImageBitmap(ZSBStoreApplication.USER.getLogo());
            }else{
                if(ZSBStoreApplication.USER.getHead_icon()!=null &&
                        !"".equals(ZSBStoreApplication.USER.getHead_icon())){
                    Glide.with(this.getContext()).load(ZSBStoreApplication.USER.getHead_icon()).into(item_store_img);
                }

            }
        }else if(requestCode == 10001 && resultCode == 10002){
            // Only the text returns to the logged-out prompts; the avatar keeps its last image.
            member_name.setText("立即登录");
            personal_name.setText("登录可享受更多特权");
        }


    }


    /**
     * intent is rebuilt in each branch. Rows that need a user share one pattern: with USER null
     * they open LoginActivity, otherwise their own screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.mine_layout_personal:
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    // Plain startActivity, so a login begun from this row never reaches
                    // onActivityResult; only the header row's login redraws the header.
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), PersonMadeRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_login:
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    // Started for a result so the header can be redrawn when login returns to
                    // onActivityResult.
                    startActivityForResult(intent,10001);
                }else{
                    intent = new Intent(getContext(), EditProfileActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.my_wallet:    //我的钱包
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), MyWalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_message:   //我的消息
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), MessageListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_collect:   //我的收藏
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), MyCollectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_two_code:  //我的二维码
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), TwoCodeActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.Mine_Layout_join_active:  //参加的活动
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), JoinActiveListActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.Mine_Layout_myorder:  //订单
                if(ZSBStoreApplication.USER == null){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getContext(), OrderActivity.class);
                    startActivity(intent);
                }

                break;
            // Help and settings do not check USER.
            case R.id.Mine_Layout_bzcenter:  //帮助
                intent = new Intent(getContext(), WebActivity.class);
                // The page address and title travel as extras keyed "url" and "title".
                intent.putExtra("url","http://www.helpdesk.example/help/index.html");
                intent.putExtra("title","帮助中心");
                startActivity(intent);
                break;

            case R.id.setting:   //设置
                intent = new Intent(getContext(), SettingActivity.class);
                // Shares request code 10001 with login, so results from settings go through the
                // same branches in onActivityResult.
                startActivityForResult(intent,10001);
                break;
            default:
                break;
        }

    }


}
