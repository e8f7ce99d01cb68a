/*
 * Lists group chats from ApplicationContext.chatParamList through ChooseGroupChatAdapter and
 * passes it the "channel" intent extra. It asks IrcChatManager for the user list, and listens for
 * the "com.jalveren.GroupChating" broadcast through ChooseGroupChatReceiver until it is destroyed.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ChooseGroupChatAdapter;
import com.jalveren.backstage.IrcChatManager;

public class ChooseGroupChat extends BaseActivity implements View.OnClickListener {
    ListView groupList = null;
    private Button backButton = null;
    ChooseGroupChatAdapter adapter = null;
    String channel = "";
    private ChooseGroupChatReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 创建
        setContentView(R.layout.choose_group_chat);// 加载布局
        channel = getIntent().getStringExtra("channel");
        this.groupList = (ListView) this.findViewById(R.id.choose_group_chat_list);
        this.backButton = (Button) this.findViewById(R.id.btn_back);
        // getStringExtra gives null when the extra is missing, so the adapter always receives a
        // non-null channel, using "" when none was given.
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        adapter = new ChooseGroupChatAdapter(this, ApplicationContext.chatParamList, channel);
        groupList.setAdapter(adapter);
        this.groupList.setDividerHeight(0);
        backButton.setOnClickListener(this);
        IrcChatManager.requestUserList();
        receiver = new ChooseGroupChatReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalveren.GroupChating");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
