/*
 * Shows the user's articles as rows with a content area and a side panel of delete, edit and
 * collect buttons, and sends the row actions to the server through the shared AsyncHttpClient. The
 * article class id picks which buttons are visible and how the detail address is built. Deleting
 * goes through a confirmation dialog and delArticle. When the server accepts the delete, the item
 * is removed, the list is refreshed and the server's message is shown via myHandler.
 * changeCollection toggles the favourite state and its button label. checkUrl Base64-encodes a
 * detail address, asks the server about it, then opens PreviewActivity. User identity is read once
 * from the "User" preferences and sent with each request.
 */
package com.example.freead.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.dialog.CollectDialog;
import com.example.freead.dialog.CostomHintDialog;
import com.example.freead.entity.ResourcesEntity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResourceAdapter extends BaseAdapter{

	private List<ResourcesEntity> mData;
	private int mRightWidth;
	private Activity mContext;
	private AsyncHttpClient mClient=ZApplication.getHttpClient();
	private String channelId;
	private String uid;
	private String publicId;
	private String username;
	/**
	 * Maps each position to the row first built for it; that row is returned for the same position
	 * from then on, and convertView is not used.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>(); 
	private SharedPreferences sharedPreferences;
	private SharedPreferences sp;
	/**
	 * channelId, uid, username and publicId are read only here. Later changes to the "User"
	 * preferences reach the requests only when a new adapter is created, and missing keys are sent
	 * as empty strings.
	 */
	public ResourceAdapter(Activity context, int rightWidth) {
		mRightWidth = rightWidth;
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences("freeAd",Activity.MODE_PRIVATE);
		sp= mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
		channelId= sp.getString("channelId", "");
		uid= sp.getString("uid", "");
		username= sp.getString("username", "");
		publicId= sp.getString("publicId", "");
    }
	
	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<ResourcesEntity> data) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView = null;
		// Inflates and looks up the views only on the first request for a position; later requests
		// reuse the cached row and its holder.
		if(lmap.get(position) == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.resource_list, null);

            holder.item_left = (RelativeLayout) itemView.findViewById(R.id.resource_list_left);
            holder.item_right = (RelativeLayout) itemView.findViewById(R.id.resource_list_right);
            holder.item_right_del = (Button) itemView.findViewById(R.id.resource_list_right_del);
            holder.tv_id = (TextView) itemView.findViewById(R.id.resource_list_tv_id);
            holder.tv_title = (TextView) itemView.findViewById(R.id.resource_list_tv_title);
            holder.tv_click = (TextView) itemView.findViewById(R.id.resource_list_tv_click);
            holder.resource_time=(TextView)itemView.findViewById(R.id.resource_time);
            holder.imv_img = (ImageView) itemView.findViewById(R.id.resource_list_imv_img);
            holder.img_collect = (ImageView) itemView.findViewById(R.id.resource_list_imv_collect);
            holder.linearLayout=(LinearLayout)itemView.findViewById(R.id.resource_list_ll);
			holder.item_right_edit = (Button) itemView.findViewById(R.id.resource_list_right_edit);
			holder.item_right_collect = (Button) itemView.findViewById(R.id.resource_list_right_collect);


            lmap.put(position, itemView);
            itemView.setTag(holder);
		}
		else {
            itemView = lmap.get(position);
            holder = (ViewHolder) itemView.getTag();
        }
		// Needed because rows are cached per position: a row left scrolled open would otherwise
		// come back still showing its side panel.
		itemView.scrollTo(0, 0);// 重新绑定的行收起按钮

		// The content area fills the row, and the side panel gets exactly mRightWidth pixels, the
		// width given to the constructor.
		LinearLayout.LayoutParams lp1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp);

		// Class id "-1" shows delete and hides collect. Class id "0" hides both. Any other value,
		// for example "7", shows collect and hides delete. The edit button's visibility is never
		// changed here, and getArticleClassId must not be null.
		if(!mData.get(position).getArticleClassId().equals("-1")&&mData.get(position).getArticleClassId()!= ("-1")){
			if(mData.get(position).getArticleClassId()!="0" && !mData.get(position).getArticleClassId().equals("0")){
				holder.item_right_del.setVisibility(View.GONE);
				holder.item_right_collect.setVisibility(View.VISIBLE);

			}else{
				holder.item_right_del.setVisibility(View.GONE);
				holder.item_right_collect.setVisibility(View.GONE);

			}

		}else{
			holder.item_right_del.setVisibility(View.VISIBLE);
			holder.item_right_collect.setVisibility(View.GONE);
		}

		// The listener is set again on every bind, so it uses this call's position. It acts on
		// ACTION_DOWN and returns true to take the gesture, while ACTION_UP returns false.
		holder.item_right_del.setOnTouchListener(new Button.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					CostomHintDialog.Builder builder = new CostomHintDialog.Builder(
							mContext);
					builder.setMessage("确定要删除该文章吗？");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The delete request is sent only after the user confirms, and
									// it uses the id of the entity at this position at that
									// moment.
									delArticle(mData.get(position).getId(), position);
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					break;
				case MotionEvent.ACTION_UP:
					return false;
				}
				return true;
			}
		});

		
		holder.tv_title.setText(mData.get(position).getTitle());
		holder.tv_click.setText(mData.get(position).getClick() + "点击");
		holder.resource_time.setText(mData.get(position).getTime());
		holder.tv_id.setText(mData.get(position).getId());
		LLog.d("myId", mData.get(position).getId());

		// The literal string "null" in isCollect means not collected, and any other value means
		// collected; the collect button's label follows that.
		if( mData.get(position).getIsCollect() !="null" && !mData.get(position).getIsCollect().equals("null")){
			holder.item_right_collect.setText("已收藏");
		}
		else{
			holder.item_right_collect.setText("收藏");
		}

		holder.item_right_collect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Requests the opposite of the current state: a collected item sends "null",
					// anything else sends "1". The entity changes only after the server accepts
					// the call.
					if(mData.get(position).getIsCollect() !="null" && !mData.get(position).getIsCollect().equals("null")){
						changeCollection(mData.get(position).getId(), "null", position,(Button) view);
					}
					else{
						changeCollection(mData.get(position).getId(), "1", position,(Button) view);
					}

					break;
				case MotionEvent.ACTION_UP:
					return false;

				}
				return true;
			}
		});



		// getImg must not be null; an empty path shows the logo drawable instead of loading an
		// image.
		String path=mData.get(position).getImg();
		LLog.d("path", mData.get(position).getId());
		if(path.length() > 0){
			ZApplication.setImage(path, holder.imv_img, true, null);
		}
		else{
			holder.imv_img.setImageResource(R.drawable.logo);
		}

		// A tap on the row body and the edit button lead to the same checkUrl call.
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Class id "-1" or "0" puts the article id into _uaid with type "pushDate". Any
				// other class id puts it into _aid with type "add". For example, class "5" and id
				// "42" give _aid=42 and type "add".
				if(mData.get(position).getArticleClassId().equals("-1") || mData.get(position).getArticleClassId()== ("-1")||mData.get(position).getArticleClassId().equals("0")|| mData.get(position).getArticleClassId()==("0")){
					checkUrl("http://api.freead.example/index.php?s=/Api/Article/detail&_uaid="+mData.get(position).getId()+"&_aid="+"&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId, "pushDate");
				}else{
					checkUrl("http://api.freead.example/index.php?s=/Api/Article/detail&_uaid="+""+"&_aid="+mData.get(position).getId()+"&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId, "add");
				}
			}
		});

		// Acts on ACTION_DOWN and consumes it, matching the other side-panel buttons.
		holder.item_right_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(mData.get(position).getArticleClassId().equals("-1") || mData.get(position).getArticleClassId()== ("-1")||mData.get(position).getArticleClassId().equals("0")|| mData.get(position).getArticleClassId()==("0")){
							checkUrl("http://api.freead.example/index.php?s=/Api/Article/detail&_uaid="+mData.get(position).getId()+"&_aid="+"&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId, "pushDate");
						}else{
							checkUrl("http://api.freead.example/index.php?s=/Api/Article/detail&_uaid="+""+"&_aid="+mData.get(position).getId()+"&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId, "add");
						}
						break;
					case MotionEvent.ACTION_UP:
						return false;

				}
				return true;
			}
		});

		return itemView;
	}

	/**
	 * If AppHolder.USER_ID is null, SplashActivity is opened and no request is sent. Otherwise the
	 * id and the user fields are sent, but state is not; it is applied locally only after a
	 * response whose status is not 0. Status 0 shows the server's msg and leaves the state
	 * unchanged. Any exception while the request is being built also opens SplashActivity, and
	 * errors parsing the response are only logged.
	 */
	private void changeCollection(String id,final String state,final int position,final Button view) {
		// 判断User全局类中id是否为空,如果为空,则意味着未登录,跳转到SplashActivity
		try {
			if(AppHolder.USER_ID==null){
			Intent intent = new Intent(mContext,
					SplashActivity.class);
			mContext.startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.put("uid",uid);
			params.put("username",username);
			params.put("publicId",publicId);
			params.put("channelId",channelId);
			params.put("id",id);

			mClient.get("http://api.freead.example/index.php?s=/Api/Article/get_favor_update",params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastUtils.ToastShortMessage(mContext, "网络链接失败，请检查网络!");
				}

				@Override
				public void onSuccess(int statusCode,
									  Header[] headers, final byte[] responseBody) {
					String result = new String(responseBody);
					try {
						LLog.d("zzz", result);
						JSONObject response = new JSONObject(result);
						if (response.optInt("status") == 0) {
							ToastUtils.ToastShortMessage(mContext, response.optString("msg"));
							return;
						}
						// The entity is updated first, so the next bind and the next tap see the
						// new state before the label and the confirmation dialog change.
						mData.get(position).setIsCollect(state);
						if(state !="null" && !state.equals("null")) {
							view.setText("已收藏");
							CollectDialog.showCollectionUI(mContext);
						}else {
							view.setText("收藏");
							CollectDialog.showUncollectionUI(mContext);
						}
					} catch (Exception e) {
						LLog.d("zzz", e.toString());
					}
				}
			});
		}}catch (Exception e){
			Intent intent = new Intent(mContext,SplashActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void delArticle(String id,final int position) {
		// The entity is captured before the request, so a successful response removes this object
		// even if the item at this position has changed by then.
		final ResourcesEntity item = mData.get(position);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", uid);
		params.put("username", username);
		params.put("publicId", publicId);
		params.put("channelId", channelId);
		mClient.post("http://api.freead.example/index.php?s=/Api/UserArticle/del",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
										  Header[] headers, byte[] responseBody,
										  Throwable error) {
						ToastUtils.ToastShortMessage(mContext, "服务器异常,文章删除失败!");
					}

					@Override
					public void onSuccess(int statusCode,Header[] headers, final byte[] responseBody) {
						String result = new String(responseBody);

						LLog.d("data", result);
						try {
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							// Only status 1 removes the item and refreshes the list. Every status
							// still passes its message to myHandler.
							if (status == 1) {
								mData.remove(item);
								notifyDataSetChanged();
							}
							String msg = response.optString("msg");
							Log.d("zzz",msg);
							Message message = Message.obtain();
							message.obj = msg;
							// The server status goes in what, so myHandler can tell the cases
							// apart.
							message.what = status;
							myHandler.sendMessage(message);

						} catch (Exception e) {

						}
					}
				});
	}

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * the adapter. Only statuses 1 and 0 show the message as a toast; other statuses show nothing.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int status = msg.what;
			switch (status) {
				case 1:
					Toast.makeText(mContext,result, Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(mContext,result,Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The full detail address is Base64-encoded into the "url" parameter and sent with the user
	 * fields and flag "android". If the response status is "0", the server's msg is shown. Any
	 * other status, including a missing one (optString gives ""), opens PreviewActivity with the
	 * plain address, the "ads" string (default "") and the given type. Failures while building the
	 * request are ignored.
	 */
	private void checkUrl(final String url,final String type) {
		try {
			RequestParams params = new RequestParams();
			params.put("uid",uid);
			params.put("username",username);
			params.put("publicId",publicId);
			params.put("channelId",channelId);
			params.put("url",getBase64(url));
			params.put("flag","android");
			mClient.get("http://api.freead.example/index.php?s=/Api/UserArticle/get_url_info", params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastUtils.ToastShortMessage(mContext, "网络链接失败，请检查网络!");
				}

				@Override
				public void onSuccess(int statusCode,
									  Header[] headers, final byte[] responseBody) {
					String result = new String(responseBody);
					LLog.d("zzz", result);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.optString("status");
						if (status != null && (status == "0"|| status.equals("0"))) {
							ToastUtils.ToastShortMessage(
									mContext,
									response.optString("msg", ""));
						}else {
							Intent intent=new Intent(mContext,
									PreviewActivity.class);
							intent.putExtra("url",url);
							intent.putExtra("ads",response.optString("ads", ""));
							intent.putExtra("type",type);
							mContext.startActivity(intent);
						}
					}catch(Exception e){
						LLog.d("zzz错误",e.toString());
					}
				}

			});
		} catch (Exception e) {
		}
	}

	/**
	 * Encodes the bytes in the platform default charset. With Base64.DEFAULT the output carries
	 * line breaks, and those are sent as part of the parameter.
	 */
	public String getBase64(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}



	
	/**
	 * Stored as each cached row's tag; it holds the row's two areas, its three side-panel buttons
	 * and its text and image views.
	 */
	private class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		Button item_right_del;
		Button item_right_edit;
		Button item_right_collect;
		public LinearLayout linearLayout;
		public TextView tv_id;
		public TextView tv_title;
		public TextView tv_click;
		public TextView resource_time;
		private ImageView img_collect;
		public ImageView imv_img;
	}

}
