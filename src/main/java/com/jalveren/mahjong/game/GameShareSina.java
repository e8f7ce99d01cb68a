/*
 * Shows a full-screen compose screen for a Weibo post. It loads the image that ImagePathResolver
 * returns for "share" at half size as a preview. It fills the input with preset text and shows how
 * many characters remain. publishToWeibo appends a timestamp and uploads the text with the image
 * at the storage root plus ApplicationContext.shareFilePath through WeiboAuth. The preview bitmap
 * belongs to this activity and is recycled in onDestroy. Any touch closes the screen.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImagePathResolver;
import com.jalveren.yqdmj.image.PathResolver;
import com.jalveren.yqdmj.share.WeiboAuth;
import com.jalveren.yqdmj.ui.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameShareSina extends BaseActivity
{
	private RelativeLayout frameLayout=null;
	private ImageView headImage=null;
	private ImageButton publishButton=null;
	private Button clearButton=null;
	TextView countText=null;
	EditText inputText=null;
	private int maxLength=140;
	
	private static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private PathResolver imageProvider;
	private String defaultText="\u6211\u6b63\u5728\u73a9Android\u7248#\u4e00\u8d77\u6253\u9ebb\u5c06#\uff0c\u8840\u6218\u9ebb\u5c06\u771f\u523a\u6fc0!\uff08\u5206\u4eab\u94fe\u63a5\uff1ahttp://share.example/app\uff09";
	
	private Bitmap shareBitmap=null;
	String extraText="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_share_sina);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		imageProvider=new ImagePathResolver();
		File file=imageProvider.resolveFile("share");
		// Decoding runs only when the resolver returns a file that exists; otherwise shareBitmap
		// stays null.
		if(file!=null && file.exists())
		{
			try
		    {
		        FileInputStream fis = new FileInputStream(file);
		        BitmapFactory.Options option=new BitmapFactory.Options();    
		        // A sample size of 2 halves each side, so a 1280x720 file decodes to 640x360, a
		        // quarter of the pixels.
		        option.inSampleSize=2;  
		        shareBitmap = BitmapFactory.decodeStream(fis,null,option);
		        fis.close();
		    }
		    catch (FileNotFoundException e)
		    {
		        e.printStackTrace();
		    }
		    catch (IOException e)
		    {
		        e.printStackTrace();
		    }
		}
		
		frameLayout=(RelativeLayout)this.findViewById(R.id.share_sina_frame);
		headImage=(ImageView)this.findViewById(R.id.game_share_sina_head);
		publishButton=(ImageButton)this.findViewById(R.id.game_share_sina_publish);
		clearButton=(Button)this.findViewById(R.id.game_share_sina_clear);
		countText=(TextView)this.findViewById(R.id.game_share_count);
		inputText=(EditText)this.findViewById(R.id.game_share_sina_input);
		inputText.setText(defaultText);
		// Puts the cursor after the preset text.
		inputText.setSelection(defaultText.length());
		try
		{
			// Remaining count is 140 minus half the GB2312 byte length. Chinese characters take 2
			// bytes and ASCII takes 1, so 10 Chinese characters plus 4 letters make 24 bytes; 24/2
			// = 12, and 128 is shown. Odd byte counts round down.
			countText.setText((140-defaultText.getBytes("GB2312").length/2)+"");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// A null bitmap leaves the preview empty.
		headImage.setImageBitmap(shareBitmap);
		
		frameLayout.setOnClickListener(new GameShareSinaClickListener(this));
		publishButton.setOnClickListener(new GameShareSinaClickListener(this));
		clearButton.setOnClickListener(new GameShareSinaClickListener(this));
		inputText.addTextChangedListener(new WeiboTextWatcher(this));
	}
	
	//发布微博：输入的文字加上时间，附带截图
	static void publishToWeibo(GameShareSina sina)
	{
		Date date=new Date(System.currentTimeMillis());
		// Uses the default locale and time zone in 24-hour form. Typed text "hi" becomes "hi(" +
		// the time + ")".
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();
		String imagePath=new StringBuilder(String.valueOf(absolutePath)).append(ApplicationContext.shareFilePath).toString();
		// getInstance makes this activity WeiboAuth's current one before the upload. The upload
		// uses the session that checkSession or login stored.
		WeiboAuth.getInstance(sina).shareStatus(sina.inputText.getText().toString()+"("+time+")",imagePath);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return super.onTouchEvent(event);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check covers the case where no preview was decoded. Clearing the field means
		// the recycled bitmap cannot be touched again.
		if(shareBitmap!=null)
		{
			shareBitmap.recycle();
			shareBitmap=null;
		}
	}
}
