/*
 * Shows a list of Store rows for the order tab, with pull-to-refresh at both ends and two date
 * fields. Pulling down clears the loaded rows and pulling up keeps them, and both then call
 * sendLoadBusiness. loadMyOrder takes one page of results: it appends the rows, creates or updates
 * the adapter and chooses which pull directions stay on. mlist and adapter are shared across these
 * methods and stay null until a page or an offline reset sets them. Picking both a start date and
 * an end date empties the list.
 */
package com.evdelia.msmkapp_member.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.StoreAdapter;
import com.evdelia.msmkapp_member.entity.Store;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class OrderFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener{
    private ImageView include_action_back;
    private TextView include_action_title;
    private View header;
    /**
     * Page counter starting at 1. loadMyOrder compares it with page_total to decide whether
     * pull-up stays on.
     */
    private int indexPage = 1;
    private int rows = 10;
    /**
     * Every row loaded so far. It stays null until the first non-empty page and is set back to
     * null when offline.
     */
    private List<Store> mlist;
    private StoreAdapter adapter;

    private PullToRefreshListView pull_to_refresh;
    private ListView mlistview;
    private TextView start_time;    //开始的时间
    private TextView end_time;      //结束时间
    private boolean startOrEnd;     //false：开始：true:结束时间
    private Dialog dialog;          //日期控件
    private DatePicker picker;
    /**
     * Each flag becomes true once its date has been picked; together they trigger clearing the
     * list.
     */
    private boolean start,end;
    private String startTime,endTime;

    public OrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        include_action_back = (ImageView) view.findViewById(R.id.include_action_back);
        include_action_back.setVisibility(View.GONE);
        include_action_title = (TextView) view.findViewById(R.id.include_action_title);
        include_action_title.setText("订单");


        pull_to_refresh = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh);
        mlistview = pull_to_refresh.getRefreshableView();
        // BOTH turns on pulling from either end; each direction calls its own method on this
        // listener.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setOnRefreshListener(this);
        init();
        // Gives the view an empty adapter that is not stored in the adapter field. That field
        // stays null, so loadMyOrder or sendLoadBusiness builds the first tracked adapter.
        mlistview.setAdapter( new StoreAdapter(getContext(),null));
        start_time = (TextView)view.findViewById(R.id.start_time);
        start_time.setOnClickListener(this);
        end_time = (TextView)view.findViewById(R.id.end_time);
        end_time.setOnClickListener(this);
        return view;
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
        if (getActivity() != null
                && !(getActivity().isFinishing())) {
            Toast.makeText(getActivity(), msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clears before reloading so the next loadMyOrder addAll starts from an empty list; the
        // notify makes the view show the empty state at once.
        if(mlist != null && !mlist.isEmpty()){
            mlist.clear();
            adapter.notifyDataSetChanged();
        }

        // false marks a fresh load and true a load of more rows. sendLoadBusiness ignores the
        // flag.
        sendLoadBusiness(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        sendLoadBusiness(true);
    }

    @Override
    public void onClick(View v) {
        // startOrEnd has to be set before initDate, because the picker's callback reads it later
        // to decide which field gets the date.
        switch (v.getId()) {
            case R.id.start_time:
                startOrEnd = false;
                initDate();
                break;
            case R.id.end_time:
                startOrEnd = true;
                initDate();
                break;

            default:
                break;
        }

    }
    /**
     * 初始化下拉列表标签
     */
    private void init() {
        // 显示最后更新的时间
        String label = DateUtils.formatDateTime(getContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // (true, false) targets the pull-down header's labels; (false, true) targets the pull-up
        // footer's labels.
        ILoadingLayout startLabels = pull_to_refresh.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 释放时显示的提示
        startLabels.setLastUpdatedLabel("上次更新:" + label);

        ILoadingLayout endLabels = pull_to_refresh.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 释放时显示的提示
    }
    /**
     * Each tap builds a new picker and dialog. The picker opens on the current year and month,
     * which HttpConnUtil returns as strings parsed with Integer.parseInt.
     */
    public void initDate() {
        picker = new DatePicker(getContext());
        picker.setDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMonth()));
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                if(!startOrEnd){
                    start_time.setText(date);
                    start = true;
                }else{
                    end_time.setText(date);
                    end = true;
                }
                // Both strings are reread from the fields on every pick, so startTime and endTime
                // always hold the two latest choices.
                endTime = end_time.getText().toString();
                startTime = start_time.getText().toString();
                dialog.dismiss();
                // After both dates have been chosen once, every later pick empties mlist;
                // removeAll(mlist) removes all its elements.
                if(start && end){
                    if(mlist !=null && !mlist.isEmpty()){
                        mlist.removeAll(mlist);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
        dialog = new Dialog(getContext());
        dialog.setTitle("请选择时间");
        dialog.show();
        // The content view is set after show, on the dialog that is already visible.
        dialog.setContentView(picker);
    }


    /**
     * 加载商家列表数据
     *
     * @param page_total
     * @param stores
     */
    public void loadMyOrder(int page_total, List<Store> stores) {
        // Stops the refresh spinner first, whether or not any rows arrived.
        pull_to_refresh.onRefreshComplete();

        if (stores != null && !stores.isEmpty()) {
            pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            // The first page becomes mlist itself; later pages are appended. Two pages of 10 rows
            // give 20 rows.
            if (mlist != null) {
                mlist.addAll(stores);
            } else {
                mlist = stores;
            }
            // The first adapter gets the page list. Later pages pass the whole mlist through
            // setCard.
            if (adapter == null) {
                adapter =  new StoreAdapter(getContext(),stores);
                mlistview.setAdapter(adapter);
            }
            else {
                adapter.setCard(mlist);
            }
            // Pull-up stays on while indexPage differs from page_total. When they are equal this
            // is the last page, so only pull-down is kept. Example: page_total 1 and indexPage 1
            // give PULL_FROM_START.
            if (indexPage != page_total ) {
                if(!stores.isEmpty()){
                    pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
                else{
                    pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                }
            } else {
                pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Scrolls to the first new row, for example 20 total minus 10 new gives position 10.
            mlistview.setSelection(mlist.size() - stores.size());
        } else {
            // An empty or null result leaves only pull-down enabled; it swaps in an empty adapter
            // only when no rows are loaded, so a later empty page keeps the rows already shown.
            if (mlist == null || mlist.isEmpty()) {
                adapter =  new StoreAdapter(getContext(),null);
                mlistview.setAdapter(adapter);
            }
            pull_to_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * 无网络时清空列表
     *
     * @param isLoad
     */
    public void sendLoadBusiness(boolean isLoad) {

        // With no network the list is dropped and the adapter emptied. Nothing is requested when
        // the network is up, and isLoad is not read; the refresh ends either way.
        if (!NetworkUtil.CheckNet(getContext())) {
            // Dropping the list means the next page from loadMyOrder replaces mlist instead of
            // adding to it.
            mlist = null;
            if (adapter == null){
                adapter =  new StoreAdapter(getContext(),null);
                mlistview.setAdapter(adapter);
            }

            else{
                // setCard(null) empties the current adapter instead of creating a second one.
                adapter.setCard(null);
            }
        }
        // Ends the pull gesture's spinner on both paths, so the list never stays stuck in the
        // refreshing state.
        pull_to_refresh.onRefreshComplete();
    }
}
