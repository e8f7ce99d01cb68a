/*
 * Screen for choosing friends to invite to a game. onCreate registers as an ImageLoader listener
 * and wires the click, item-click and scroll listeners. It then queues a session request followed
 * by a credential request on ApplicationContext.sendQueue, and registers ChooseFriendsReceiver for
 * the "com.jalveren.inviteFriendPlay" broadcast. parseFriends turns a received packet into
 * MatchInfo entries and copies the real avatars out of ApplicationContext.avatarList. The static
 * helpers mark, select and clear entries through ChooseFriendsAdapter's shared checked-state map,
 * and saveSelectedFriends rebuilds ApplicationContext.avatarList from the choices. The badge adds
 * up to 20 club referrers to the checked list rows while club invites are enabled.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ChooseFriendsAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.yqdmj.model.FriendInfo;
import com.jalveren.yqdmj.model.MatchInfo;
import com.jalveren.mahjong.util.ByteStringUtil;
import com.jalveren.mahjong.util.GameDataUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseFriends extends BaseActivity implements ImageListener {
    ChooseFriendsAdapter adapter = null;// 好友列表的adapter
    /**
     * AvatarInfo entries built from chosen rows, merged into ApplicationContext.avatarList by
     * saveSelectedFriends.
     */
    List pendingFriends = new ArrayList();
    /**
     * Avatars from ApplicationContext.avatarList, excluding the "add", "delete" and "empty"
     * placeholder entries.
     */
    List friendList = new ArrayList();
    /**
     * MatchInfo entries from parseFriends. A list index here is used as the adapter position in
     * the checked-state map.
     */
    List parsedFriends = new ArrayList();
    ListView friendsList = null;// 好友列表
    /**
     * Read from the "wherePage" intent extra, defaulting to 0 when the extra is absent.
     */
    int wherePage=0;// 来源页面

    private Button backButton = null;// 返回按钮
    private ImageButton confirmButton = null;// 确定按钮
    private LinearLayout noPersonView = null;// 没有人的文本

    private ChooseFriendsReceiver inviteReceiver = null;// 广播接收器

    TextView headCount = null;
    View headView = null;// headview控件
    private RelativeLayout headItem = null;// 头的item
    ImageButton chooseButton = null;// 全选按钮

    private TextView allCount = null;// 当前的选几个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 创建
        setContentView(R.layout.choose_friends_list);// 加载布局
        ImageLoader.getInstance(this).addListener(this);
        wherePage = this.getIntent().getIntExtra("wherePage", 0);// 来源页面
        this.headView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.choose_friend_head, null);
        this.headCount = (TextView) this.headView.findViewById(R.id.choose_friend_head_count);
        this.headItem = (RelativeLayout) this.headView.findViewById(R.id.choose_friend_head_item);
        this.noPersonView = (LinearLayout) this.headView.findViewById(R.id.choose_friends_no_person);
        this.backButton = (Button) this.findViewById(R.id.btn_back);
        this.confirmButton = (ImageButton) this.findViewById(R.id.btn_confirm);
        this.chooseButton = (ImageButton) this.findViewById(R.id.btn_choose);
        this.friendsList = (ListView) this.findViewById(R.id.choose_friends_list);
        this.friendsList.setDividerHeight(0);
        this.allCount = (TextView) this.findViewById(R.id.all_count);
        this.backButton.setOnClickListener(new ChooseFriendsClickListener(this));
        this.confirmButton.setOnClickListener(new ChooseFriendsClickListener(this));
        this.chooseButton.setOnClickListener(new ChooseFriendsClickListener(this));
        this.headItem.setOnClickListener(new ChooseFriendsClickListener(this));
        this.friendsList.setOnItemClickListener(new ChooseFriendsItemClickListener(this));
        this.friendsList.setOnScrollListener(new ChooseFriendsScrollListener(this));
        ByteBuffer sessionRequest = PacketCodec.buildSessionRequest(ApplicationContext.sessionKey);// 发送请求session
        ApplicationContext.sendQueue.add(sessionRequest);
        // The credential request indexes ApplicationContext.accounts with accountIndex, so that
        // index must be in range.
        ByteBuffer credentialRequest = PacketCodec.buildCredentialRequest(ApplicationContext.accounts[ApplicationContext.accountIndex], ApplicationContext.credential);
        ApplicationContext.sendQueue.add(credentialRequest);// 加入发送队列
        inviteReceiver = new ChooseFriendsReceiver(this);
        IntentFilter inviteFilter = new IntentFilter();
        inviteFilter.addAction("com.jalveren.inviteFriendPlay");
        this.registerReceiver(inviteReceiver, inviteFilter);
    }

    // 已在头像列表中的好友标记为选中
    static void checkExistingFriends(ChooseFriends friends) {
        // For each current avatar, marks the first parsed entry with the same id as checked at
        // that entry's list position. This relies on adapter positions following parsedFriends
        // order. The adapter is not notified here.
        for (int i = 0; i < friends.friendList.size(); i++) {
            AvatarInfo avatar = (AvatarInfo) friends.friendList.get(i);
            for (int j = 0; j < friends.parsedFriends.size(); j++) {
                MatchInfo match = (MatchInfo) friends.parsedFriends.get(j);
                if (avatar.getAvatarId() == match.getMatchId()) {
                    ChooseFriendsAdapter.getCheckedStates().put(j, true);
                    break;
                }
            }
        }
        friends.updateSelectedCount();
    }

    // /客栈跟游戏房间的头像数量显示
    final void updateSelectedCount() {
        int all = 0;// 全部的数量
        int clubCount = 0;// 客栈选择的数量
        int gameCount = 0;// 游戏选择的人数
        if (ApplicationContext.allReferrers != null) {
            clubCount = ApplicationContext.allReferrers.size();
            // Club referrers count at most 20. For example, 35 referrers plus 3 checked rows give
            // a badge of 20 + 3 = 23.
            clubCount = (clubCount <= 20) ? clubCount : 20;
            this.headCount.setText("已选" + clubCount + "人");// 圆角矩形里面的最大选择人数
        }
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every adapter position needs an entry in the checked-state map, because a
                // missing entry unboxes null and throws.
                if ((Boolean) ChooseFriendsAdapter.getCheckedStates().get(i)) {
                    gameCount++;// 如果被选中，则加1
                }
            }
        }
        all = clubCount + gameCount;// 圆角矩形里的人数+listview选择的
        if (all > 0) {
            this.allCount.setVisibility(View.VISIBLE);
            this.allCount.setText(new StringBuilder(String.valueOf(all)).toString());
        } else {
            this.allCount.setVisibility(View.GONE);
        }
    }

    final void updateCheckedCount() {
        // Counts only the checked list rows, without club referrers. onResume uses this when club
        // invites are off.
        int all = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if ((Boolean) ChooseFriendsAdapter.getCheckedStates().get(i)) {
                    all++;
                }
            }
        }
        if (all > 0) {
            this.allCount.setVisibility(View.VISIBLE);
            this.allCount.setText(new StringBuilder(String.valueOf(all)).toString());
        } else {
            this.allCount.setVisibility(View.GONE);
        }
    }

    private static void fillCandidates(int target, int range) {
        int count = ApplicationContext.shownReferrers.size();
        // Makes target − count random draws, with count taken before the loop. A draw whose id is
        // already shown is skipped, not retried, so the list can end short of target. For example,
        // with target 20 and 15 shown, there are 5 draws; if 2 of them repeat, the list ends at
        // 18.
        for (int i = 0; i < target - count; i++) {
            int index = new Random().nextInt(range);
            FriendInfo bftchat = (FriendInfo) ApplicationContext.allReferrers.get(index);
            int tempcount = 0;
            for (int j = 0; j < ApplicationContext.shownReferrers.size(); j++) {
                FriendInfo temp = (FriendInfo) ApplicationContext.shownReferrers.get(j);
                if (temp.getFriendId() != bftchat.getFriendId()) {
                    // tempcount counts shown entries with a different id; it equals the list size
                    // only when no entry matches.
                    tempcount++;
                }
            }
            if (tempcount == ApplicationContext.shownReferrers.size()) {
                ApplicationContext.shownReferrers.add(bftchat);
            }
        }
    }

    // 从客栈好友中选出最多20人
    static void fillSelectedClubFriends() {
        int count = ApplicationContext.shownReferrers.size();
        int total = ApplicationContext.allReferrers.size();
        // If nothing is shown yet, the first min(size, 20) referrers are copied in order. If 1–19
        // are shown and fewer than all referrers, the list is topped up at random toward 20 or the
        // total. For example, with 8 referrers and 3 shown, fillCandidates(8, 8) makes 5 draws. At
        // 20 or more shown, nothing changes.
        if (count < 20 && count != 0) {
            if (count != ApplicationContext.allReferrers.size()) {
                if (ApplicationContext.allReferrers.size() < 20) {
                    fillCandidates(total, total);
                } else if (ApplicationContext.allReferrers.size() >= 20) {
                    fillCandidates(20, total);
                }
            }
        } else if (count == 0) {
            int size = ApplicationContext.allReferrers.size();
            if (size < 21) {
                for (int i = 0; i < size; i++) {
                    FriendInfo friend = (FriendInfo) ApplicationContext.allReferrers.get(i);
                    ApplicationContext.shownReferrers.add(friend);
                }
            } else {
                for (int i = 0; i < 20; i++) {
                    FriendInfo friend = (FriendInfo) ApplicationContext.allReferrers.get(i);
                    ApplicationContext.shownReferrers.add(friend);
                }
            }
        }
    }

    // 解析session条的games
    public final void parseFriends(byte[] data) {
        parsedFriends.clear();
        pendingFriends.clear();
        friendList.clear();
        ByteBuffer buffer;
        buffer = ByteBuffer.wrap(data);
        // Packet layout is little-endian. A 6-byte header holds a short total length and two
        // skipped shorts. Each 72-byte record holds a 4-byte id, two 32-byte strings, one byte
        // stored as match state and 3 skipped bytes.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        short len = buffer.getShort();
        buffer.getShort();
        buffer.getShort();
        this.parsedFriends.clear();
        // Bytes after the last whole record are ignored. For example, len 150 gives (150 − 6) / 72
        // = 2 records. The data must really hold those bytes, or the reads throw
        // BufferUnderflowException.
        int nbr = (len - 6) / 72;
        for (int i = 0; i < nbr; i++) {
            int gid = buffer.getInt();
            byte[] ownner = new byte[32];
            buffer.get(ownner, 0, 32);
            byte[] name = new byte[32];
            buffer.get(name, 0, 32);
            byte roomNbr = buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();

            MatchInfo gi = new MatchInfo();
            gi.setMatchId(gid);
            gi.setMatchRound(ByteStringUtil.decode(ownner));
            gi.setMatchName(ByteStringUtil.decode(name));
            gi.setMatchState(roomNbr);

            this.parsedFriends.add(gi);
        }
        // The empty-list view is only shown here; this method never hides it again.
        if (this.parsedFriends.size() == 0) {
            this.noPersonView.setVisibility(View.VISIBLE);// 显示没有人的文字
        }
        for (int k = 0; k < ApplicationContext.avatarList.size(); k++) {
            if (!((AvatarInfo) ApplicationContext.avatarList.get(k)).getAvatarName().equals("add")
                    && !((AvatarInfo) ApplicationContext.avatarList.get(k)).getAvatarName().equals("delete")
                    && !((AvatarInfo) ApplicationContext.avatarList.get(k)).getAvatarName().equals("empty")) {
                this.friendList.add((AvatarInfo) ApplicationContext.avatarList.get(k));
            }
        }
    }

    // 把选中的好友去重后存入头像列表
    static void saveSelectedFriends(ChooseFriends friends) {
        // The rebuilt order is current avatars first, then pending picks, then club referrers when
        // enabled. Entries whose id is already in the list are skipped.
        ApplicationContext.avatarList.clear();
        for (int i = 0; i < friends.friendList.size(); i++) {
            ApplicationContext.avatarList.add((AvatarInfo) friends.friendList.get(i));
        }
        for (int i = 0; i < friends.pendingFriends.size(); i++) {
            AvatarInfo avatar = (AvatarInfo) friends.pendingFriends.get(i);
            // When the list is empty, the avatar is added and the check below then finds it and
            // skips it, so it is not added twice.
            if (ApplicationContext.avatarList.size() == 0) {
                ApplicationContext.avatarList.add(avatar);
            }
            boolean isNew = true;
            for (int j = 0; j < ApplicationContext.avatarList.size(); j++) {
                if (avatar.getAvatarId() == ((AvatarInfo) ApplicationContext.avatarList.get(j)).getAvatarId()) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                ApplicationContext.avatarList.add(avatar);
            }
        }
        if (ApplicationContext.clubInviteEnabled) {
            for (int i = 0; i < ApplicationContext.shownReferrers.size(); i++) {
                // Each shown referrer is converted to an AvatarInfo using its friend id and name.
                AvatarInfo avatar = new AvatarInfo();
                avatar.setAvatarId(((FriendInfo) ApplicationContext.shownReferrers.get(i)).getFriendId());
                avatar.setAvatarName(((FriendInfo) ApplicationContext.shownReferrers.get(i)).getFriendName());
                if (ApplicationContext.avatarList.size() == 0) {
                    ApplicationContext.avatarList.add(avatar);
                }
                boolean isNew = true;
                for (int j = 0; j < ApplicationContext.avatarList.size(); j++) {
                    if (avatar.getAvatarId() == ((AvatarInfo) ApplicationContext.avatarList.get(j)).getAvatarId()) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    ApplicationContext.avatarList.add(avatar);
                }
            }
        }
        GameDataUtil.fillDmList();
    }

    // 全部选中
    static void selectAll(ChooseFriends friends) {
        // Rebuilds the pending picks from every parsed entry and checks every adapter position.
        // adapter must already be set.
        friends.pendingFriends.clear();
        for (int i = 0; i < friends.parsedFriends.size(); i++) {
            MatchInfo match = (MatchInfo) friends.parsedFriends.get(i);
            AvatarInfo avatar = new AvatarInfo();
            avatar.setAvatarId(match.getMatchId());
            avatar.setAvatarName(match.getMatchName());
            friends.pendingFriends.add(avatar);
        }
        for (int i = 0; i < friends.adapter.getCount(); i++) {
            ChooseFriendsAdapter.getCheckedStates().put(i, true);
        }
        friends.adapter.notifyDataSetChanged();
    }

    // 全部清空
    public final void clearSelection() {
        // Unchecks every position and drops all pending picks, then refreshes the list. adapter
        // must be non-null.
        for (int i = 0; i < adapter.getCount(); i++) {
            ChooseFriendsAdapter.getCheckedStates().put(i, false);
        }
        this.pendingFriends.clear();
        this.adapter.notifyDataSetChanged();
    }

    // 判断全部是否点击
    public final boolean isAllSelected() {
        // Returns true for an empty adapter. The loop does not stop at the first unchecked row.
        boolean result = true;
        for (int i = 0; i < this.adapter.getCount(); i++) {
            if (!((Boolean) ChooseFriendsAdapter.getCheckedStates().get(i)).booleanValue()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen without calling saveSelectedFriends.
                this.finish();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    @Override
    public final void onImageLoaded(String path, Bitmap bitmap) {
        // Images that load before the adapter exists are ignored. Otherwise the row bitmap is
        // updated and an app-wide broadcast is sent on the same action that this screen's receiver
        // listens for.
        if (adapter != null) {
            adapter.updateHeadBitmap(path, bitmap);
            Intent intent = new Intent();
            intent.setAction("com.jalveren.inviteFriendPlay");
            intent.putExtra("com.jalveren.inviteFriendPlay", 69926);
            ApplicationContext.instance.sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener and receiver registrations made in onCreate.
        ImageLoader.getInstance(this).removeListener(this);
        this.unregisterReceiver(this.inviteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. With club invites off, the head shows "关闭" and the
        // badge counts only list rows.
        if (!ApplicationContext.clubInviteEnabled) {
            this.headCount.setText("关闭");
            updateCheckedCount();
        } else {
            updateSelectedCount();
        }
    }
}
