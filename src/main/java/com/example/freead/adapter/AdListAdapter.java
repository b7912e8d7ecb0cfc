/*
 * Binds a list of AdEntity records to swipeable rows, each with a fixed-height card and a hidden
 * right-hand button area. getView sets the labels from the record's position and adType codes.
 * Records whose adClassId is "-1" get contact fields and a delete button; all others get a
 * collect/uncollect toggle. Both actions send an AsyncHttpClient GET with user identity read once
 * from the "User" preferences, and update mData and the row only in the success callback. The
 * adapter also tracks which sliding row is open, so touching another row closes it first.
 */
package com.example.freead.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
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

import com.example.freead.R;
import com.example.freead.dialog.CollectDialog;
import com.example.freead.dialog.CostomHintDialog;
import com.example.freead.entity.AdEntity;
import com.example.freead.ui.AdContentActivity;
import com.example.freead.ui.AdMp3Activity;
import com.example.freead.ui.AdUserContentActivity;
import com.example.freead.ui.AdUserTextContentActivity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CusSlidingDeleteItemView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * Rows must be CusSlidingDeleteItemView instances, because the ViewHolder casts each inflated row
 * to that type to register this adapter as its sliding listener.
 */
public class AdListAdapter extends BaseAdapter implements
		CusSlidingDeleteItemView.IonSlidingButtonListener {

	/**
	 * An Activity rather than a plain Context is needed, because basicParamWidth reads the window
	 * manager's display and the edit entries start activities from it.
	 */
	private Activity mContext;
	private List<AdEntity> mData;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * The row whose button area is currently swiped open, or null when none is open; set by
	 * onMenuIsOpen and cleared by closeMenu.
	 */
	private CusSlidingDeleteItemView mMenu = null;
	private int mRightWidth;
	/**
	 * The identity fields below are read once in the constructor and sent unchanged with every
	 * collect and delete request, so later preference changes are not seen by an existing adapter.
	 */
	private SharedPreferences sp;
	private String channelId;
	private String uid;
	private String username;
	private String publicId;

	/**
	 * The list is kept by reference, so removals made in delAd's success callback also change the
	 * caller's list.
	 */
	public void setData(List<AdEntity> mData) {
		this.mData = mData;
	}

	public AdListAdapter(Activity context, int rightWidth) {
		mContext = context;
		mRightWidth = rightWidth;
		sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
		channelId = sp.getString("channelId", "");
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		publicId = sp.getString("publicId", "");
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the view can be attached before setData is called.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.ad_gridlist, parent, false);

			// The ViewHolder constructor registers this adapter as the row's sliding listener,
			// which happens only once, when the row is first inflated.
			vh = new ViewHolder(convertView);
			vh.item_left = (RelativeLayout) convertView
					.findViewById(R.id.ad_list_left);
			vh.item_right = (RelativeLayout) convertView
					.findViewById(R.id.ad_list_right);
			vh.item_right_txt = (Button) convertView
					.findViewById(R.id.ad_list_del);
			vh.ad_list_change = (Button) convertView
					.findViewById(R.id.ad_list_change);

			vh.adClass1Layout = (LinearLayout) convertView
					.findViewById(R.id.ad_class_1);
			vh.adClass1ClickView = (TextView) convertView
					.findViewById(R.id.ad_click);
			vh.adClass1TitleView = (TextView) convertView
					.findViewById(R.id.ad_grid_title);
			vh.adClass1ImgView = (ImageView) convertView
					.findViewById(R.id.ad_gridlist_adimg);
			vh.adUserName = (TextView) convertView
					.findViewById(R.id.ad_gridlist_user_name);
			vh.adUserPhone = (TextView) convertView
					.findViewById(R.id.ad_gridlist_user_phone);
			vh.adUserUrl = (TextView) convertView
					.findViewById(R.id.ad_gridlist_user_url);

			vh.adUserNameText = (TextView) convertView
					.findViewById(R.id.ad_gridlist_user_text);
			vh.adUserPhoneText = (TextView) convertView
					.findViewById(R.id.ad_gridlist_tel_text);
			vh.adUserUrlText = (TextView) convertView
					.findViewById(R.id.ad_gridlist_url_text);

			vh.adContent = (RelativeLayout) convertView
					.findViewById(R.id.ad_gridlist_content);
			vh.adClass = (TextView) convertView
					.findViewById(R.id.ad_gridlist_class);
			vh.adClassFrom = (TextView) convertView
					.findViewById(R.id.ad_gridlist_source);
			vh.timeView = (TextView) convertView.findViewById(R.id.ad_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, recycled rows included, so each card is re-sized to the full screen
		// width and 100dp high.
		vh.initSize();
		convertView.scrollTo(0, 0);// 重新绑定的行收起按钮
		vh.adClass1Layout.setVisibility(View.VISIBLE);

		// The title is shown only when its converted form is longer than one character; an empty
		// or single-character title blanks the view.
		if (mData.get(position).getTitle() != null
				&& ToDBC(mData.get(position).getTitle()).length() > 1) {
			vh.adClass1TitleView.setText(ToDBC(mData.get(position).getTitle()));
		} else {
			vh.adClass1TitleView.setText("");
		}

		vh.timeView.setText(mData.get(position).getTime());
		// 加载图片
		if (mData.get(position).getThumbnail().startsWith("nopic")) {
			// Thumbnails beginning with "nopic" are replaced by the bundled default drawable
			// instead of being loaded as a URL.
			ZApplication.setImage("drawable://default_pic.png",
					vh.adClass1ImgView, true, null);
		} else {
			ZApplication.setImage(mData.get(position).getThumbnail(),
					vh.adClass1ImgView, true, null);
		}

		/** 广告来源处理 **/
		if (!mData.get(position).getPosition().equals("5")
				&& mData.get(position).getPosition() != "5") {
			// Any position other than "5" gets the floating-image class label; only adType "7" and
			// "8" then set the count suffix and source label.
			vh.adClass.setText("悬浮图片");
			if (mData.get(position).getAdType().equals("7")
					|| mData.get(position).getAdType() == "7") {
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "引用");
				vh.adClassFrom.setText("牛广告");
			} else if (mData.get(position).getAdType().equals("8")
					|| mData.get(position).getAdType() == "8") {
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "点击");
				vh.adClassFrom.setText("个人");
			}
		} else {
			// For position "5", adType "1" to "4" choose the class label; types "3" and "4" use
			// the reference suffix and "1" and "2" the click suffix.
			if (mData.get(position).getAdType().equals("1")
					|| mData.get(position).getAdType() == "1") {
				vh.adClass.setText("嵌入文本");
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "点击");
				vh.adClassFrom.setText("个人");
			} else if (mData.get(position).getAdType().equals("2")
					|| mData.get(position).getAdType() == "2") {
				vh.adClass.setText("嵌入图片");
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "点击");
				vh.adClassFrom.setText("个人");
			} else if (mData.get(position).getAdType().equals("3")
					|| mData.get(position).getAdType() == "3") {
				vh.adClass.setText("嵌入图片");
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "引用");
				vh.adClassFrom.setText("牛广告");
			} else if (mData.get(position).getAdType().equals("4")
					|| mData.get(position).getAdType() == "4") {
				vh.adClass.setText("嵌入音频");
				vh.adClass1ClickView.setText(mData.get(position).getClickNum()
						+ "引用");
				vh.adClassFrom.setText("牛广告");
			}
		}

		// An adClassId of "-1" marks the user's own ad. It shows the contact block and a delete
		// button, while any other value hides the block and turns the button into a collect
		// toggle.
		if (mData.get(position).getAdClassId() == "-1"
				|| mData.get(position).getAdClassId().equals("-1")) {
			// Each contact field is shown with its caption only if its trimmed value is longer
			// than one character. Otherwise the value is blanked and the caption is GONE, so a
			// recycled row keeps no stale text.
			if (mData.get(position).getUsername().trim().length() > 1) {
				vh.adUserName.setText(mData.get(position).getUsername().trim());
				vh.adUserNameText.setVisibility(View.VISIBLE);
			} else {
				vh.adUserName.setText("");
				vh.adUserNameText.setVisibility(View.GONE);
			}

			if (mData.get(position).getPhone().trim().length() > 1) {
				vh.adUserPhone.setText(mData.get(position).getPhone().trim());
				vh.adUserPhoneText.setVisibility(View.VISIBLE);
			} else {
				vh.adUserPhone.setText("");
				vh.adUserPhoneText.setVisibility(View.GONE);
			}

			if (mData.get(position).getUrl().trim().length() > 1) {
				vh.adUserUrl.setText(mData.get(position).getUrl().trim());
				vh.adUserUrlText.setVisibility(View.VISIBLE);
			} else {
				vh.adUserUrl.setText("");
				vh.adUserUrlText.setVisibility(View.GONE);
			}
			vh.adContent.setVisibility(View.VISIBLE);
			vh.item_right_txt.setText("删除");
			// The confirm dialog opens on ACTION_DOWN; returning true there keeps the following
			// events coming to this listener.
			vh.item_right_txt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean down = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						notifyDataSetChanged();
						// 对话框
						CostomHintDialog.Builder builder = new CostomHintDialog.Builder(
								mContext);
						builder.setMessage("确定要删除该广告吗？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The id and position are read when the positive button is
										// pressed, not when the row was bound.
										delAd(mData.get(position).getId(),
												position);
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
						down = true;
						break;
					case MotionEvent.ACTION_UP:
						down = false;
						break;
					default:
						break;
					}
					return down;
				}
			});
		} else {
			vh.adContent.setVisibility(View.GONE);
			// A collection value of "null" (the string) or "0" means not collected; anything else
			// means collected.
			if (mData.get(position).getCollection() != "null"
					&& !mData.get(position).getCollection().equals("null")
					&& !mData.get(position).getCollection().equals("0")) {
				vh.item_right_txt.setText("已收藏");
			} else {
				vh.item_right_txt.setText("收藏");
			}

			vh.item_right_txt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The toggle asks for the opposite of the current state, "null" to
						// uncollect and "1" to collect. The row's text and stored value change
						// only after the request succeeds.
						if (mData.get(position).getCollection() != "null"
								&& !mData.get(position).getCollection()
										.equals("null")
								&& !mData.get(position).getCollection()
										.equals("0")) {
							changeCollection(mData.get(position).getAdId(),
									"null", position, (TextView) view);
						} else {
							changeCollection(mData.get(position).getAdId(),
									"1", position, (TextView) view);
						}
						return true;
					case MotionEvent.ACTION_UP:
						return false;
					}
					return true;
				}
			});
		}

		/** 编辑 **/
		vh.ad_list_change.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Edit routing: adType "2" or "8" goes to the personal editor, "1" to the text
					// editor, "4" to the audio editor, and every other type to the general editor.
					// The click handler on item_left below uses the same mapping.
					if (mData.get(position).getAdType().equals("2")
							|| mData.get(position).getAdType().equals("8")) {// 个人广告
						AdUserContent(position);
					} else if (mData.get(position).getAdType().equals("1")) {// 文本广告
						AdUserTextContent(position);
					} else if (mData.get(position).getAdType().equals("4")) {// 音频广告
						AdAudioContent(position);
					} else {// 普通广告
						AdContent(position);
					}
					return true;
				case MotionEvent.ACTION_UP:
					return false;
				}
				return true;
			}
		});

		// 点击广告进入编辑
		vh.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mData.get(position).getAdType().equals("2")
						|| mData.get(position).getAdType().equals("8")) {// 个人广告
					AdUserContent(position);
				} else if (mData.get(position).getAdType().equals("1")) {// 文本广告
					AdUserTextContent(position);
				} else if (mData.get(position).getAdType().equals("4")) {// 音频广告
					AdAudioContent(position);
				} else {// 普通广告
					AdContent(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Converts full-width characters to half-width ones, e.g. the full-width 'Ａ' (U+FF21) minus
	 * 65248 gives 'A' (U+0041).
	 */
	public static String ToDBC(String input) {
		// 全角转半角：
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 is not in the shifted block, so it is mapped to an
			// ASCII space separately.
			if (c[i] == '\u3000') {
				c[i] = ' ';
				continue;
			}
			// The bounds are exclusive, so only U+FF01 to U+FF5E are shifted, which lands them on
			// '!' to '~'.
			if (c[i] > '\uff00' && c[i] < '\uff5f')
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Sends only the identity fields and the ad id; the requested state is applied locally when
	 * the response arrives.
	 */
	private void changeCollection(String id, final String state,
			final int position, final TextView view) {
		try {
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("id", id);

			mClient.get("http://api.example/index.php?s=/Api/Ad/get_favor_update", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ToastUtils.ToastShortMessage(mContext, "网络链接失败，请检查网络!");
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// The response body is only logged; any successful HTTP status is
							// treated as a completed toggle.
							String result = new String(arg2);
							try {
								LLog.d("zzz", result);
								mData.get(position).setCollection(state);
								// Any state other than the string "null" counts as collected, so
								// "1" shows the collected text and dialog.
								if (state != "null" && !state.equals("null")) {
									view.setText("已收藏");
									CollectDialog
											.showCollectionUI(mContext);
								} else {
									view.setText("收藏");
									CollectDialog
											.showUncollectionUI(mContext);
								}
							} catch (Exception e) {
								LLog.d("zzz", e.toString());
							}
						}
					});
		} catch (Exception e) {
			// If building or sending the request throws, the splash activity is started instead.
			Intent intent = new Intent(mContext, SplashActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void delAd(String id, final int postion) {
		try {
			// The entity is captured before the request, so the success callback removes that
			// exact object even if positions have shifted meanwhile.
			final AdEntity item = mData.get(postion);
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("id", id);

			mClient.get("http://api.example/index.php?s=/Api/UserAd/del", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ToastUtils.ToastShortMessage(mContext, "网络链接失败，请检查网络!");
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String result = new String(arg2);
							try {
								LLog.d("zzz", result);
								// Removal by object rather than by index, followed by
								// notifyDataSetChanged, redraws the list without the deleted row.
								mData.remove(item);
								notifyDataSetChanged();
								ToastUtils.ToastShortMessage(mContext, "删除成功");
							} catch (Exception e) {
								LLog.d("zzz", e.toString());
							}
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(mContext, SplashActivity.class);
			mContext.startActivity(intent);
		}
	}

	/** 个人广告编辑入口 **/
	private void AdUserContent(int position) {
		// Passes the ad's fields as string extras for the personal ad editor.
		Intent intent = new Intent(mContext, AdUserContentActivity.class);
		intent.putExtra("adId", mData.get(position).getAdId());
		intent.putExtra("Id", mData.get(position).getId());
		intent.putExtra("adClassId", mData.get(position).getAdClassId());
		intent.putExtra("img", mData.get(position).getImg());
		intent.putExtra("position", mData.get(position).getPosition());
		intent.putExtra("adType", mData.get(position).getAdType());
		intent.putExtra("canEdit", mData.get(position).getCanEdit());
		// AD_TYPE is set on the shared holder before the editor starts, so the editor can read the
		// type from there as well as from the extra.
		AppHolder.AD_TYPE = mData.get(position).getAdType();
		intent.putExtra("user", mData.get(position).getUsername());
		intent.putExtra("phone", mData.get(position).getPhone());

		// Only the user's own ads (adClassId "-1") pass their title as the editable content; other
		// ads pass an empty string.
		if (mData.get(position).getAdClassId() == "-1"
				|| mData.get(position).getAdClassId().equals("-1")) {
			intent.putExtra("adcontent", mData.get(position).getTitle());
		} else {
			intent.putExtra("adcontent", "");
		}

		intent.putExtra("adUrlView", mData.get(position).getUrl());
		mContext.startActivity(intent);
	}

	/** 文本广告编辑入口 **/
	private void AdUserTextContent(int position) {
		// The text editor receives font name, size and colour in addition to content and link, but
		// no image or class fields.
		Intent intent = new Intent(mContext, AdUserTextContentActivity.class);
		intent.putExtra("adId", mData.get(position).getAdId());
		intent.putExtra("Id", mData.get(position).getId());
		intent.putExtra("phone", mData.get(position).getPhone());
		intent.putExtra("adcontent", mData.get(position).getTitle());
		intent.putExtra("fontName", mData.get(position).getFontName());
		intent.putExtra("fontSize", mData.get(position).getFontSize());
		intent.putExtra("fontColor", mData.get(position).getFontColor());
		intent.putExtra("adUrlView", mData.get(position).getUrl());
		mContext.startActivity(intent);
	}

	/** 音频广告编辑入口 **/
	private void AdAudioContent(int position) {
		Intent intent = new Intent(mContext, AdMp3Activity.class);
		intent.putExtra("adUrlView", mData.get(position).getUrl());
		// Here the "Id" extra carries the adId, unlike the other entries, where "Id" holds getId.
		intent.putExtra("Id", mData.get(position).getAdId());
		mContext.startActivity(intent);
	}

	/** 普通广告编辑入口 **/
	private void AdContent(int position) {
		// Builds the same extras as AdUserContent but opens the general ad editor.
		Intent intent = new Intent(mContext, AdContentActivity.class);
		intent.putExtra("adId", mData.get(position).getAdId());
		intent.putExtra("Id", mData.get(position).getId());
		intent.putExtra("adClassId", mData.get(position).getAdClassId());
		intent.putExtra("img", mData.get(position).getImg());
		intent.putExtra("position", mData.get(position).getPosition());
		intent.putExtra("adType", mData.get(position).getAdType());
		intent.putExtra("canEdit", mData.get(position).getCanEdit());
		AppHolder.AD_TYPE = mData.get(position).getAdType();
		intent.putExtra("user", mData.get(position).getUsername());
		intent.putExtra("phone", mData.get(position).getPhone());

		if (mData.get(position).getAdClassId() == "-1"
				|| mData.get(position).getAdClassId().equals("-1")) {
			intent.putExtra("adcontent", mData.get(position).getTitle());
		} else {
			intent.putExtra("adcontent", "");
		}
		intent.putExtra("adUrlView", mData.get(position).getUrl());
		mContext.startActivity(intent);
	}

	/**
	 * Caches the row's views so that recycled rows skip findViewById; getView fills the fields
	 * right after constructing it.
	 */
	private class ViewHolder {
		public LinearLayout adClass1Layout;
		public TextView adClass1TitleView;
		public TextView adClass1ClickView;
		public TextView adUserName;
		public TextView adUserPhone;
		public TextView adUserUrl;
		public TextView adUserNameText;
		public TextView adUserPhoneText;
		public TextView adUserUrlText;
		public TextView adClass;
		public TextView adClassFrom;
		public RelativeLayout adContent;
		public ImageView adClass1ImgView;
		public TextView timeView;

		/**
		 * The cast requires the row's root view to be a CusSlidingDeleteItemView.
		 */
		public ViewHolder(View view) {
			((CusSlidingDeleteItemView) view)
					.setSlidingButtonListener(AdListAdapter.this);
		}

		public void initSize() {
			// 布局
			ViewGroup.LayoutParams layoutParams = adClass1Layout.getLayoutParams();
			// Width comes from the current display, so a rotation is picked up on the next bind.
			layoutParams.width = basicParamWidth();
			layoutParams.height = dip2px(100);
			adClass1Layout.setLayoutParams(layoutParams);
		}

		RelativeLayout item_left;
		RelativeLayout item_right;
		Button item_right_txt;
		Button ad_list_change;
	}

	@Override
	public void onMenuIsOpen(View view) {
		// Records the row that has just opened so a later touch on another row can close it.
		mMenu = (CusSlidingDeleteItemView) view;
	}

	@Override
	public void onDownOrMove(CusSlidingDeleteItemView slidingDeleteItemView) {
		// Only another row's touch closes the open menu; touching the open row itself leaves it
		// alone.
		if (menuIsOpen()) {
			if (mMenu != slidingDeleteItemView) {
				closeMenu();
			}
		}
	}

	/** 关闭菜单 **/
	public void closeMenu() {
		// Does nothing when no row is open, so it can be called at any time, e.g. from a scroll
		// handler.
		if (mMenu != null) {
			mMenu.closeMenu();
			mMenu = null;
		}
	}

	/**
	 * Returns a boxed Boolean that only reports whether an open row is being tracked.
	 */
	public Boolean menuIsOpen() {
		if (mMenu != null) {
			return true;
		}
		Log.i("asd", "mMenuΪnull");
		return false;
	}

	/** 基本参数处理 **/
	@SuppressWarnings("deprecation")
	private int basicParamWidth() {
		// Returns the display width in pixels, used as the card width in initSize.
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		return width;
	}

	/**
	 * Returns the display height in pixels the same way.
	 */
	private int basicParamHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		return height;
	}

	/** 分辩率 **/
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; at density 1.5, 100dp gives
		// 150.5, which becomes 150px.
		return (int) (dpValue * scale + 0.5f);
	}
}
