/*
 * Provides a screen for submitting an article link. The link can be typed, pasted from the
 * clipboard or picked from a short list of free resources. On resume it fetches that list, and it
 * falls back to a locally cached copy when the network fails. Confirming a link runs checkUrl,
 * which normalises the address, sends it Base64-encoded to the server and opens PreviewActivity
 * with either a server-built detail address or the original link. The host activity must be
 * MainActivity, since several handlers cast getActivity() to it to open the chooser or photo
 * picker. User identity fields are read once from the "User" preferences and sent with every
 * request.
 */
package com.example.freead.fragment;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.adapter.MainResourceAdapter;
import com.example.freead.dialog.WebViewDialog;
import com.example.freead.entity.ResourcesEntity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.PreviewActivity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.ACache;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAdFragment extends Fragment{
	private View view;
	private ImageView sendAdImg;
	private ScrollView sendadBodyLin;
	private EditText adUrlView,adTitleView;
	private String success="null";
	/**
	 * One client shared through the application object, so requests from this screen go through
	 * the same client as elsewhere in the app.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private LinearLayout clearBtn,pasteBtn;
	private CustomProgressDialog dialog;
	private TextView okBtn,moreView;
	private List<ResourcesEntity> list_resource;
	private MainResourceAdapter resourceAdapter;
	private ListView listView;
	private String content = "";
	private ACache mCache;
	/**
	 * Static, so the chosen image file is shared by every instance of this fragment and survives
	 * view re-creation.
	 */
	private static File file;
	private String image;
	private SharedPreferences sp,sharedPreferences;
	private String channelId,uid,username,publicId,id;
	/**
	 * Checked by pushchack before it resubmits; both response callbacks of checkUrl set it back to
	 * true.
	 */
	private boolean pushDateState = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If any lookup or listener setup below throws, the user is sent to SplashActivity instead
		// of being left on a half-built screen.
		view = inflater.inflate(R.layout.fragment_sendad, null);
		try {
			sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
			channelId = sp.getString("channelId","");
			uid = sp.getString("uid","");
			username = sp.getString("username","");
			publicId = sp.getString("publicId","");
			pasteBtn  = (LinearLayout) view.findViewById(R.id.fragment_ad_btn_paste);
			clearBtn = (LinearLayout) view.findViewById(R.id.fragment_ad_btn_clear);
			okBtn  = (TextView) view.findViewById(R.id.fragment_send_ad_ok);
			dialog = new CustomProgressDialog(getActivity(), "文章信息获取中...",R.anim.frame);
			sendAdImg = (ImageView) view.findViewById(R.id.sendad_img);
			sendadBodyLin = (ScrollView) view.findViewById(R.id.frament_sendad_body);
			adUrlView = (EditText) view.findViewById(R.id.frament_sendad_adurl);
			adTitleView = (EditText) view.findViewById(R.id.frament_sendad_title);
			listView = (ListView) view.findViewById(R.id.send_ad_list);
			moreView = (TextView) view.findViewById(R.id.send_ad_more);
			mCache = ACache.get(getActivity());
			sharedPreferences = getActivity().getSharedPreferences("freeAd", Context.MODE_PRIVATE);
			initListen();
		} catch (Exception e) {
			if (null != getActivity()) {
				Intent intent = new Intent(getActivity(),SplashActivity.class);
				startActivity(intent);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the resource list is reloaded each time the
		// screen returns to the foreground.
		getDatas();
	}

	private void initListen() {
		try {
			pasteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// paste never returns null and yields "" on any error, so the check that
					// matters is the trimmed length; a single character such as "a" is rejected
					// and opens the empty-address dialog.
					if (paste(getActivity())==null||paste(getActivity()).equals("")||paste(getActivity()).trim().length()<2) {
						toast();
					}else {
						adUrlView.setText(paste(getActivity()));
					}
				}
			});
			clearBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets the form to its starting state: address, title and the default
					// picture.
					success = "null";
					adUrlView.setText("");
					sendAdImg.setImageResource(R.drawable.pic);
					adTitleView.setText("");
				}
			});
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkUrl(adUrlView.getText().toString().trim());
				}
			});
			sendAdImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker reads these shared AppHolder values, so they are set right before
					// MainActivity.getphoto() is called.
					AppHolder.PATH="changeImg";
					AppHolder.IMGWIDTH=100;
					AppHolder.IMGHEIGHT=100;
					closeKeyboard();
					MainActivity parentActivity = (MainActivity) getActivity();
					parentActivity.getphoto();
				}
			});
			sendadBodyLin.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closeKeyboard();
					// Returning false leaves the event unconsumed, so the ScrollView still scrolls
					// while the keyboard is hidden.
					return false;
				}
			});
			
			moreView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity main = (MainActivity) getActivity();
					main.chose();
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 // List items reuse checkUrl with a server detail address built from the item
					 // id, so they follow the same validation and preview path as typed links;
					 // list_resource must already hold the list shown in the adapter.
					 checkUrl("http://api.adserver.example/index.php?s=/Api/Article/detail&_uaid=&_aid="+ list_resource.get(position).getId()+"&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId);
				}
			});
		} catch (Exception e) {
			if (null != getActivity()) {
				Intent intent = new Intent(getActivity(),SplashActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Only stores the file and shows the drawable; nothing is uploaded here.
	 */
	public void changeImage(File file,Drawable drawable) {
		SendAdFragment.file = file;
		sendAdImg.setImageDrawable(drawable);
	}
	
	/**
	 * Resubmits whatever address is currently in the input field through the normal checkUrl flow.
	 */
	public void pushchack(){
		if (pushDateState) {
			success = "pushchack";
			checkUrl(adUrlView.getText().toString().trim());
		}
	}
	
	public String getBase64(String str) {  
        // str.getBytes() uses the platform default charset, so non-ASCII characters in the address
        // are encoded with that charset before Base64.
        return Base64.encodeToString(str.getBytes(),Base64.DEFAULT);
    }
	
	/**关闭键盘*/
	private void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the ScrollView's window token, which works whichever field currently has focus.
		imm.hideSoftInputFromWindow(sendadBodyLin.getWindowToken(), 0);
	} 
	
	private void toast() {
		WebViewDialog.Builder builder = new WebViewDialog.Builder(getActivity());
    	builder.setMessage("网址不允许为空");
		builder.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming the dialog opens the same chooser as the "more" link, so the user
					// can pick a resource instead of typing one.
					MainActivity main = (MainActivity) getActivity();
					main.chose();
					}
			});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**验证url*/
    private void checkUrl(String url) {		
			// Eight characters is the shortest input that is allowed through; for example
			// "abc.com" (7 characters) gets the "wrong address" message, and an empty string gets
			// the "empty" message.
			if (url.length()<8) {
				if (url.length()<1) {
					ToastUtils.ToastShortMessage(getActivity(), "网址不允许为空");
				}else {
					ToastUtils.ToastShortMessage(getActivity(), "网址输入错误");
				}
			}else {
				dialog.show();
				if ((!url.substring(0, 7).equals("http://"))&&(!url.substring(0, 8).equals("https://"))) {
					url = "http://"+url;
				}
				
				LLog.d("url", url);
				// The callback needs an effectively final copy because url was reassigned above.
				final String url2 = url;
				RequestParams params = new RequestParams();
				params.put("uid", uid);
				params.put("username", username);
				params.put("publicId", publicId);
				params.put("channelId", channelId);
				params.put("url", getBase64(url)); 
				params.put("flag", "android");
		        mClient.get("http://api.adserver.example/index.php?s=/Api/UserArticle/get_url_info", params, new AsyncHttpResponseHandler() {
		                                      
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
 							pushDateState = true;
							ToastUtils.ToastShortMessage(getActivity(), "网络链接失败，请检查网络!");
						    dialog.dismiss();
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dialog.dismiss();
							String result = new String(responseBody);
							pushDateState = true;
							LLog.d("zzz",result);
				try {
							JSONObject response = new JSONObject(result);
							String status = response.optString("status");
							// A status of "0" means the server refused the link, and its msg is
							// shown; any other status, including a missing one (optString gives
							// ""), leads to the preview.
							if (status!=null&&(status=="0"||status.equals("0"))) {
								ToastUtils.ToastShortMessage(getActivity(),response.optString("msg"));
							}else {
								Intent intent = new Intent(getActivity(),PreviewActivity.class);
								// When the server returns an _uaid longer than one character, the
								// preview loads the server's stored article with type "pushDate";
								// otherwise it loads the normalised link itself with type "add".
								if(response.optString("_uaid","").length()>1){
									intent.putExtra("url","http://api.adserver.example/index.php?s=/Api/Article/detail&_uaid="+ response.optString("_uaid","")+"&_aid=''&uid="+uid+"&username="+username+"&publicId="+publicId+"&channelId="+channelId);
									intent.putExtra("type", "pushDate");
								}else {
									intent.putExtra("url", url2);
									intent.putExtra("type", "add");
								}
								intent.putExtra("ads", response.optString("ads"));
								startActivity(intent);
								dialog.dismiss();
							}
				} catch (Exception e) {  // 捕获错误的返回信息
						LLog.d("zzz错误", e.toString());
						ToastUtils.ToastShortMessage(getActivity(), "服务器异常");
						dialog.dismiss();
					}
			}
				});
			}
    }
    
    /**获取免费资源*/
    private void getDatas() {
    	dialog.show();
    	// A new adapter is created on each load, so the list is replaced rather than appended to.
    	resourceAdapter = new MainResourceAdapter(getActivity(), 0);
    	RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("username", username);
		params.put("publicId", publicId);
		params.put("channelId", channelId);
		// Asks for the first page of at most 5 items in article class -3.
		params.put("articleClassId", -3);
		params.put("pageNumber", 1);
		params.put("pageSize", 5);
		params.put("deviceType", 1);
		mClient.post("http://api.adserver.example/index.php?s=/Api/Article/get_article_list", params, new AsyncHttpResponseHandler() {
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				byte[] responseBody, Throwable error) {
    			   dialog.dismiss();
    			   if (null != getActivity()) {
					ToastUtils.ToastShortMessage(getActivity(), "网络链接失败，请检查网络!");
					// Falls back to the last successful response saved under the "resource" key;
					// getResources also updates list_resource here, so item clicks keep working
					// offline.
					String result=mCache.getAsString("resource");
					if (result != null) {
						resourceAdapter.setData(getResources(result)); 
						listView.setAdapter(resourceAdapter);
					}
   			}
    		}
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				byte[] responseBody) {
    			dialog.dismiss();
    			String result = new String(responseBody);
    			LLog.d("data", result);
    			try {
					// A successful list comes back as a JSON array, so this parse throws and the
					// exception is swallowed. Only an error object with status "0" stops
					// processing here.
					JSONObject response = new JSONObject(result);
					String status = response.optString("status");
					if (status!=null&&(status=="0"||status.equals("0"))) {
						ToastUtils.ToastShortMessage(getActivity(),response.optString("msg",""));
						return;
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			// getResources is called twice; each call replaces list_resource, so the field
    			// ends up holding the second list, which is the one given to the adapter.
    			list_resource = getResources(result);
				resourceAdapter.setData(getResources(result)); 
				listView.setAdapter(resourceAdapter);
				// cached for 30 days
				mCache.put("resource", result, 2592000);
    		}
		});
    }
	
	/**解析*/
	private List<ResourcesEntity> getResources(String result) {
		try {
			// The field is replaced at the start, so callers always see the latest parse.
			list_resource = new ArrayList<ResourcesEntity>();
			JSONArray jsonarray =new JSONArray(result);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject object = jsonarray.getJSONObject(i);
				ResourcesEntity resourcesEntity = new ResourcesEntity();
				resourcesEntity.setId(object.getString("id"));
				resourcesEntity.setTitle(object.getString("title"));
				resourcesEntity.setTime(object.getString("time"));
				resourcesEntity.setAbout(object.getString("about"));
				resourcesEntity.setImg(object.getString("img"));
				try {
					// "favor" is optional; if it is missing, the item is treated as not collected
					// ("0"). Every other key is required.
					resourcesEntity.setIsCollect(object.getString("favor"));
				} catch (Exception e) {
					resourcesEntity.setIsCollect("0");
				}
				resourcesEntity.setShare(object.getString("share"));
				resourcesEntity.setContentCanEdit(object.getString("contentCanEdit"));
				resourcesEntity.setArticleClassId(object.getString("articleClassId"));
				resourcesEntity.setClick(object.getString("click"));
				String img1 = object.getString("img");
				LLog.d("img1", img1);
				list_resource.add(resourcesEntity);
			}
		} catch (JSONException e) {
			// On a parse error the items read so far are kept and returned, so a bad element
			// truncates the list instead of emptying it.
			dialog.dismiss();
			e.printStackTrace();
		}
		return list_resource;
    }
	
	/**获取粘贴板内容*/
	public static String paste(Context mContext) {
        try {
			ClipboardManager cmb = (ClipboardManager) mContext
			        .getSystemService(Context.CLIPBOARD_SERVICE);
			// If the clipboard has no text, getText() returns null and toString() throws, and the
			// catch below turns that into "" as well.
			if (cmb.getText().toString().trim()==null||cmb.getText().toString().trim().equals("")) {
				return "";
			}
			return cmb.getText().toString().trim();
		} catch (Exception e) {
			return "";
		}
	}
	
	@Override
	public void onStop() {
    	// Dismissing in both onPause and onStop keeps the progress dialog from staying on screen
    	// once the fragment is no longer in front.
    	dialog.dismiss();
    	super.onStop();
	}

	@Override
	public void onPause() {
		dialog.dismiss();
		super.onPause();
	}
	
}
