/*
 * Shows the player's own card: profile, level and title, charm, game record and gift counts.
 * onCreate binds the views, attaches the tab and button listeners, queues a card request on the
 * shared send queue and registers a broadcast receiver. The static showCardInfo and showGameRecord
 * methods take a card instance and fill it from the shared ApplicationContext.userInfo and
 * giftList, so they can be called from outside an instance. onResume refreshes the concern badge
 * and user ID, and re-renders the profile only while ApplicationContext.myCardChanged is set. The
 * receiver registered in onCreate is released in onDestroy.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.mahjong.util.NumberFormatter;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

public class MyselfCard extends BaseActivity {

	private Button backButton = null;
	private ImageButton editButton = null;
	private TextView userId = null;
	TextView concernNumber = null;
	ImageView head = null;
	TextView name = null;
	ImageView sex = null;
	TextView signature = null;
	TextView birthday = null;
	private ImageView concernIcon = null;
	TextView constellation = null;
	TextView lastPlayTime = null;
	private RelativeLayout everydayConcernBottom = null;
	private TextView everydayConcernText = null;
	private Handler handler = null;
	RelativeLayout experienceClick = null;
	RelativeLayout charmClick = null;
	ImageView experienceImg = null;
	TextView experienceCount = null;
	TextView titleAll = null;
	TextView titleName = null;
	ImageView charmImg = null;
	TextView charmCount = null;
	TextView giftCount = null;
	LinearLayout experienceItem = null;
	TextView allTimesCount = null;
	TextView winTimesCount = null;
	TextView lostTimesCount = null;
	TextView pingTimesCount = null;
	TextView winTimesProbability = null;
	TextView winMaxGold = null;
	private TextView unusedLabel = null;
	LinearLayout charmItem = null;
	TextView gift1Count = null;
	TextView gift2Count = null;
	TextView gift3Count = null;
	TextView gift1Name = null;
	TextView gift2Name = null;
	TextView gift3Name = null;
	TextView gift1Charm = null;
	TextView gift2Charm = null;
	TextView gift3Charm = null;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it must not be replaced
	 * or registered again in between.
	 */
	private MyselfCardReceiver receiver = null;
	
	private ImageLoader imageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_card);
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		experienceItem = (LinearLayout) findViewById(R.id.experience_item_linear);
		charmItem = (LinearLayout) findViewById(R.id.charm_item_linear);
		// Hides the charm item so that only the experience item shows when the screen opens.
		charmItem.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.btn_back);
		userId = (TextView) findViewById(R.id.user_id);
		concernNumber = (TextView) findViewById(R.id.concern_number);
		concernIcon = (ImageView) findViewById(R.id.myslef_card_concern);
		head = (ImageView) findViewById(R.id.myself_card_head);
		name = (TextView) findViewById(R.id.myself_card_name);
		sex = (ImageView) findViewById(R.id.myself_card_sex);
		signature = (TextView) findViewById(R.id.myself_card_signature);
		birthday = (TextView) findViewById(R.id.myself_card_birthday);
		constellation = (TextView) findViewById(R.id.myself_card_constellation);
		lastPlayTime = (TextView) findViewById(R.id.last_play_time);
		experienceImg = (ImageView) findViewById(R.id.experience_img);
		experienceCount = (TextView) findViewById(R.id.experience_count);
		titleAll = (TextView) findViewById(R.id.tital_all);
		titleName = (TextView) findViewById(R.id.tital_name);
		charmImg = (ImageView) findViewById(R.id.charm_img);
		charmCount = (TextView) findViewById(R.id.charm_count);
		giftCount = (TextView) findViewById(R.id.gift_count);
		experienceClick = (RelativeLayout) findViewById(R.id.experience_click);
		charmClick = (RelativeLayout) findViewById(R.id.charm_click);
		editButton = (ImageButton) findViewById(R.id.btn_edit_card);
		everydayConcernBottom = (RelativeLayout) findViewById(R.id.everyday_concern_bottom);
		everydayConcernText = (TextView) findViewById(R.id.everyday_concern_txt);

		// The two tab areas share one listener class, but each gets its own instance bound to this
		// activity.
		experienceClick
				.setOnClickListener(new CardTabClickListener(MyselfCard.this));
		charmClick
				.setOnClickListener(new CardTabClickListener(MyselfCard.this));
		
		// Back, avatar, concern icon and edit button each get a separate MyselfCardClickListener
		// instance.
		backButton.setOnClickListener(new MyselfCardClickListener(this));
		head.setOnClickListener(new MyselfCardClickListener(this));
		concernIcon.setOnClickListener(new MyselfCardClickListener(this));
		editButton.setOnClickListener(new MyselfCardClickListener(this));

		allTimesCount = (TextView) findViewById(R.id.all_times_count);
		winTimesCount = (TextView) findViewById(R.id.win_times_count);
		lostTimesCount = (TextView) findViewById(R.id.lost_times_count);
		pingTimesCount = (TextView) findViewById(R.id.ping_times_count);
		winTimesProbability = (TextView) findViewById(R.id.win_times_probability);
		winMaxGold = (TextView) findViewById(R.id.win_max_gold);
		gift1Count = (TextView) findViewById(R.id.gift1_count);
		gift2Count = (TextView) findViewById(R.id.gift2_count);
		gift3Count = (TextView) findViewById(R.id.gift3_count);
		gift1Name = (TextView) findViewById(R.id.gift1_name);
		gift2Name = (TextView) findViewById(R.id.gift2_name);
		gift3Name = (TextView) findViewById(R.id.gift3_name);
		gift1Charm = (TextView) findViewById(R.id.gift1_charm);
		gift2Charm = (TextView) findViewById(R.id.gift2_charm);
		gift3Charm = (TextView) findViewById(R.id.gift3_charm);

		// Ask the server for this player's card info
		ByteBuffer data = PacketCodec.buildTimedAction(
				ApplicationContext.userId, 13);
		// The request is only queued here; onCreate itself fills no card values, and those appear
		// only when showCardInfo and showGameRecord run later.
		ApplicationContext.sendQueue.add(data);

		receiver = new MyselfCardReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		// Listens for the single action string; onDestroy unregisters the receiver to match this
		// call.
		registerReceiver(receiver, filter);
	}

	// Fills the profile part of the card from the cached card info
	static void showCardInfo(MyselfCard card) {
		card.name.setText(ApplicationContext.userInfo.getNickname());
		// A sex value of 0 shows the male icon and 1 the female icon; any other value leaves the
		// current background unchanged.
		if (ApplicationContext.userInfo.getSex() == 0) {
			card.sex.setBackgroundResource(R.drawable.app_male);
		} else if (ApplicationContext.userInfo.getSex() == 1) {
			card.sex.setBackgroundResource(R.drawable.app_female);
		}
		card.signature.setText(ApplicationContext.userInfo.getSignature());
		card.head.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());

		try {
			// TextUtils.isEmpty is true for both null and "", so a missing birthday shows age 0
			// and clears the constellation.
			if (TextUtils.isEmpty(ApplicationContext.userInfo.getBirthday())) {
				card.birthday.setText("0岁");
				card.constellation.setText("");
			} else if (ApplicationContext.userInfo.getBirthday().length() > 0) {
				// The all-zero date also means no birthday is set.
				if (ApplicationContext.userInfo.getBirthday().equals("0000-00-00")) {
					card.birthday.setText("0岁");
					card.constellation.setText("");
				} else {
					int day = DateFormatter
							.daysSince(ApplicationContext.userInfo.getBirthday());
					// If daysSince returns zero or less, the age shows 0, but the constellation
					// below is still computed from the month and day.
					if (day <= 0) {
						card.birthday.setText("0岁");
					} else {
						// Age is the current year in the GMT+08:00 calendar minus the birthday's
						// year, ignoring month and day. For a birth year Y and a current year of
						// Y+30, the result is 30 whether or not the birthday has passed this year.
						int year = (Calendar.getInstance(TimeZone
								.getTimeZone("GMT+08:00"))).get(Calendar.YEAR);
						int index = ApplicationContext.userInfo.getBirthday().indexOf("-");
						int age = year
								- Integer.parseInt(ApplicationContext.userInfo
										.getBirthday().substring(0, index));
						card.birthday.setText(age + "岁");
					}
					// The fixed offsets 5–7 and 8–10 expect a yyyy-MM-dd string. For "....-03-07"
					// they give month "03" and day "07", which the leading-zero checks turn into
					// mm 3 and dd 7.
					String month = ApplicationContext.userInfo.getBirthday()
							.substring(5, 7);
					String dayText = ApplicationContext.userInfo.getBirthday().substring(8,
							10);
					int mm = 0, dd = 0;
					if (month.substring(0, 1).equals("0")) {
						mm = Integer.parseInt(month.substring(1, 2));
					} else {
						mm = Integer.parseInt(month);
					}
					if (dayText.substring(0, 1).equals("0")) {
						dd = Integer.parseInt(dayText.substring(1, 2));
					} else {
						dd = Integer.parseInt(dayText);
					}
					card.constellation.setText(NumberFormatter.getInstance()
							.formatConstellation(mm, dd));
				}
			}
		} catch (Exception e) {
		}

		// A zero timestamp or an empty string means no recorded play, so only the plain label is
		// shown. Otherwise the label is followed by the relative time from
		// DateFormatter.formatTimeAgo.
		if (!ApplicationContext.userInfo.getLastPlayTime().equals("0000-00-00 00:00:00")
				&& !ApplicationContext.userInfo.getLastPlayTime().equals("")) {
			card.lastPlayTime.setText(card.getResources().getString(
					R.string.app_card_is_table_time)
					+ DateFormatter.formatTimeAgo(ApplicationContext.userInfo
							.getLastPlayTime()));
		} else {
			card.lastPlayTime.setText(card.getResources().getString(
					R.string.app_card_is_table));
		}
		card.concernNumber.setText(""
				+ ApplicationContext.userInfo.getConcernCount());
		// The level text comes from the experience value through NumberFormatter.formatLevel.
		card.experienceCount.setText(card.getResources().getString(
				R.string.app_Level)
				+ NumberFormatter.getInstance().formatLevel(
						ApplicationContext.userInfo.getExperience()));
		// showTitle writes the title text straight into the titleName view.
		NumberFormatter.getInstance().showTitle(
				ApplicationContext.userInfo.getExperience(), card.titleName);
		card.charmCount.setText("" + ApplicationContext.userInfo.getCharm());
	}

	// Fills the game record and gift part of the card from the cached card info
	static void showGameRecord(MyselfCard card) {
		int total = ApplicationContext.userInfo.getTotalCount();
		int win = ApplicationContext.userInfo.getWinCount();
		ApplicationContext.userInfo.getEscapeCount();
		card.allTimesCount.setText("" + total);
		card.winTimesCount.setText("" + win);
		card.lostTimesCount.setText("" + ApplicationContext.userInfo.getLostCount());
		card.pingTimesCount.setText("" + ApplicationContext.userInfo.getDrawCount());
		// The total==0 branch keeps the division below from ever running with a zero divisor.
		if (total == 0) {
			card.winTimesProbability.setText("0%");
		} else if (win == 0) {
			card.winTimesProbability.setText("0%");
		} else {
			// Win rate rounded down to one decimal place
			float rate = (int) ((float) win / total * 1000.0F) / 10.0F;
			card.winTimesProbability.setText(rate + "%");
		}
		card.winMaxGold.setText("" + ApplicationContext.userInfo.getMaxWinGold());
		// A count of zero or less is shown as "x0".
		if (ApplicationContext.userInfo.getGift1Count() > 0) {
			card.gift1Count.setText("x" + ApplicationContext.userInfo.getGift1Count());
		} else {
			card.gift1Count.setText("x0");
		}
		if (ApplicationContext.userInfo.getGift2Count() > 0) {
			card.gift2Count.setText("x" + ApplicationContext.userInfo.getGift2Count());
		} else {
			card.gift2Count.setText("x0");
		}
		if (ApplicationContext.userInfo.getGift3Count() > 0) {
			card.gift3Count.setText("x" + ApplicationContext.userInfo.getGift3Count());
		} else {
			card.gift3Count.setText("x0");
		}
		// The total adds six gift counts, although only the first three have their own rows.
		int gifts = ApplicationContext.userInfo.getGift1Count()
				+ ApplicationContext.userInfo.getGift2Count()
				+ ApplicationContext.userInfo.getGift3Count()
				+ ApplicationContext.userInfo.getGift4Count()
				+ ApplicationContext.userInfo.getGift5Count()
				+ ApplicationContext.userInfo.getGift6Count();
		card.giftCount.setText("收到 " + gifts + " 份礼物");
		// Only entries 0 to 2 are read. A non-empty list with fewer than three entries would throw
		// IndexOutOfBoundsException here.
		if (ApplicationContext.giftList != null
				&& ApplicationContext.giftList.size() > 0) {
			// The same "charm plus" prefix comes before each gift's score.
			String charmPlus = card.getResources().getString(
					R.string.app_charm_plus);
			card.gift1Name.setText(ApplicationContext.giftList.get(0).getHandName());
			card.gift1Charm.setText(charmPlus
					+ ApplicationContext.giftList.get(0).getHandScore());
			card.gift2Name.setText(ApplicationContext.giftList.get(1).getHandName());
			card.gift2Charm.setText(card.getResources().getString(
					R.string.app_charm_plus)
					+ ApplicationContext.giftList.get(1).getHandScore());
			card.gift3Name.setText(ApplicationContext.giftList.get(2).getHandName());
			card.gift3Charm.setText(card.getResources().getString(
					R.string.app_charm_plus)
					+ ApplicationContext.giftList.get(2).getHandScore());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish() the event is still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts concerned entries whose club region is the string "false". For example, five
		// entries with two "false" show a badge of 2, while zero hides the badge.
		int conut = 0;
		if (ApplicationContext.concernedList != null) {
			for (int i = 0; i < ApplicationContext.concernedList.size(); i++) {
				if (ApplicationContext.concernedList.get(i).getClubRegion().equals("false")) {
					conut++;
				}
			}
		}
		if (conut == 0) {
			everydayConcernBottom.setVisibility(View.GONE);
		} else {
			everydayConcernBottom.setVisibility(View.VISIBLE);
			everydayConcernText.setText("" + conut);
		}
		// Refreshed on every resume, not only when the card is marked changed.
		userId.setText("ID: " + ApplicationContext.userId);

		// The profile views are rebuilt here only when something has set myCardChanged; the flag
		// is cleared afterwards, so later resumes skip this block until it is set again.
		if (ApplicationContext.myCardChanged) {
			name.setText(ApplicationContext.userInfo.getNickname());
			if (ApplicationContext.userInfo.getSex() == 0) {
				sex.setBackgroundResource(R.drawable.app_male);
			} else if (ApplicationContext.userInfo.getSex() == 1) {
				sex.setBackgroundResource(R.drawable.app_female);
			}
			signature.setText(ApplicationContext.userInfo.getSignature());

			head.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());

			try {
				// Unlike showCardInfo there is no empty-string check, so a null birthday throws
				// inside the try and is swallowed, leaving the old birthday text.
				if (ApplicationContext.userInfo.getBirthday().length() > 0) {
					if (ApplicationContext.userInfo.getBirthday().equals("0000-00-00")) {
						birthday.setText("0岁");
						constellation.setText("");
					} else {
						int day = DateFormatter
								.daysSince(ApplicationContext.userInfo.getBirthday());
						// The constellation is cleared here, but it is set again below because the
						// month and day parsing runs after this if/else.
						if (day <= 0) {
							birthday.setText("0岁");
							constellation.setText("");
						} else {
							int year = (Calendar.getInstance(TimeZone
									.getTimeZone("GMT+08:00"))).get(Calendar.YEAR);
							int index = ApplicationContext.userInfo.getBirthday().indexOf("-");
							int age = year
									- Integer.parseInt(ApplicationContext.userInfo
											.getBirthday().substring(0, index));
							birthday.setText(age + "岁");
						}
						String month = ApplicationContext.userInfo.getBirthday()
								.substring(5, 7);
						String dayText = ApplicationContext.userInfo.getBirthday().substring(8,
								10);
						int mm = 0, dd = 0;
						if (month.substring(0, 1).equals("0")) {
							mm = Integer.parseInt(month.substring(1, 2));
						} else {
							mm = Integer.parseInt(month);
						}
						if (dayText.substring(0, 1).equals("0")) {
							dd = Integer.parseInt(dayText.substring(1, 2));
						} else {
							dd = Integer.parseInt(dayText);
						}
						constellation.setText(NumberFormatter.getInstance()
								.formatConstellation(mm, dd));
					}
				}
			} catch (Exception e) {
			}
			// The flag is cleared even when the birthday parsing above failed, because the catch
			// sits inside this block.
			ApplicationContext.myCardChanged = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
}
