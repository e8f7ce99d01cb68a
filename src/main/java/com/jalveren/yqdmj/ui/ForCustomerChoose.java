/*
 * Search form for players: the area, age range, gender and active-status inputs are packed into a
 * bit mask and passed to PacketCodec.buildMessageRequest, and the resulting buffer is queued on
 * ApplicationContext.sendQueue. resultAdapter backs the result list; it starts null and is not
 * created in onCreate. Tapping a result stores its id in ApplicationContext and opens ObjectCards.
 * Loaded images go to resultAdapter and are announced by a broadcast that the
 * CustomerChooseReceiver registered in onCreate listens for. onDestroy unregisters both the
 * receiver and the image listener.
 */
package com.jalveren.yqdmj.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.NearbyPlayerAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class ForCustomerChoose extends BaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, ImageListener{
	private ImageButton backButton = null;
	private EditText areaInput = null;
	private Button timeButton = null;
	TextView displayTime = null;
	private EditText minInput = null;
	private EditText maxInput = null;
	private Button searchButton = null;
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	private RadioButton middleRadio = null;
	private RadioButton activeYesRadio = null;
	private RadioButton activeNoRadio = null;
	
	ListView resultList = null;
	NearbyPlayerAdapter resultAdapter = null;
	private CustomerChooseReceiver customerReceiver = null;
	/**
	 * Sent as the keyword; flag 0x0002 is set only when it is non-empty.
	 */
	String keyword = "";
	String area;
	String minAge;
	String maxAge;
	int gender;
	int activeFlag;
	/**
	 * Int extra carried by the image broadcast so that the receiver can recognise it.
	 */
	int resultTag = 0x999888;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_customer_choose);
		
		ImageLoader.getInstance(this).addListener(this);
		
		backButton = (ImageButton) findViewById(R.id.btn_back);
		areaInput = (EditText) findViewById(R.id.for_customer_choose_area);
		timeButton = (Button) findViewById(R.id.for_customer_choose_time);
		displayTime = (TextView) findViewById(R.id.for_customer_display_time);
		minInput = (EditText) findViewById(R.id.for_customer_choose_min);
		maxInput = (EditText) findViewById(R.id.for_customer_choose_max);
		maleRadio = (RadioButton) findViewById(R.id.for_customer_choose_male);
		femaleRadio = (RadioButton) findViewById(R.id.for_customer_choose_female);
		middleRadio = (RadioButton) findViewById(R.id.for_customer_choose_middle);
		activeYesRadio = (RadioButton) findViewById(R.id.for_customer_choose_active_yes);
		activeNoRadio = (RadioButton) findViewById(R.id.for_customer_choose_active_no);
		searchButton = (Button) findViewById(R.id.for_customer_choose_search);
		resultList = (ListView) findViewById(R.id.for_customer_choose_list);
		
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		
		customerReceiver = new CustomerChooseReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.customerChoose");
		registerReceiver(customerReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
			
		//点击选择时间按钮，显示日期选择框
		case R.id.for_customer_choose_time:
			// Calendar months are zero-based, the same base DatePickerDialog takes, so today's
			// date is passed as is.
			final Calendar calendar = Calendar.getInstance();
			DatePickerDialog dpd = new DatePickerDialog(ForCustomerChoose.this, 
					new ChooseDateListener(this), 
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dpd.show();			
			break;
			
		case R.id.for_customer_choose_search:
			// Hides the soft keyboard using the token of the window's decor view.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getWindow().peekDecorView();
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
		    // The shared result list is emptied before each new request is queued.
		    ApplicationContext.applyList.clear();
		    area = areaInput.getText().toString();
		    minAge = minInput.getText().toString();
		    maxAge = maxInput.getText().toString();
		    // Bit mask of active criteria: 0x01 area, 0x02 keyword, 0x04 age range, 0x08 active
		    // flag, 0x10 gender. For area "x", ages 10 and 20 and an empty keyword, the mask is
		    // 0x01|0x04|0x08|0x10 = 0x1D.
		    byte choose = 0;
		    if(!TextUtils.isEmpty(area))
		    {
		    	choose = (byte) (choose|0x0001);
		    }
		    if(!TextUtils.isEmpty(keyword))
		    {
		    	choose = (byte) (choose|0x0002);
		    }
		    
		    // Empty age fields become "0", so two empty fields give 0 and 0 and leave the
		    // age-range bit clear.
		    if(TextUtils.isEmpty(minAge))
		    {
		    	minAge = "0";
		    }
		    if(TextUtils.isEmpty(maxAge))
		    {
		    	maxAge = "0";
		    }
		    // Only digits pass, so negative or decimal input stops here with a toast and nothing
		    // is sent.
		    if(!minAge.matches("[0-9]+") || !maxAge.matches("[0-9]+"))
		    {
		    	ToastHelper.showToast(this, "输入的金币数只包含数字", 1000);
		    	return;
		    }
		    // If no gender radio is checked, gender keeps its value from the last search, or 0 on
		    // the first search.
		    if(maleRadio.isChecked())
		    {
		    	gender = 0;
		    }
		    if(femaleRadio.isChecked())
		    {
		    	gender = 1;
		    }
		    if(middleRadio.isChecked())
		    {
		    	gender = 2;
		    }
		    // The gender and active bits are set on every search, whatever the radios show.
		    choose = (byte) (choose|0x0010);
		    if(activeYesRadio.isChecked())
		    {
		    	activeFlag = 1;
		    }
		    if(activeNoRadio.isChecked())
		    {
		    	activeFlag = 0;
		    }
		    choose = (byte) (choose|0x0008);
		    int minAs = -1;
		    int maxAs = -1;
		    
		    try 
		    {
		    	// Digit-only strings can still overflow int; for example, "99999999999" throws
		    	// NumberFormatException and the method returns after a toast.
		    	minAs = Integer.parseInt(minAge);
		    	maxAs = Integer.parseInt(maxAge);
		    	
		    	// The age bit needs min strictly below max; equal values such as 5 and 5 are still
		    	// sent, but with the bit clear.
		    	if(minAs<maxAs)
					{
						choose = (byte) (choose|0x0004);
					}
		    }
		    catch(Exception e)
		    {
		    	ToastHelper.showToast(this, "输入输入的数字过大", 1000);
		    	return;
		    }
		    
		    ByteBuffer bb = PacketCodec.buildMessageRequest(choose, area, gender, 
		    		minAs, maxAs, keyword, activeFlag);
		    ApplicationContext.sendQueue.add(bb);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back finishes the activity, and the key is still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}  
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(customerReceiver);
		ImageLoader.getInstance(this).removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CardInfo aci = (CardInfo) resultAdapter.getItem(position);
		// The chosen card is handed over through ApplicationContext.targetUserId, which is set
		// before ObjectCards starts.
		ApplicationContext.targetUserId = aci.getCardX();
		Intent intent = new Intent(this, ObjectCards.class);
		startActivity(intent);
	}

	@Override
	public final void onImageLoaded(String imageUrl, Bitmap image) {
		// resultAdapter starts null, so images that arrive before it is set are dropped without a
		// broadcast.
		if(null != resultAdapter)
		{
			resultAdapter.attachBitmap(imageUrl, image);
			Intent intent = new Intent();
			intent.setAction("com.jalveren.customerChoose");
			intent.putExtra("com.jalveren.customerChoose", resultTag);
			ApplicationContext.instance.sendBroadcast(intent);
		}
	}
}
