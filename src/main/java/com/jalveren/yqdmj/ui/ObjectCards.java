/*
 * Shows another member's profile card from the shared ApplicationContext.cardInfo record, and
 * offers actions on that member: invite to a game, add or remove as friend, write a letter, or
 * send a gift. onCreate binds the views. If no card data has arrived yet, it queues a request for
 * ApplicationContext.targetUserId on the shared send queue, then registers a receiver for the
 * "com.jalveren.objectCard" action. onResume redraws from cardInfo, and when cardInfoReceived is
 * set it runs the three refresh methods and clears that flag. The avatar bitmap arrives later
 * through onImageLoaded, which hands a matching image to the handler as a message.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.yqdmj.model.ChatMessage;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DistanceFormatter;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.NumberFormatter;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.ChooseGiftPage;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 会员名片
 */
public class ObjectCards extends BaseActivity implements
		ImageListener{
	
	private Button backButton=null;
	private TextView userIdText=null;
	ImageView concernImage=null; //关注图标
	TextView concernNumber=null;
	TextView concernText=null;
	private TextView concernTipText=null; //交集时的后带语句
	
	ImageView  headImage=null; //会员头像
	private TextView nameText=null; //会员的名字
	private TextView distanceText=null;    //距离信息
	private ImageView sexImage=null; //会员的性别
	private ImageView stateImage=null; //会员是否在线的小灯
	private TextView signatureText=null; //签名文字信息
	
	ImageView addFriendImage=null; //添加好友的图标

	private TextView birthdayText=null; //年龄
	private TextView constellationText=null; //星座
	
	private TextView lastPlayText=null; //上次的打牌时间
	/**
	 * Shared image loader. This activity adds itself as a listener in onCreate and removes itself
	 * in onDestroy, and the two calls must stay paired.
	 */
	private ImageLoader cardManager = null;
	
	RelativeLayout experienceClick=null;
	RelativeLayout charmClick=null;
	ImageView experienceImage=null; //经验图标
	TextView experienceCountText=null; //经验数量

	TextView titleAllText=null; //用户头衔的统计
	TextView titleNameText=null; //用户头衔名称统计
	ImageView charmImage=null;  //用户的魅力大图标
	TextView charmCountText=null;
	TextView giftCountText=null; //礼物数量
	
	LinearLayout experienceItemLayout=null; //经验详情
	
	private TextView allTimesText=null; //总局数
	private TextView winTimesText=null; //总胜局数
	private TextView lostTimesText=null; //总负局数
	private TextView drawTimesText=null; //总平局数
	private TextView winRateText=null;	 //总胜率
	
	private TextView maxWinGoldText=null; //最大赢金币数量
	private TextView spareText=null;
	
	LinearLayout charmItemLayout=null; //魅力的显示项目

	private TextView gift1CountText=null; //一等礼物上面的显示个数
	private TextView gift2CountText=null; //二等礼物上面的显示个数
	private TextView gift3CountText=null; //三等礼物上面的显示个数
	private TextView gift1NameText=null; //一等礼物说明
	private TextView gift2NameText=null; //二等礼物说明
	private TextView gift3NameText=null; //三等礼物说明

	private TextView gift1CharmText=null; //一等礼物魅力值
	private TextView gift2CharmText=null; //二等礼物魅力值
	private TextView gift3CharmText=null; //三等礼物魅力值

	/**
	 * Set in onCreate when data is already present, in onResume when cardInfoReceived is true, or
	 * through resetCards. Only btn_letter reads it.
	 */
	boolean dataLoaded=false;   //会员信息加载完成之后设为True，防止LetterMessage需要时没有取得数据的情况
	
	/**
	 * Created and registered at the end of onCreate, and unregistered in onDestroy. Calling
	 * unregisterReceiver on a receiver that was never registered throws, so both calls must stay.
	 */
	private ObjectCardsReceiver receiver=null; //名片广播接收器
	/**
	 * Built in the field initializer, so it exists before onCreate adds this activity as an image
	 * listener. It receives avatar bitmaps from onImageLoaded as messages with what 69910.
	 */
	private Handler handler = new ObjectCardsHandler(this);
	
	/**
	 * 创建界面（该界面承载着和另外一个会员的互动）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById below, because lookups return null
		// until then.
		setContentView(R.layout.object_card);
		// The listener is added before refreshCardInfo calls loadImage, so a loaded avatar can
		// reach onImageLoaded.
		cardManager = ImageLoader.getInstance(getApplicationContext());
		cardManager.addListener(this);		
		backButton=(Button)findViewById(R.id.btn_back); //返回键
		userIdText=(TextView)findViewById(R.id.user_id); //会员ID信息
		concernImage=(ImageView)findViewById(R.id.object_card_concern); //关注图标
		concernNumber=(TextView)findViewById(R.id.concern_number); //关注数量
		concernText=(TextView)findViewById(R.id.concern_change); //关注文字
		concernTipText=(TextView)findViewById(R.id.concern_txt); //交集时的特殊文字
		// The tip stays hidden until refreshCardInfo sees concern state 2 or 3.
		concernTipText.setVisibility(View.GONE);

		headImage=(ImageView)findViewById(R.id.object_card_head); //会员头像
		nameText=(TextView)findViewById(R.id.object_card_name); //会员的名字
		distanceText=(TextView)findViewById(R.id.object_card_distance); //会员距离
		
		sexImage=(ImageView)findViewById(R.id.object_card_sex); //会员的性别
		stateImage=(ImageView)findViewById(R.id.object_card_state); //会员是否在线的小灯
		signatureText=(TextView)findViewById(R.id.object_card_signature); //签名文字信息
		addFriendImage=(ImageView)findViewById( R.id.is_add_friend_img); //添加好友的图标
		
		birthdayText=(TextView)findViewById(R.id.object_card_birthday); //生日
		constellationText=(TextView)findViewById(R.id.object_card_constellation); //星座
		lastPlayText=(TextView)findViewById(R.id.last_play_time);
		
		experienceImage=(ImageView)findViewById(R.id.experience_img);
		experienceCountText=(TextView)findViewById(R.id.experience_count); //经验数量

		//用户头衔的统计
		titleAllText=(TextView)findViewById(R.id.tital_all);
		titleNameText=(TextView)findViewById(R.id.tital_name); //用户头衔名称统计
		charmImage=(ImageView)findViewById(R.id.charm_img);  //用户的魅力大图标
		charmCountText=(TextView)findViewById(R.id.charm_count);
		giftCountText=(TextView)findViewById(R.id.gift_count); //礼物数量
		
		experienceClick=(RelativeLayout)findViewById(R.id.experience_click);
		charmClick=(RelativeLayout)findViewById(R.id.charm_click);
		//负责二种变换的变换响应监听器
		experienceClick.setOnClickListener(new ObjectCardsTabListener(ObjectCards.this));
		charmClick.setOnClickListener(new ObjectCardsTabListener(ObjectCards.this));
		//返回、关注、头像的响应监听器
		backButton.setOnClickListener(new ObjectCardsClickListener(ObjectCards.this));
		concernImage.setOnClickListener(new ObjectCardsClickListener(ObjectCards.this));	
		headImage.setOnClickListener(new ObjectCardsClickListener(ObjectCards.this));
		experienceItemLayout=(LinearLayout)findViewById(R.id.experience_item_linear); //经验详情
		charmItemLayout=(LinearLayout)findViewById(R.id.charm_item_linear); //魅力的显示项目
		// Only the experience details are visible at start. The tab listener switches between the
		// two layouts.
		charmItemLayout.setVisibility(View.GONE);
		allTimesText=(TextView)findViewById(R.id.all_times_count); //总局数
		winTimesText=(TextView)findViewById(R.id.win_times_count); //总胜局数
		lostTimesText=(TextView)findViewById(R.id.lost_times_count); //总负局数
		drawTimesText=(TextView)findViewById(R.id.ping_times_count); //总平局数
		winRateText=(TextView)findViewById(R.id.win_times_probability);	 //总胜率
		maxWinGoldText=(TextView)findViewById(R.id.win_max_gold); //最大赢金币数量
				
		//三等礼物
		gift1CountText=(TextView)findViewById(R.id.gift1_count); //一等礼物上面的显示个数
		gift2CountText=(TextView)findViewById(R.id.gift2_count);//二等礼物上面的显示个数
		gift3CountText=(TextView)findViewById(R.id.gift3_count);//三等礼物上面的显示个数

		gift1CountText=(TextView)findViewById(R.id.gift1_count); //一等礼物上面的显示个数
		gift2CountText=(TextView)findViewById(R.id.gift2_count);//二等礼物上面的显示个数
		gift3CountText=(TextView)findViewById(R.id.gift3_count);//三等礼物上面的显示个数

		gift1NameText=(TextView)findViewById(R.id.gift1_name); //一等礼物说明
		gift2NameText=(TextView)findViewById(R.id.gift2_name); //二等礼物说明
		gift3NameText=(TextView)findViewById(R.id.gift3_name); //三等礼物说明
		gift1CharmText=(TextView)findViewById(R.id.gift1_charm); //一等礼物魅力值
		gift2CharmText=(TextView)findViewById(R.id.gift2_charm); //二等礼物魅力值
		gift3CharmText=(TextView)findViewById(R.id.gift3_charm); //三等礼物魅力值
		//******************从网络检索会员信息*********
		if(ApplicationContext.cardInfoReceived==false) //名片数据尚未取得时发送查询请求
		{
			// 发送会员信息查询请求
			ApplicationContext.cardInfo.setConcernState(0); //重置关注状态
			// The concern state is reset before the request, so a value left over from a
			// previously shown card is not drawn while the reply is pending. The packet is only
			// added to the shared queue here; 13 is passed to the codec as is.
			ByteBuffer bb= PacketCodec.buildTimedAction(ApplicationContext.targetUserId, 13);
			ApplicationContext.sendQueue.add(bb);//加入网络请求队列
		}
		else 
		{
			// Data already present, so the letter button works at once instead of showing the
			// not-loaded toast.
			dataLoaded=true;
		}
		//****************从网络检索会员信息*********
		//启用接收消息队列接受指令
		receiver=new ObjectCardsReceiver(this,(byte)(0)); //生成接收类并和本部件绑定
		IntentFilter filter = new IntentFilter(); //接收消息队列
		filter.addAction("com.jalveren.objectCard");
		registerReceiver(receiver, filter);//注册接收类
	}
	
	// 名片数据已返回：之后可以写信
	static void resetCards(ObjectCards cards)
	{
		// Static helper that marks the card data as loaded, so btn_letter opens the letter screen
		// instead of showing a toast.
		cards.dataLoaded=true;
	}

	//显示用户信息，当点击其他用户的头像时需要更新
	final void refreshCardInfo()
	{
		//*****************其他用户的数据显示
		//名片加好友单独显示
		
		if(ApplicationContext.cardInfo.getFriendState()==0)
		{
			// Friend state 0 shows the add label and 1 shows the delete label. Any other value
			// leaves the previous background untouched.
			addFriendImage.setBackgroundResource(R.drawable.app_add_friend_txt); //不是好友
		}
		else if(ApplicationContext.cardInfo.getFriendState()==1)
		{
			addFriendImage.setBackgroundResource(R.drawable.app_delete_friend_txt); //已是好友
		}
		
		// The concern states are handled below. 0 and 2 draw "not concerned", 1 and 3 draw
		// "concerned", and 2 and 3 also show the tip text. Other values change neither the icon
		// nor the tip.
		concernNumber.setText(new StringBuilder().append(ApplicationContext.cardInfo.getConcernCount()).toString());
		//设置关注图标
		if(ApplicationContext.cardInfo.getConcernState()==0)
		{
			concernText.setText(this.getResources().getString(R.string.app_concern));
			concernImage.setBackgroundResource(R.drawable.app_card_concern);
			concernTipText.setVisibility(View.GONE);   //交集时的特殊文字显示
		}
		else if(ApplicationContext.cardInfo.getConcernState()==1)
		{
			concernText.setText(this.getResources().getString(R.string.app_concerned));
			concernImage.setBackgroundResource(R.drawable.app_card_concerned);
			concernTipText.setVisibility(View.GONE);   //交集时的特殊文字显示
		}
		else if (ApplicationContext.cardInfo.getConcernState()==2)
		{
			concernText.setText(this.getResources().getString(R.string.app_concern));
			concernImage.setBackgroundResource(R.drawable.app_card_concern);
			concernTipText.setVisibility(View.VISIBLE);   //交集时的特殊文字显示
		}
		else if (ApplicationContext.cardInfo.getConcernState()==3)
		{
			concernText.setText(this.getResources().getString(R.string.app_concerned));
			concernImage.setBackgroundResource(R.drawable.app_card_concerned);
			concernTipText.setVisibility(View.VISIBLE);   //交集时的特殊文字显示
		}
		// Only requests the avatar. The bitmap arrives later through onImageLoaded, which matches
		// it against the same head ID. The true argument is passed to the loader as is.
		cardManager.loadImage(ApplicationContext.cardInfo.getHeadId(),true);
		nameText.setText(ApplicationContext.cardInfo.getNickname()); //会员的名字
		userIdText.setText("ID: "+ApplicationContext.cardInfo.getUserId()); //设置ID号码
		//经验数设置
		this.experienceCountText.setText(this.getResources().getString(R.string.app_Level)+
				NumberFormatter.getInstance().formatLevel(ApplicationContext.cardInfo.getExperience()));
		// showTitle writes the title straight into titleNameText, using the same experience value
		// as the level text above.
		NumberFormatter.getInstance().showTitle(ApplicationContext.cardInfo.getExperience(),this.titleNameText);
		
		//计算魅力值
		this.charmCountText.setText(new StringBuilder().append(ApplicationContext.cardInfo.getCharm()).toString());
		// The total sums all six gift counts, though only three have detail slots. Counts 2, 0, 1,
		// 0, 0, 3 show "收到6份礼物".
		int giftCount=ApplicationContext.cardInfo.getGift1Count()+ApplicationContext.cardInfo.getGift2Count()+
		ApplicationContext.cardInfo.getGift3Count()+ApplicationContext.cardInfo.getGift4Count()+ApplicationContext.cardInfo.getGift5Count()+ApplicationContext.cardInfo.getGift6Count();
		this.giftCountText.setText(	"收到"+ giftCount+"份礼物");
		// Sex 0 shows the male icon and 1 the female icon. Other values keep the old icon.
		if(ApplicationContext.cardInfo.getSex()==0) //性别显示
		{
			sexImage.setBackgroundResource(R.drawable.app_male); //设置为男性性别
		}
		else if(ApplicationContext.cardInfo.getSex()==1) //1为女性
		{
			sexImage.setBackgroundResource(R.drawable.app_female); //设置为女性性别
		}
		
		// User ID 10 always shows the online light, whatever its online state says.
		if(10==ApplicationContext.cardInfo.getUserId()) //如果是系统服务器
		{
			stateImage.setBackgroundResource(R.drawable.app_card_on); //设置为在线状态
		}
		else //其他用户
		{
			// Online state 0 shows the offline image, 1 online, and 2 in a game. Other values
			// leave the light as it was.
			if(ApplicationContext.cardInfo.getOnlineState()==0) //不在线时显示
			{
				stateImage.setBackgroundResource(R.drawable.app_transfer_img); //设置为会员不在线状态
			}
			else if(ApplicationContext.cardInfo.getOnlineState()==1) //在线状态
			{
				stateImage.setBackgroundResource(R.drawable.app_card_on); //设置为会员在线状态
			}
			else if(ApplicationContext.cardInfo.getOnlineState()==2) //2为游戏状态
			{
				stateImage.setBackgroundResource(R.drawable.app_card_busy); ///设置为会员游戏状态
			}		
		}
		// trim is called directly on the signature, so a null value would throw here.
		signatureText.setText(ApplicationContext.cardInfo.getSignature().trim()); //会员签名显示

		//计算距离
	    String  isThere= ApplicationContext.cardInfo.getLocation(); //位置信息
	    // The raw location string goes to DistanceFormatter, and "km" is appended to its result.
	    distanceText.setText(new StringBuilder().append(DistanceFormatter.formatDistance(isThere)).append("km").toString()); //显示距离
			
		//***************如果对方的生日信息为空显示0岁********************************************
		try{
			// Any exception while parsing the birthday is swallowed, which leaves the age and
			// constellation texts as they were. The last-play text below still runs.
			if(TextUtils.isEmpty(ApplicationContext.cardInfo.getBirthday()))   //如果生日信息为空
			{
				birthdayText.setText("0岁");
			}	
			else if(ApplicationContext.cardInfo.getBirthday().length()>0)
			{
				// The year is the text before the first dash. A "0000" year means no real
				// birthday, so the age shows 0 and the constellation is skipped.
				int dashIndex=ApplicationContext.cardInfo.getBirthday().indexOf("-");
				if(ApplicationContext.cardInfo.getBirthday().substring(0,dashIndex).equals("0000")) //0000-*的情况下
				{
					birthdayText.setText("0岁"); //设置年龄
				}
				else //生日信息有效
				{
					// A day count of zero or less, meaning a birthday of today or in the future,
					// shows age 0.
					int days=DateFormatter.daysSince(ApplicationContext.cardInfo.getBirthday());
					if(days<=0) //负数，则年龄为0
					{
						birthdayText.setText("0岁"); //设置年龄
					}
					else
					{
						// Age is the current year in GMT+8 minus the birth year, so it counts
						// whole calendar years. It gives the same number before and after the
						// birthday within a year.
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
						int nowYear=c.get(Calendar.YEAR);
						int sendYear=Integer.parseInt(ApplicationContext.cardInfo.getBirthday().substring(0,dashIndex));
						int age=nowYear-sendYear;
						birthdayText.setText(new StringBuilder().append(age).append("岁").toString()); //设置年龄
					}
					  //星座计算
					String sMonth=ApplicationContext.cardInfo.getBirthday().substring(5,7);
					String sDate=ApplicationContext.cardInfo.getBirthday().substring(8,10);
					int _sMonth=0;
					int _sDate=0;
					// A leading zero is dropped before parsing, e.g. month "07" becomes 7 and day
					// "10" stays 10.
					if(sMonth.substring(0,1).equals("0"))  //前头为0的时候
					{
						_sMonth=Integer.parseInt(sMonth.substring(1,2)); //截取第二位
					}
					else
					{
						_sMonth=Integer.parseInt(sMonth);
					}
					if(sDate.substring(0,1).equals("0"))   //前头为0的时候
					{
						_sDate=Integer.parseInt(sDate.substring(1,2)); //截取第二位
					}
					else
					{
						_sDate=Integer.parseInt(sDate);
					}
					//星座进行计算
					constellationText.setText(NumberFormatter.getInstance().formatConstellation(_sMonth, _sDate));
				}
			}	
		}
		catch(Exception e)
		{
			
		}
		// An all-zero timestamp or an empty string means the member has never played, and shows
		// the plain text.
		if(ApplicationContext.cardInfo.getLastPlayTime().equals("0000-00-00 00:00:00") || ApplicationContext.cardInfo.getLastPlayTime().equals("")) //如果还从未打牌
		{
			lastPlayText.setText(this.getResources().getString(R.string.app_card_is_table));
		}
		else
		{
			// The prefix text is followed by the time-ago string DateFormatter builds from the
			// last-play timestamp.
			lastPlayText.setText(this.getResources().getString(R.string.app_card_is_table_time)+DateFormatter.formatTimeAgo(ApplicationContext.cardInfo.getLastPlayTime()));
		}


		//*****************其他用户的数据显示
	}
	
	/**
	 * 刷新简报信息
	 */
	final void refreshStats()
	{
		
		// Stays 0 unless both totals are non-zero.
		float winRate=0.0f;
		int all=ApplicationContext.cardInfo.getTotalGames(); //总局数
		int win=ApplicationContext.cardInfo.getWinGames(); //总胜局数
		ApplicationContext.cardInfo.getTotalRecord();
		allTimesText.setText(new StringBuilder().append(all).toString());
		winTimesText.setText(new StringBuilder().append(win).toString());
		lostTimesText.setText(new StringBuilder().append(ApplicationContext.cardInfo.getLostGames()).toString());
		drawTimesText.setText(new StringBuilder().append(ApplicationContext.cardInfo.getDrawGames()).toString());
		// A zero total would divide by zero, and zero wins gives 0% anyway, so both cases print
		// "0%" directly.
		if(all==0)
		{
			winRateText.setText("0%");
		}
		else if(win==0)
		{
			winRateText.setText("0%");
		}
		else
		{
			// The rate is scaled by 1000, truncated, then divided by 10, leaving one decimal
			// without rounding. With 2 wins of 3 games: 666.66 → 666 → "66.6%".
			winRate=((float)(win)/all)*1000f;
			int winRateInt=(int)(winRate); //转换结果
			winRateText.setText(new StringBuilder().append(winRateInt/10f).append("%").toString());
		}
		// The largest single gold win, printed as a plain number.
		maxWinGoldText.setText(new StringBuilder().append(ApplicationContext.cardInfo.getMaxWinGold()).toString());
	}
	
	/**
	 * 刷新详情信息
	 */
	final void refreshGifts()
	{
		//三等礼物
		if(ApplicationContext.cardInfo.getGift1Count()>0) //一等礼物显示
		{
			// A count of zero or less shows "x0". Otherwise "x" is followed by the count, e.g. 4
			// gives "x4".
			gift1CountText.setText("x"+ApplicationContext.cardInfo.getGift1Count());
		}
		else
		{
			gift1CountText.setText("x0");
		}
		if(ApplicationContext.cardInfo.getGift2Count()>0) //二等礼物显示
		{
			gift2CountText.setText("x"+ApplicationContext.cardInfo.getGift2Count());
		}
		else
		{
			gift2CountText.setText("x0");
		}
		if(ApplicationContext.cardInfo.getGift3Count()>0) //三等礼物显示
		{
			gift3CountText.setText("x"+ApplicationContext.cardInfo.getGift3Count());
		}
		else
		{
			gift3CountText.setText("x0");
		}
		
		// Same six-count total as refreshCardInfo, but the text has spaces around the number.
		// Since refreshGifts runs after onResume's own update, this spaced form is the one that
		// stays on screen.
		int giftCount=ApplicationContext.cardInfo.getGift1Count()+ApplicationContext.cardInfo.getGift2Count()+
		ApplicationContext.cardInfo.getGift3Count()+ApplicationContext.cardInfo.getGift4Count()+ApplicationContext.cardInfo.getGift5Count()+ApplicationContext.cardInfo.getGift6Count();
		this.giftCountText.setText(	"收到 "+ giftCount+" 份礼物");
		//给予详细信息
		if(ApplicationContext.giftList!=null && ApplicationContext.giftList.size()>0) //不为空并且成员不为0
		{//名称
			
			// Entries 0, 1 and 2 of the shared gift list fill the name and charm bonus of the
			// three displayed gift slots, in that order.
			gift1NameText.setText(ApplicationContext.giftList.get(0).getHandName());
			gift1CharmText.setText(this.getResources().getString(R.string.app_charm_plus)+(ApplicationContext.giftList.get(0).getHandScore())); //魅力值
			
			gift2NameText.setText(ApplicationContext.giftList.get(1).getHandName());	
			gift2CharmText.setText(this.getResources().getString(R.string.app_charm_plus)+(ApplicationContext.giftList.get(1).getHandScore())); //魅力值
			
			gift3NameText.setText(ApplicationContext.giftList.get(2).getHandName());
			gift3CharmText.setText(this.getResources().getString(R.string.app_charm_plus)+(ApplicationContext.giftList.get(2).getHandScore())); //魅力值
		}
		
	}
	
	/**
	 * 邀请打牌
	 */
	public void btn_table(View v)
	{
		// Rapid repeat taps are ignored, which keeps duplicate invitations from being started.
		if(GameDataUtil.isRapidClick())//如果时间间隔太短则不操作
		{
			return;
		}
		//打牌，是好友就邀请其打牌，不是好友就提醒其加为好友再说
		int testShip=ApplicationContext.cardInfo.getFriendState(); //获取是否好友
		// A non-friend only gets a toast asking to add the member first. Friend states other than
		// 0 and 1 do nothing.
		if(testShip==0) //没有好友关系
		{
			ToastHelper.showToast(ObjectCards.this, this.getResources().getString(R.string.toast_invite_game), 1000);
		}
		else if(testShip==1) //有好友关系,发送通知给对方
		{
			// The list is cleared so the invitation holds only this member and no one from an
			// earlier invite.
			ApplicationContext.avatarList.clear(); //一定要清掉，否则会有残留
			//邀请单个成员
			AvatarInfo ai=new AvatarInfo(); //一名用户
			ai.setAvatarId(ApplicationContext.targetUserId); //设置id
			// The avatar name field receives the card's head ID, as the code sets it.
			ai.setAvatarName(ApplicationContext.cardInfo.getHeadId());
			ApplicationContext.avatarList.add(ai); //设置邀请的成员
			
			GameDataUtil.fillDmList();
			
			// Invite mode 3 is set before InvitePerson starts, together with the single-member
			// list built above.
			ApplicationContext.inviteMode=3;
			//再加一个标识，表示邀请模式
			startActivity(new Intent(ObjectCards.this,InvitePerson.class));	
		}
	}
	
	/**
	 * 加好友或删除好友
	 */
	public void btn_friend(View v)
	{
		if(GameDataUtil.isRapidClick())//如果时间间隔太短则不操作
		{
			return;
		}
		//好友添加
		int testShip=ApplicationContext.cardInfo.getFriendState(); //获取好友关系(0非好友，1好友)
		if(testShip==0)
		{
			//发送加好友请求
			ByteBuffer bb= PacketCodec.buildStringRequestA(1,String.valueOf(ApplicationContext.cardInfo.getUserId()));
			ApplicationContext.sendQueue.add(bb);//加入网络请求队列
		}
		else if(testShip==1)
		{
			DialogHelper.showPromptDialog(ObjectCards.this,this.getResources().getString(R.string.toast_delete_friend)+ApplicationContext.cardInfo.getNickname()+"吗?" ,3);//告警框
		}
	}
	
	/**
	 * 留言/信件
	 */
	public void btn_letter(View v)
	{
		// No rapid-click check here. Opening the letter screen depends only on whether the card
		// data has been marked as loaded.
		if(dataLoaded) //接受的资料已经存在
		{
			//设定目标用户ID
			ChatMessage cm=new ChatMessage(); //信件内容类
			// The message object carries the target: send time holds the member's user ID, sender
			// name holds the nickname, and message text holds the head ID. targetUserId is also
			// overwritten with the card's user ID.
			cm.setSendTime(ApplicationContext.cardInfo.getUserId()); //目标用户ID
			ApplicationContext.targetUserId=ApplicationContext.cardInfo.getUserId();
			cm.setSenderName(ApplicationContext.cardInfo.getNickname());
			cm.setMessageText(ApplicationContext.cardInfo.getHeadId()); //设置头像ID
			
			//进行信息传递
			Bundle bd=new Bundle();
			// LetterMessage receives the object in the bundle under the key "LetterContent".
			bd.putSerializable("LetterContent", cm); //信件内容
			//启动信件消息的Activity
			Intent intent=new Intent(ObjectCards.this,LetterMessage.class);
			intent.putExtras(bd);
			//启动起来
			startActivity(intent);		
		}
		else
		{
			ToastHelper.showToastResId(ObjectCards.this, R.string.toast_no_loading, 1000);
		}
	}
	
	/**
	 * 赠送礼物给对方
	 */
	public void btn_gift(View v)
	{
		if(GameDataUtil.isRapidClick())//如果时间间隔太短则不操作
		{
			return;
		}
		// Starts the gift page with no extras attached.
		Intent intent=new Intent(ObjectCards.this,ChooseGiftPage.class);
		startActivity(intent);				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// finish is called, and the key is still passed to super, so the default back handling
		// runs as well.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回键,直接关闭当前窗口即可
			ObjectCards.this.finish(); //关闭
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * 当前界面资料显示
	 */
	@Override
	protected void onResume() {
		// Charm and gift totals are redrawn from cardInfo on every resume, even before the card
		// reply has arrived.
		super.onResume();
		// Set when the card data has been received, so btn_letter is allowed once it is available.
		if(ApplicationContext.cardInfoReceived) dataLoaded=true; //成员资料已经加载
		//魅力值系统
		this.charmCountText.setText(new StringBuilder().append(ApplicationContext.cardInfo.getCharm()).toString());
		int giftCount=ApplicationContext.cardInfo.getGift1Count()+ApplicationContext.cardInfo.getGift2Count()+
		ApplicationContext.cardInfo.getGift3Count()+ApplicationContext.cardInfo.getGift4Count()+ApplicationContext.cardInfo.getGift5Count()+ApplicationContext.cardInfo.getGift6Count();
		this.giftCountText.setText(	"收到"+ giftCount+"份礼物");
		this.refreshGifts();
		//名片数据已取得时刷新数据
		if(ApplicationContext.cardInfoReceived)
		{
			// This runs only when fresh card data is flagged. Clearing the flag afterwards means a
			// later resume redraws only the charm and gifts, unless new data is flagged again.
			// onCreate also reads this flag.
			refreshCardInfo();
			refreshStats();
			refreshGifts();
			ApplicationContext.cardInfoReceived=false; //清除标记	
		}
	}
	
	/**
	 * 解除关联资源等
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate and unregisters the receiver registered there, so
		// no callback or broadcast reaches this destroyed activity.
		cardManager.removeListener(this);
		
		unregisterReceiver(receiver);
	}
	
	/**
	 * The loader may report any image. Only a bitmap whose ID equals the current card's non-empty
	 * head ID is forwarded, as a handler message with what 69910 carrying the bitmap, instead of
	 * being set on headImage here.
	 */
	@Override
	public final void onImageLoaded(String imageId, Bitmap image) {
		//只处理当前名片的头像
		if(ApplicationContext.cardInfo!=null)
		{
			String _imageId = ApplicationContext.cardInfo.getHeadId();
			if (!TextUtils.isEmpty(_imageId)) { // 如果索引存在
				if (_imageId.equals(imageId) ) { // 判断是否是需要的头像数据
					Message msg=new Message();
					msg.what=69910;
					msg.obj=image;
					handler.sendMessage(msg);					
				}
			}			
		}
	}
}
