/*
 * Lets the user enter a search term, keeps a history of past terms, and passes the chosen term
 * back through shared static state rather than an activity result. initView first picks a
 * SharedPreferences store from the "seachFrom" extra, and loadDate then reads the history from it
 * as a JSON array under "seachHistory". After that, initLinsten wires the buttons. A search writes
 * the trimmed text to AppHolder.KEY_WORD and finishes, and the three tab buttons record their
 * choice in AppHolder.SEACH_POSITION.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.freead.R;
import com.example.freead.adapter.SeachHistoryAdapter;
import com.example.freead.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SeachActivity extends Activity{
	
	private Button AllBtn,middleBtn,rightBtn,seachBtn,cleanBtn;	
	private ListView listView;
	private SeachHistoryAdapter seachHistoryAdapter;
	private EditText editText;
	private List<String> seachList=new ArrayList<String>();
	private String seachFrom;
	private LinearLayout layout;
	private SharedPreferences sharedPreferences;
	private ImageView backImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach);
		//添加Activity到容器中
        ExitApplication.getInstance().addActivity(this);		
        View topview=findViewById(R.id.common_titlebar_top);
		// The top bar and the translucent status bar are used only when gesSdkVersion returns
		// "success"; otherwise the top view is hidden.
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion() =="success") {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			topview.setVisibility(View.GONE);			
		}		
		initView();		
	}  
	private void initView() {		
		AllBtn=(Button)findViewById(R.id.seach_btn_all);
		middleBtn=(Button)findViewById(R.id.seach_btn_middle);
		rightBtn=(Button)findViewById(R.id.seach_btn_right);
		seachBtn=(Button)findViewById(R.id.common_titlebar_btn_right);
		cleanBtn=(Button)findViewById(R.id.seach_clean);	
		backImg=(ImageView)findViewById(R.id.common_titlebar_btn_left);
		listView=(ListView)findViewById(R.id.seachHistoryList);
		editText=(EditText) findViewById(R.id.common_titlebar_tv_title);
		layout=(LinearLayout) findViewById(R.id.seach_top);
		// Clearing KEY_WORD on entry means that leaving through the back image leaves an empty
		// keyword for whoever reads it next.
		editText.setText("");
		AppHolder.KEY_WORD="";
		Bundle extras =getIntent().getExtras();
		// Without extras there is no "seachFrom" value to choose a history store, so the user is
		// sent back to SplashActivity.
		if(extras == null){
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(intent);
			finish();
		}else{
			seachFrom=extras.getString("seachFrom");
			// "MainAd" shows the tab row and uses the ad history, and "ChooseAd" uses the same
			// store but hides the tabs and inherits AD_POSITION. Any other value uses a separate
			// resources history with the tabs hidden.
			if(seachFrom.equals("MainAd")){
				layout.setVisibility(View.VISIBLE);
				sharedPreferences=getSharedPreferences("SeachAdHistory", Context.MODE_PRIVATE);
			}else if(seachFrom.equals("ChooseAd")){
				sharedPreferences=getSharedPreferences("SeachAdHistory", Context.MODE_PRIVATE);
				layout.setVisibility(View.GONE);			
				AppHolder.SEACH_POSITION=AppHolder.AD_POSITION;
			}else{
				sharedPreferences=getSharedPreferences("SeachResourcesHistory", Context.MODE_PRIVATE);
				layout.setVisibility(View.GONE);				
			}
		}
		loadDate();
		initLinsten();			
	}
	@SuppressLint("ResourceAsColor") private void initLinsten() {		
		// Each tab writes its own code to SEACH_POSITION and marks itself selected with the "0"
		// drawable variant and white text, resetting the other two to plain drawables and gray
		// 0xFF404040 text.
		AllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHolder.SEACH_POSITION="0";
				AllBtn.setBackgroundResource(R.drawable.nav_left0);
				middleBtn.setBackgroundResource(R.drawable.nav_middle);
				rightBtn.setBackgroundResource(R.drawable.nav_right);
				AllBtn.setTextColor(0xFFFFFFFF);
				middleBtn.setTextColor(0xFF404040);
				rightBtn.setTextColor(0xFF404040);
			}
		});
		middleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHolder.SEACH_POSITION="5";
				AllBtn.setBackgroundResource(R.drawable.nav_left);
				middleBtn.setBackgroundResource(R.drawable.nav_middle0);
				rightBtn.setBackgroundResource(R.drawable.nav_right);
				AllBtn.setTextColor(0xFF404040);
				middleBtn.setTextColor(0xFFFFFFFF);
				rightBtn.setTextColor(0xFF404040);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHolder.SEACH_POSITION="3";
				AllBtn.setBackgroundResource(R.drawable.nav_left);
				middleBtn.setBackgroundResource(R.drawable.nav_middle);
				rightBtn.setBackgroundResource(R.drawable.nav_right0);
				AllBtn.setTextColor(0xFF404040);
				middleBtn.setTextColor(0xFF404040);
				rightBtn.setTextColor(0xFFFFFFFF);
			}
		});
		seachBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				closeKeyboard();
				// Removes an earlier identical entry so the term is appended fresh at the end,
				// keeping the list oldest-first. Because every add passes through this check, at
				// most one copy can exist, so stopping at the first match is enough.
				if(editText.getText().toString().trim().length()>0){					
					for(int i=0;i<seachList.size();i++){
						if(editText.getText().toString().trim().equals(seachList.get(i)))
						{
							seachList.remove(i);
							i=i-1;
							break;
						}
					}
					// Example: with history [a, b, c], searching "a" removes it and appends it,
					// giving [b, c, a].
					seachList.add(editText.getText().toString().trim());	
					SharedPreferences.Editor editor=sharedPreferences.edit();
					// The whole list is rewritten as one JSON array each time, and commit writes
					// it synchronously before finish.
					editor.putString("seachHistory", new JSONArray(seachList).toString());
					editor.commit();					
				}else{
					// An empty search skips the history and sets RENOVATE to "0", while KEY_WORD
					// below becomes "".
					AppHolder.RENOVATE="0";
				}
				AppHolder.KEY_WORD=editText.getText().toString().trim();
				finish();
			}
		});
		cleanBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// The store is cleared to "", not "[]". On the next load, parsing "" throws inside
				// loadDate's try, so the history simply starts empty.
				seachList.clear();
				seachHistoryAdapter.setData(seachList);
				listView.setAdapter(seachHistoryAdapter);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("seachHistory", "");
				editor.commit();
			}
		});
		backImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){				
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Row positions count from the end of the list, so with [a, b, c] tapping row 0
				// fills in "c", the newest term.
				editText.setText(seachList.get(seachList.size()-postion-1));				
			}
		});
	}
	private void loadDate(){
		try{			
			seachList.clear();					
			seachHistoryAdapter=new SeachHistoryAdapter(this);		
			// On first use the default "" fails to parse, and the catch block leaves seachList
			// empty.
			JSONArray js=new JSONArray(sharedPreferences.getString("seachHistory",""));
			if(js.length()>0){
				for(int i=0;i<js.length();i++){					
					seachList.add(js.getString(i));
				}
			}			
			seachHistoryAdapter.setData(seachList);
			listView.setAdapter(seachHistoryAdapter);					
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * The keyboard is hidden before the search button finishes the activity.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
