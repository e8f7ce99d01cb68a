/*
 * Lists players who can be invited to the current table, and tracks which of them the player has
 * selected. onCreate queues a wait-state request for the table. If the table rule is below
 * ruleLimits[3], it drops the cached recommend list and friend states. Otherwise it either
 * requests a list (when the cache is empty) or shows the cached one through loadInvites(false).
 * parseInvites decodes a little-endian packet into MatchInfo items in inviteItems, and loadInvites
 * puts a "system" header item in front and can build the adapter. Checked rows live in
 * GamingInviteAdapter's static map alongside selectedIds, and image-loader callbacks update head
 * bitmaps and rebroadcast on the receiver's action.
 */
package com.jalveren.mahjong.game;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GamingInviteAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.MatchInfo;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.ByteStringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GamingInvite extends BaseActivity implements ImageListener {
	private ImageButton okButton = null;
	ImageButton chooseButton = null;
	ListView inviteList = null;
	private LinearLayout noPersonView = null;

	/**
	 * Match ids the player has chosen; filled by selectAll and emptied by deselectAll.
	 */
	List selectedIds = new ArrayList();
	List inviteItems = new ArrayList();
	private RelativeLayout frame = null;
	GamingInviteAdapter adapter = null;
	private InviteReceiver receiver = null;
	Handler handler = new InviteHandler(this);

	/**
	 * Set by loadInvites to the recommendList size and that size divided by 20.
	 */
	int totalCount = 0;
	int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaming_invite);

		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		ImageLoader.getInstance(this).addListener(this);
		okButton = (ImageButton) findViewById(R.id.gaming_invite_ok);
		chooseButton = (ImageButton) findViewById(R.id.gaming_invite_choose);
		inviteList = (ListView) findViewById(R.id.gaming_invite_list);
		frame = (RelativeLayout) findViewById(R.id.gaming_invite_frame);
		noPersonView = (LinearLayout) findViewById(R.id.gaming_invite_no_person);
		inviteList.setDividerHeight(0);

		okButton.setOnClickListener(new InviteClickListener(this));
		chooseButton.setOnClickListener(new InviteClickListener(this));
		frame.setOnClickListener(new InviteClickListener(this));
		inviteList.setOnItemClickListener(new InviteItemClickListener(this));

		ByteBuffer buffer = PacketCodec.buildWaitState(ApplicationContext.tableId);
		ApplicationContext.sendQueue.add(buffer);

		// Below the limit at index 3 of ruleLimits, the cached lists are emptied and no list
		// request is sent.
		if (GameGlobals.tableRule < ApplicationContext.ruleLimits[3]) {
			ApplicationContext.recommendList.clear();
			ApplicationContext.onlineFriendStates.clear();
		} else {

			if (ApplicationContext.recommendList != null) {
				// An empty cache triggers a request built from the table rule and user name. A
				// filled cache is shown at once, without building an adapter.
				if (ApplicationContext.recommendList.size() == 0) {
					ByteBuffer buffer1 = PacketCodec.buildNamedIntRequest(
							GameGlobals.tableRule, ApplicationContext.userName);
					ApplicationContext.sendQueue.add(buffer1);
				} else {
					loadInvites(false);
				}
			}
		}
		receiver = new InviteReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.inviteFriendPlay");
		registerReceiver(receiver, filter);

	}

	/**
	 * For a non-empty recommendList it inserts a "system" header at index 0 whose rank is the
	 * count capped at 20. For example, 45 names give rank 20 and pageCount 2, while 7 give rank 7
	 * and pageCount 0. Each call with a non-empty list inserts another header, and when
	 * recommendList is null totalCount keeps its old value.
	 */
	void loadInvites(boolean createAdapter) {
		if (ApplicationContext.recommendList != null) {
			this.totalCount = ApplicationContext.recommendList.size();
			if (this.totalCount > 0) {
				MatchInfo mi = new MatchInfo();
				mi.setMatchRound("system");
				if (this.totalCount > 20) {
					mi.setMatchRank(20);
				} else {
					mi.setMatchRank(this.totalCount);
				}
				this.inviteItems.add(0, mi);
			}
			this.updateEmptyView();
			if (createAdapter) {
				try {
					adapter = new GamingInviteAdapter(getApplicationContext(),
							this.inviteItems);
					inviteList.setAdapter(adapter);
				} catch (Exception e) {
				}
			}
		}
		pageCount = this.totalCount / 20;
	}

	/**
	 * Takes the length from the first little-endian short and skips the next two shorts. It then
	 * decodes (length - 6) / 72 records, so a length of 150 gives two records and the leftover
	 * bytes are ignored.
	 */
	public final void parseInvites(byte[] recvBuffer) {
		ByteBuffer buffer = ByteBuffer.wrap(recvBuffer);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();

		short length = buffer.getShort();
		buffer.getShort();
		buffer.getShort();

		// A list holding only the "system" header is kept, so the records are appended after it;
		// any other content is cleared first.
		if (this.inviteItems.size() != 1
				|| !((MatchInfo) this.inviteItems.get(0)).getMatchRound().equals("system")) {
			this.inviteItems.clear();
		}

		// 6-byte header, then 72-byte records: user id, 32-byte name,
		// 32-byte round, state byte and three unused bytes
		int size = (length - 6) / 72;
		for (int i = 0; i < size; i++) {
			int userId = buffer.getInt();

			byte[] nameBytes = new byte[32];
			buffer.get(nameBytes, 0, 32);

			byte[] roundBytes = new byte[32];
			buffer.get(roundBytes, 0, 32);

			byte state = buffer.get();
			buffer.get();
			buffer.get();
			buffer.get();

			MatchInfo mi = new MatchInfo();
			mi.setMatchId(userId);
			mi.setMatchName(ByteStringUtil.decode(nameBytes));
			mi.setMatchRound(ByteStringUtil.decode(roundBytes));
			mi.setMatchState(state);
			this.inviteItems.add(mi);
		}
	}

	/**
	 * Checks every adapter row, including the header row when present, and collects each row's
	 * match id.
	 */
	public final void selectAll() {
		this.selectedIds.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			MatchInfo item = (MatchInfo) adapter.getItem(i);
			this.selectedIds.add(item.getMatchId());
			GamingInviteAdapter.getChecked().put(i, true);
		}
		adapter.notifyDataSetChanged();
	}

	public final void deselectAll() {
		for (int i = 0; i < adapter.getCount(); i++) {
			GamingInviteAdapter.getChecked().put(i, false);
		}
		this.selectedIds.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scans every row without stopping early; with no rows it returns true.
	 */
	public final boolean isAllSelected() {
		boolean allSelected = true;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!(Boolean) GamingInviteAdapter.getChecked().get(i)) {
				allSelected = false;
			}
		}
		return allSelected;
	}

	/**
	 * Returns false for an empty autoInvite list, otherwise true only if every entry is true. For
	 * example, true, false, true stops at index 1 and gives false.
	 */
	public static boolean areAllChecked() {
		boolean allChecked = false;
		for (int i = 0; i < GamingInviteAdapter.autoInvite.size(); i++) {
			allChecked = (Boolean) GamingInviteAdapter.autoInvite.get(i);
			if (!allChecked)
				break;
		}
		return allChecked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes on any touch that no child view takes, then returns the default result.
		finish();
		return super.onTouchEvent(event);
	}

	public final void updateEmptyView() {
		if (this.inviteItems.size() == 0) {
			noPersonView.setVisibility(View.VISIBLE);
		} else {
			noPersonView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onImageLoaded(String url, Bitmap bitmap) {
		// Images that arrive before the adapter exists are dropped. Otherwise the bitmap goes to
		// the adapter, and a broadcast carrying a fixed int extra is sent on the action this
		// activity's receiver listens for.
		if (adapter != null) {
			adapter.updateHeadBitmap(url, bitmap);
			Intent intent = new Intent();
			intent.setAction("com.jalveren.inviteFriendPlay");
			intent.putExtra("com.jalveren.inviteFriendPlay", 69927);
			ApplicationContext.instance.sendBroadcast(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the listener and receiver added in onCreate, so neither the loader nor the system
		// calls into the destroyed activity.
		ImageLoader.getInstance(this).removeListener(this);
		unregisterReceiver(receiver);
	}

}
