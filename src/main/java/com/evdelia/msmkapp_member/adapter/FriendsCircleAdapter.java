/*
 * Feeds a list view with posts from a social circle: each row shows the owner's avatar, name,
 * relative post time, text and zero, one or several images, plus like and collect toggles and a
 * delete icon shown only on the current member's own posts. When the list is null or empty, the
 * adapter reports one row and inflates a no-data layout instead. Like and collect taps flip the
 * post's flags and counts on the list entry right away and send a POST through doCollect on the
 * application's shared Volley queue. Delete taps are handed to the SayAdapterInterface callback
 * given to setSayAdapterInterface. Image taps open ImagePagerActivity with the post's full image
 * list and the tapped index.
 */
package com.evdelia.msmkapp_member.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member._interface.SayAdapterInterface;
import com.evdelia.msmkapp_member.activity.ImagePagerActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;
import com.evdelia.msmkapp_member.entity.FirendCircle;
import com.evdelia.msmkapp_member.utils.HttpConnUtil;
import com.evdelia.msmkapp_member.utils.RelativeDateFormat;
import com.evdelia.msmkapp_member.view.ActiveGridView;
import com.evdelia.msmkapp_member.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsCircleAdapter extends BaseAdapter {

	/**
	 * The like and collect handlers change these FirendCircle objects in place, so the caller
	 * holding the same objects sees the new flags and counts.
	 */
	private List<FirendCircle> items;

	private Context context;
	/**
	 * Receives delete requests; the delete click handler calls it without a check, so it must be
	 * set before any row is shown.
	 */
	private SayAdapterInterface sayAdapterInterface;

	/**
	 * Replaces the whole list and redraws every visible row from it.
	 */
	public void setFriendsCircle(List<FirendCircle> items) {
		this.items = items;
		notifyDataSetChanged();
	}


	public FriendsCircleAdapter(Context context, List<FirendCircle> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, so that getView can show the no-data layout.
		return (items != null && !items.isEmpty()) ? items.size() : 1;
	}

	public void setSayAdapterInterface(SayAdapterInterface sayAdapterInterface) {
		this.sayAdapterInterface = sayAdapterInterface;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// That single no-data row always gets id 0.
		return (items != null && !items.isEmpty()) ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The no-data view is inflated fresh and given no tag, which is how a recycled view can
		// later reach the branch below without a holder.
		if (items == null || items.size() == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, parent, false);
		}else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.friends_circle_item_new, parent, false);
				holder.iv_oneimage = (RoundImageView) convertView
						.findViewById(R.id.iv_oneimage);
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.image_delete = (ImageView) convertView
						.findViewById(R.id.image_delete);
				holder.action_add_zan = (ImageView) convertView
						.findViewById(R.id.action_add_zan);
				holder.action_add_comment = (ImageView) convertView
						.findViewById(R.id.action_add_comment);
				holder.action_add_collect = (ImageView) convertView
						.findViewById(R.id.action_add_collect);
				holder.tv_activity_reply_name = (TextView) convertView
						.findViewById(R.id.tv_activity_reply_name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.text_zan_number = (TextView) convertView
						.findViewById(R.id.text_zan_number);
				holder.text_comment_number = (TextView) convertView
						.findViewById(R.id.text_comment_number);
				holder.item_friend_circle_content = (TextView) convertView
						.findViewById(R.id.item_friend_circle_content);
				holder.nineGridlayout  = (ActiveGridView) convertView
						.findViewById(R.id.nineGridlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled "no data" view carries no holder
				if (holder == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.friends_circle_item_new, parent, false);
					holder.iv_oneimage = (RoundImageView) convertView
							.findViewById(R.id.iv_oneimage);
					holder.iv_avatar = (ImageView) convertView
							.findViewById(R.id.iv_avatar);
					holder.image_delete = (ImageView) convertView
							.findViewById(R.id.image_delete);
					holder.action_add_zan = (ImageView) convertView
							.findViewById(R.id.action_add_zan);
					holder.action_add_comment = (ImageView) convertView
							.findViewById(R.id.action_add_comment);
					holder.action_add_collect = (ImageView) convertView
							.findViewById(R.id.action_add_collect);
					holder.tv_activity_reply_name = (TextView) convertView
							.findViewById(R.id.tv_activity_reply_name);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.text_zan_number = (TextView) convertView
							.findViewById(R.id.text_zan_number);
					holder.text_comment_number = (TextView) convertView
							.findViewById(R.id.text_comment_number);
					holder.item_friend_circle_content = (TextView) convertView
							.findViewById(R.id.item_friend_circle_content);
					holder.nineGridlayout  = (ActiveGridView) convertView
							.findViewById(R.id.nineGridlayout);
					convertView.setTag(holder);
				}

			}
			// From here every field and listener is set again on each call, because a recycled row
			// still holds the previous post's data and click handlers.
			final FirendCircle item = items.get(position);
			Glide.with(context).load(item.getOwner_icon()).into(holder.iv_avatar);
			// The create time text is turned into milliseconds by dateToLong; unparseable text
			// gives 0, and that value then goes to RelativeDateFormat.
			holder.time.setText( RelativeDateFormat.format(new Date(dateToLong(item.getCreate_time()))));
			holder.tv_activity_reply_name.setText(item.getOwner_name());
			holder.item_friend_circle_content.setText(item.getDynamic_state_des());
			// 点赞
			if ("0".equals(item.getIs_praise())) {
				holder.action_add_zan
						.setImageResource(R.drawable.b_collect_gold2);
			} else {
				holder.action_add_zan
						.setImageResource(R.drawable.b_collect_suc2);
			}
			holder.text_zan_number.setText(item.getPraise_count() + "");
			holder.text_comment_number.setText(item.getComment_count() + "");
		
			// 收藏
			if ("0".equals(item.getIs_collect())) {
				holder.action_add_collect.setImageResource(R.drawable.b_kx2);
			} else {
				holder.action_add_collect
						.setImageResource(R.drawable.b_qx2_blod);
			}
			// 删除
			holder.image_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the post id is passed on; no request is sent from here.
					sayAdapterInterface.deleteMySay(item.getDynamic_state_id());
				}
			});
			// A final copy lets the anonymous listeners below reach this row's views.
			final ViewHolder holder1 = holder;
			// 收藏
			holder.action_add_collect
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							holder1.action_add_collect
									.startAnimation(scaleAnimation());
							// Type 2 selects the collect endpoint. The flag and icon flip at once,
							// whatever the request's outcome.
							doCollect(item.getDynamic_state_id(), 2);
							if ("0".equals(item.getIs_collect())) {
								item.setIs_collect("1");
								holder1.action_add_collect
									.setImageResource(R.drawable.b_qx2_blod);
							} else {
								item.setIs_collect("0");
								holder1.action_add_collect
										.setImageResource(R.drawable.b_kx2);
							}
						}
					});
			// 点赞
			holder.action_add_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder1.action_add_zan.startAnimation(scaleAnimation());
					// Type 1 selects the like endpoint. Example: an unliked post with count 5
					// becomes liked with 5 + 1 = 6; a second tap sets it back to unliked with 5.
					doCollect(item.getDynamic_state_id(), 1);
					if ("0".equals(item.getIs_praise())) {
						item.setIs_praise("1");
						item.setPraise_count( item.getPraise_count()+1);
						holder1.action_add_zan
								.setImageResource(R.drawable.b_collect_suc2);
						holder1.text_zan_number.setText(item.getPraise_count()
								+ "");
					} else {
						item.setIs_praise("0");
						holder1.action_add_zan
								.setImageResource(R.drawable.b_collect_gold2);
						item.setPraise_count( item.getPraise_count()-1);
						holder1.text_zan_number.setText(item.getPraise_count()
								+ "");
					}
				}
			});
			// 评论
			holder.action_add_comment
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			// Images arrive as one comma-separated string; a null or empty value hides both the
			// single-image view and the grid.
			if (!"".equals(item.getDynamic_state_image())
					&& item.getDynamic_state_image() != null) {

				// For example, "a.jpg,b.jpg" splits into two entries and takes the grid path.
				final String[] strs = item.getDynamic_state_image().split(",");
				List<String> list = Arrays.asList(strs);
				// The entries are copied into an ArrayList because putStringArrayListExtra takes
				// an ArrayList, and Arrays.asList does not return that type.
				final ArrayList<String> arrayList = new ArrayList<>();
				arrayList.addAll(list);
				// A single image uses the standalone view, and a tap opens the pager at index 0.
				if (arrayList.size()==1) {
					holder.nineGridlayout.setVisibility(View.GONE);
					holder.iv_oneimage.setVisibility(View.VISIBLE);
					Glide.with(context).load(arrayList.get(0)).placeholder(R.drawable.s_background).into(holder.iv_oneimage);
					holder.iv_oneimage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putStringArrayListExtra("data",arrayList);
							intent.putExtra("index",0);
							context.startActivity(intent);
						}
					});
				}else {
					holder.nineGridlayout.setVisibility(View.VISIBLE);
					holder.iv_oneimage.setVisibility(View.GONE);
					// Two columns for 2 to 4 images, so 4 images form a 2x2 block. Three columns
					// for 5 or more, so 9 images form a 3x3 block.
					if (arrayList.size()<=4){
						holder.nineGridlayout.setNumColumns(2);
					}else {
						holder.nineGridlayout.setNumColumns(3);
					}
					// A new grid adapter is built on every bind, holding only this post's URLs.
					MyGridAdapter adapter = new MyGridAdapter(arrayList);
					holder.nineGridlayout.setAdapter(adapter);
					// The grid shows arrayList in order, so the tapped position is also the pager
					// index.
					holder.nineGridlayout .setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putStringArrayListExtra("data",arrayList);
							intent.putExtra("index",position);
							context.startActivity(intent);
						}
					});
				}
			}else {
				holder.nineGridlayout.setVisibility(View.GONE);
				holder.iv_oneimage.setVisibility(View.GONE);
			}

			// The delete icon is shown only when the logged-in member's id equals the post owner.
			// INVISIBLE rather than GONE keeps its space in the row.
			if(ZSBStoreApplication.USER.getMember_id().equals(item.getDynamic_state_owner())){
				holder.image_delete.setVisibility(View.VISIBLE);
			}else {
				holder.image_delete.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; on a ParseException it
	 * prints the stack trace and returns 0.
	 */
	private long dateToLong(String date) {
		long l = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date_time = sdf.parse(date);
			l = date_time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	/**
	 * A new animation is built for each tap. It grows the view from 1x to 1.5x about its centre
	 * over 500 ms, and the view returns to normal size afterwards because fillAfter is not set.
	 */
	private Animation scaleAnimation() {
		Animation scaleAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(500);
		return scaleAnim;
	}
	/**
	 * Caches the child views of one friends_circle_item_new row and is stored as that row's tag.
	 */
	private static class ViewHolder {
		private RoundImageView iv_oneimage;
		private ImageView iv_avatar;
		private ImageView image_delete;
		private ImageView action_add_zan;
		private ImageView action_add_comment;
		private ImageView action_add_collect;
		private TextView tv_activity_reply_name;
		private TextView time;
		private TextView text_zan_number;
		private TextView text_comment_number;
		private TextView item_friend_circle_content;
		private ActiveGridView nineGridlayout;

	}

	/**
	 * Puts the member id, token and post id into one map and appends it to the endpoint picked by
	 * type (1 like, 2 collect, 3 delete own post). It then queues a POST with a 15000 ms retry
	 * policy. Any other type leaves the URL empty.
	 */
	public void doCollect(String id, final int type) {
		String url = "";
		final Map<String, String> parmaters = new HashMap<>();
		parmaters.put("member_id", ZSBStoreApplication.USER.getMember_id());
		parmaters.put("token", ZSBStoreApplication.USER.getToken());
		parmaters.put("dynamic_state_id", id);
		// 点赞
		if (type == 1) {
			url = "http://www.app-service.example/serviceForApps/member/memberDynamic/praiseDynamicState"
					+ HttpConnUtil.getUrl(parmaters);
			// 收藏
		} else if (type == 2) {
			url = "http://www.app-service.example/serviceForApps/member/memberDynamic/collectDynamicState"
					+ HttpConnUtil.getUrl(parmaters);
			// 删除我的动态
		} else if (type == 3) {
			url = "http://www.app-service.example/serviceForApps/member/memberDynamic/deleteMyDynamicState"
					+ HttpConnUtil.getUrl(parmaters);
		}

		JsonObjectRequest collectRequest = new JsonObjectRequest(Request.Method.POST, url, null,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only type 3 reads the reply: it shows result_info and, when
							// result_code is 1, redraws the list. Like and collect replies are
							// checked only for null. A missing key throws and ends in the
							// network-error toast below.
							if (response == null) {
								showToast(context.getResources().getString(
										R.string.network_error_null));
							} else {
								if (type == 3) {
									int status = response.getInt("result_code");
									String result_info = response.getString("result_info");
									showToast(result_info);
									if (status == 1) {
										notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							showToast(context.getResources().getString(R.string.network_error_null));
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("请求错误");
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// The same map that was appended to the URL is also returned as the request
				// parameters.
				return parmaters;
			}
		};

		collectRequest.setRetryPolicy(HttpConnUtil
				.getVolleyRetryPolicy(15000));
		// The request goes on the queue held by the application class, which sends it
		// asynchronously.
		ZSBStoreApplication.REQUEST_QUEUE.add(collectRequest);
	}

	/**
	 * Backs the multi-image grid with one cell per image URL of a single post.
	 */
	private class MyGridAdapter extends BaseAdapter {

		private ArrayList<String> list;
		public MyGridAdapter(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Cells are reused, but the image is loaded again on every call, so a recycled cell
			// never keeps an old image.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_one_imageview_friendcircle, parent, false);
			}
			RoundImageView view = (RoundImageView) convertView.findViewById(R.id.iv_oneimage);
			Glide.with(context).load(list.get(position)).into(view);
			return convertView;
		}
	}
	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
