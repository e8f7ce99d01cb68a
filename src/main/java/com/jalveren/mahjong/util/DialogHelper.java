/*
 * Builds, shows and wires the app's pop-up dialogs through static methods. Most methods create an
 * AlertDialog or a styled Dialog, put a layout into its window and look up views there. They fill
 * in text or images from the arguments or from shared statics in ApplicationContext and
 * LetterQueue, then give each button its own click listener and the dialog a dismiss listener.
 * Button listeners receive the dialog so they can close it after acting, and some also receive a
 * Handler, an activity or a target id. Only the loading, prompt and reconnect methods return their
 * dialog to the caller.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.payment.ActivityInitializer;
import com.jalveren.yqdmj.data.LetterQueue;
import com.jalveren.yqdmj.model.LoginInfo;

public final class DialogHelper {
    /**
     * Static and package-visible. After the gaming letter dialog opens, it holds the current
     * letter's unread count minus one, which is the same value written back as that letter's
     * unread count.
     */
    static int pendingLetters = 0;

    /**
     * Returns the shown dialog so the caller can dismiss it when the work finishes; touches
     * outside the dialog do not close it.
     */
    public static AlertDialog showLoadingDialog(String message, Activity inActivity) {
        AlertDialog loadingDialog = new AlertDialog.Builder(inActivity).create();
        loadingDialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because an AlertDialog installs its own alert layout
        // when it is first shown, which would replace a layout set earlier. The other AlertDialog
        // methods below keep the same order for the same reason.
        loadingDialog.show();

        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.loading);

        // The message view exists only once the loading layout is installed, so this lookup must
        // follow setContentView.
        final TextView loadingMessage = (TextView) window.findViewById(R.id.message);
        loadingMessage.setText(message);
        loadingDialog.setOnDismissListener(new LoadingDismissListener());
        return loadingDialog;
    }

    public static void showNewYearGiftDialog(Activity inActivity, Handler handler, int messageType) {
        // The ActivityInitializer is built only for what its constructor does with the activity;
        // the instance is not kept.
        new ActivityInitializer(inActivity);
        AlertDialog newYearGiftDialog = new AlertDialog.Builder(inActivity).create();
        newYearGiftDialog.setCanceledOnTouchOutside(true);
        newYearGiftDialog.show();

        Window newYearGiftWindow = newYearGiftDialog.getWindow();
        newYearGiftWindow.setContentView(R.layout.new_year_gift);

        RelativeLayout newYearGift = (RelativeLayout) newYearGiftWindow.findViewById(R.id.new_year_gift_frame);
        // The background is chosen by comparing messageType with the two gift ids held in
        // ApplicationContext. Any other value keeps the layout's own background, and if both ids
        // were equal the first branch would win.
        if (messageType == ApplicationContext.activeGiftId) {
            newYearGift.setBackgroundResource(R.drawable.app_new_year_big_gift);
        } else if (messageType == ApplicationContext.horseGiftId) {
            newYearGift.setBackgroundResource(R.drawable.app_horse_gift_bkg);
        }

        ImageButton giftCancel = (ImageButton) newYearGiftWindow.findViewById(R.id.btn_10_buy);
        // The button's listener is given the gift id, the handler and the dialog, so it can act
        // for that gift and then close the dialog.
        giftCancel.setOnClickListener(new GiftReceiveClickListener(messageType, handler, newYearGiftDialog));
        newYearGiftDialog.setOnDismissListener(new NewYearGiftDismissListener());
    }

    /**
     * Touching outside is ignored, so the confirm button wired below is the on-screen way to close
     * this notice.
     */
    public static void showNetworkNoticeDialog(Activity inActivity) {
        AlertDialog networkDialog = new AlertDialog.Builder(inActivity).create();
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.show();

        Window networkWindow = networkDialog.getWindow();
        networkWindow.setContentView(R.layout.network_notice);
        TextView noticeText = (TextView) networkWindow.findViewById(R.id.dialog_content);
        // Html.fromHtml parses the text so that the font tag colours the 1M figure instead of
        // appearing as literal markup.
        noticeText.setText(Html.fromHtml("您正在使用2G/3G网络，使用语音会带来较大的流量消耗（每局大约<font color=#aa0000>1M</font>）"));

        ImageButton noticeConfirm = (ImageButton) networkWindow.findViewById(R.id.dialog_know);
        noticeConfirm.setOnClickListener(new ConfirmClickListener(networkDialog));
        networkDialog.setOnDismissListener(new NetworkNoticeDismissListener());
    }

    /**
     * No button is wired here, so touching outside is the only close path this method sets up.
     */
    public static void showFirstTopDialog(Context inActivity) {
        AlertDialog topDialog = new AlertDialog.Builder(inActivity).create();
        topDialog.setCanceledOnTouchOutside(true);
        topDialog.show();

        Window topWindow = topDialog.getWindow();
        topWindow.setContentView(R.layout.first_top);
        topDialog.setOnDismissListener(new FirstTopDismissListener());
    }

    /**
     * This method uses a plain Dialog with the centred gaming style, not an AlertDialog, so the
     * layout and listeners are set first and show() is called last.
     */
    public static void showReplyLetterDialog(Activity inActivity, int targetId, int unreadMessages) {
        Dialog replyDialog = new Dialog(inActivity, R.style.MyDialogStyleCenterGaming);
        replyDialog.setContentView(R.layout.table_rule);
        replyDialog.setCanceledOnTouchOutside(true);

        Window replyWindow = replyDialog.getWindow();
        // This call replaces the table_rule content set above, so every view found below comes
        // from reply_letter.
        replyWindow.setContentView(R.layout.reply_letter);

        final EditText replyInput = (EditText) replyWindow.findViewById(R.id.reply_letter_input);
        ImageButton replyCancel = (ImageButton) replyWindow.findViewById(R.id.dialog_cancel);
        ImageButton replySend = (ImageButton) replyWindow.findViewById(R.id.dialog_send);

        final TextView replyContent = (TextView) replyWindow.findViewById(R.id.reply_letter_content);
        replyContent.setText("邀请消息已经过期了，给TA回条消息吧:");
        replyInput.setOnFocusChangeListener(new ClearTextOnFocusListener(replyInput));

        replyCancel.setOnClickListener(new ReplyLetterCancelClickListener(replyDialog));
        // The unreadMessages argument becomes the send listener's row index, which is the message
        // list row it marks after a successful send.
        replySend.setOnClickListener(new SendMessageClickListener(replyInput, inActivity, targetId, unreadMessages, replyDialog));
        replyDialog.setOnDismissListener(new TableDismissListener());
        replyDialog.show();
    }

    /**
     * Uses the same reply_letter layout as the expired-invitation case, but as an AlertDialog. Its
     * send button only queues the message and closes the dialog; no message list row is updated.
     */
    public static void showTableCancelledDialog(Context inActivity, int targetId) {
        AlertDialog cancelledDialog = new AlertDialog.Builder(inActivity).create();
        cancelledDialog.setCanceledOnTouchOutside(true);
        cancelledDialog.show();

        Window cancelledWindow = cancelledDialog.getWindow();
        cancelledWindow.setContentView(R.layout.reply_letter);

        final EditText cancelledInput = (EditText) cancelledWindow.findViewById(R.id.reply_letter_input);
        ImageButton cancelledClose = (ImageButton) cancelledWindow.findViewById(R.id.dialog_cancel);
        ImageButton cancelledSend = (ImageButton) cancelledWindow.findViewById(R.id.dialog_send);

        final TextView cancelledContent = (TextView) cancelledWindow.findViewById(R.id.reply_letter_content);
        cancelledContent.setText("对方已经取消牌桌，给TA回条消息吧:");

        // Close only dismisses the dialog, so any typed text is dropped without being sent.
        cancelledClose.setOnClickListener(new DismissClickListener(cancelledDialog));
        cancelledSend.setOnClickListener(new ReplyLetterSendListener(cancelledInput, targetId, cancelledDialog));
        cancelledDialog.setOnDismissListener(new ReplyLetterDismissListener());
    }

    /**
     * Returns the dialog so the caller can close it once play resumes; touches outside do not
     * close it.
     */
    public static Dialog showReconnectedDialog(Activity inActivity) {
        Dialog reconnectDialog = new Dialog(inActivity, R.style.MyDialogStyleCenterGaming);
        reconnectDialog.setCanceledOnTouchOutside(false);
        reconnectDialog.show();

        Window reconnectWindow = reconnectDialog.getWindow();
        reconnectWindow.setContentView(R.layout.table_reconnected);
        reconnectDialog.setOnDismissListener(new ReconnectDismissListener());
        reconnectDialog.show();
        return reconnectDialog;
    }

    /**
     * Displays the head of LetterQueue.letters, stores it as LetterQueue.current and lowers that
     * letter's stored unread count. The cancel listener later deletes current and removes the
     * head, so each open-then-cancel pair uses up one letter.
     */
    public static void showGamingLetterDialog(Activity inActivity) {
        Dialog messageDialog = new Dialog(inActivity, R.style.MyDialogStyleCenterGaming);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.show();

        Window messageWindow = messageDialog.getWindow();
        messageWindow.setContentView(R.layout.gaming_letter);

        final EditText messageInput = (EditText) messageWindow.findViewById(R.id.gaming_letter_input);
        // Each time the input gains focus, the listener clears the box, so typing starts from
        // empty.
        messageInput.setOnFocusChangeListener(new ClearOnFocusListener(messageInput));
        TextView messageName = (TextView) messageWindow.findViewById(R.id.gaming_letter_name);
        TextView messageContent = (TextView) messageWindow.findViewById(R.id.gaming_letter_content);

        // With an empty queue, current is not reassigned and the name and content views keep their
        // layout text. The unread step below depends only on current, so it still runs if current
        // was set by an earlier call.
        if (LetterQueue.letters.size() > 0) {
            LetterQueue.current = LetterQueue.letters.get(0);
            if (LetterQueue.current != null) {
                // The table name becomes the title and the table host text becomes the body; for
                // invitations the body is extended below.
                messageName.setText(LetterQueue.current.getTableName());
                String messageText = LetterQueue.current.getTableHost();
                // Type 1 is a table invitation: append room level, base gold and entry gold
                if (LetterQueue.current.getTableSize() == 1) {
                    String matchInfo = messageText + "\n";
                    int matchId = LetterQueue.current.getTableMin();
                    int matchApply = LetterQueue.current.getTableLimit();
                    int matchBet = LetterQueue.current.getTableBet();

                    // Worked example: a host text of "host", id 10002, bet 20000 and limit 5000
                    // give "host\n中级场   2万底   5000准入". Any id other than the three listed gets the
                    // 贵宾场 label.
                    switch (matchId) {
                        case 10001:
                            matchInfo += "初级场  ";
                            break;
                        case 10002:
                            matchInfo += "中级场  ";
                            break;
                        case 10003:
                            matchInfo += "高级场  ";
                            break;
                        default:
                            matchInfo += "贵宾场  ";
                            break;
                    }
                    matchInfo += " ";

                    // Amounts of 10000 or more are shown in units of 万 using integer division, so
                    // 15000 shows as 1万 and the remainder is dropped; 9999 shows as is.
                    if (matchBet >= 10000) {
                        matchInfo += (matchBet / 10000) + "万";
                    } else {
                        matchInfo += matchBet;
                    }
                    matchInfo += "底  ";
                    matchInfo += " ";

                    if (matchApply >= 10000) {
                        matchInfo += (matchApply / 10000) + "万";
                    } else {
                        matchInfo += matchApply;
                    }
                    matchInfo += "准入";

                    messageText = matchInfo;
                }
                messageContent.setText(messageText);
            }
        }

        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        if (LetterQueue.current != null) {
            // The unread count is keyed by the letter's table rule. Example: if 3 unread are
            // stored, pendingLetters becomes 2 and 2 is written back. A stored 0 would be written
            // back as -1.
            pendingLetters = LocalDataManager.countUnreadLetters(LetterQueue.current.getTableRule());
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            LocalDataManager.setUnreadById(--pendingLetters, LetterQueue.current.getTableRule());
        }

        ImageButton messageCancel = (ImageButton) messageWindow.findViewById(R.id.gaming_letter_cancel);
        ImageButton messageSend = (ImageButton) messageWindow.findViewById(R.id.gaming_letter_send);

        messageCancel.setOnClickListener(new GamingLetterCancelListener(messageDialog));
        messageSend.setOnClickListener(new SendChatClickListener(messageInput, inActivity, messageDialog));
        messageDialog.setOnDismissListener(new GamingLetterDismissListener());
        messageDialog.show();
    }

    /**
     * A generic two-button prompt that returns its dialog. The confirm listener receives optionId
     * and the activity and decides what confirming does, while cancel receives only the dialog.
     */
    public static AlertDialog showPromptDialog(Activity inActivity, String message, int optionId) {
        AlertDialog promptDialog = new AlertDialog.Builder(inActivity).create();
        promptDialog.setCanceledOnTouchOutside(true);
        promptDialog.show();

        Window promptWindow = promptDialog.getWindow();
        promptWindow.setContentView(R.layout.dialog_prompt);

        TextView promptContent = (TextView) promptWindow.findViewById(R.id.dialog_content);
        promptContent.setText(message);

        ImageButton promptConfirm = (ImageButton) promptWindow.findViewById(R.id.dialog_confirm);
        ImageButton promptCancel = (ImageButton) promptWindow.findViewById(R.id.dialog_cancel);

        promptConfirm.setOnClickListener(new DialogOptionClickListener(optionId, inActivity, promptDialog));
        promptCancel.setOnClickListener(new PromptCancelClickListener(promptDialog));
        promptDialog.setOnDismissListener(new PromptDismissListener());
        return promptDialog;
    }

    /**
     * Offers two ways out when gold is short: the free-gold button and the top-up button each pass
     * the activity and the dialog to their own listener.
     */
    public static void showLackGoldDialog(Activity inActivity, String message) {
        AlertDialog lackGoldDialog = new AlertDialog.Builder(inActivity).create();
        lackGoldDialog.setCanceledOnTouchOutside(true);
        lackGoldDialog.show();

        Window lackGoldWindow = lackGoldDialog.getWindow();
        lackGoldWindow.setContentView(R.layout.lack_gold_prompt);

        TextView lackGoldContent = (TextView) lackGoldWindow.findViewById(R.id.dialog_content);
        lackGoldContent.setText(message);

        ImageButton freeGold = (ImageButton) lackGoldWindow.findViewById(R.id.dialog_free);
        ImageButton topUp = (ImageButton) lackGoldWindow.findViewById(R.id.dialog_top_up);

        freeGold.setOnClickListener(new ObtainGoldEnableClickListener(inActivity, lackGoldDialog));
        topUp.setOnClickListener(new ObtainGoldDisableClickListener(inActivity, lackGoldDialog));
        lackGoldDialog.setOnDismissListener(new LackGoldDismissListener());
    }

    public static void showLoginRewardDialog(Activity inActivity) {
        AlertDialog rewardDialog = new AlertDialog.Builder(inActivity).create();
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.show();

        Window rewardWindow = rewardDialog.getWindow();
        rewardWindow.setContentView(R.layout.login_reward);

        ImageView day1 = (ImageView) rewardWindow.findViewById(R.id.everylogon_first);
        ImageView day2 = (ImageView) rewardWindow.findViewById(R.id.everylogon_second);
        ImageView day3 = (ImageView) rewardWindow.findViewById(R.id.everylogon_third);
        ImageView day4 = (ImageView) rewardWindow.findViewById(R.id.everylogon_fourth);
        ImageView day5 = (ImageView) rewardWindow.findViewById(R.id.everylogon_fifth);
        TextView rewardGold = (TextView) rewardWindow.findViewById(R.id.everylogon_gold);
        ImageButton rewardConfirm = (ImageButton) rewardWindow.findViewById(R.id.everylogon_know);

        rewardConfirm.setOnClickListener(new LoginRewardCloseClickListener(rewardDialog));

        // For loginDay 1 to 5, the icons from day 1 through loginDay use the pressed drawable,
        // later days use the normal one, and the gold text shows that day's reward. Example:
        // loginDay 3 presses days 1 to 3, leaves days 4 and 5 normal and shows getDayThreeGold.
        // Any other loginDay leaves the icons and gold text as the layout defines them.
        int loginDay = ApplicationContext.loginReward.getLoginDay();
        if (loginDay == 1) {
            rewardGold.setText(ApplicationContext.loginReward.getDayOneGold() + "");
            day1.setBackgroundResource(R.drawable.app_running_first_day_press);
            day2.setBackgroundResource(R.drawable.app_running_second_day_normal);
            day3.setBackgroundResource(R.drawable.app_running_third_day_normal);
            day4.setBackgroundResource(R.drawable.app_running_fourth_day_normal);
            day5.setBackgroundResource(R.drawable.app_running_fifth_day_normal);
        } else if (loginDay == 2) {
            rewardGold.setText(ApplicationContext.loginReward.getDayTwoGold() + "");
            day1.setBackgroundResource(R.drawable.app_running_first_day_press);
            day2.setBackgroundResource(R.drawable.app_running_second_day_press);
            day3.setBackgroundResource(R.drawable.app_running_third_day_normal);
            day4.setBackgroundResource(R.drawable.app_running_fourth_day_normal);
            day5.setBackgroundResource(R.drawable.app_running_fifth_day_normal);
        } else if (loginDay == 3) {
            rewardGold.setText(ApplicationContext.loginReward.getDayThreeGold() + "");
            day1.setBackgroundResource(R.drawable.app_running_first_day_press);
            day2.setBackgroundResource(R.drawable.app_running_second_day_press);
            day3.setBackgroundResource(R.drawable.app_running_third_day_press);
            day4.setBackgroundResource(R.drawable.app_running_fourth_day_normal);
            day5.setBackgroundResource(R.drawable.app_running_fifth_day_normal);
        } else if (loginDay == 4) {
            rewardGold.setText(ApplicationContext.loginReward.getDayFourGold() + "");
            day1.setBackgroundResource(R.drawable.app_running_first_day_press);
            day2.setBackgroundResource(R.drawable.app_running_second_day_press);
            day3.setBackgroundResource(R.drawable.app_running_third_day_press);
            day4.setBackgroundResource(R.drawable.app_running_fourth_day_press);
            day5.setBackgroundResource(R.drawable.app_running_fifth_day_normal);
        } else if (loginDay == 5) {
            rewardGold.setText(ApplicationContext.loginReward.getDayFiveGold() + "");
            day1.setBackgroundResource(R.drawable.app_running_first_day_press);
            day2.setBackgroundResource(R.drawable.app_running_second_day_press);
            day3.setBackgroundResource(R.drawable.app_running_third_day_press);
            day4.setBackgroundResource(R.drawable.app_running_fourth_day_press);
            day5.setBackgroundResource(R.drawable.app_running_fifth_day_press);
        }
        rewardDialog.setOnDismissListener(new LoginRewardDismissListener());
    }

    /**
     * Uses the same dialog_prompt layout as showPromptDialog, but confirming goes through
     * EnterGamingRoomClickListener with optionId, and the dialog is not returned.
     */
    public static void showConfirmPromptDialog(Activity inActivity, String message, int optionId) {
        AlertDialog confirmDialog = new AlertDialog.Builder(inActivity).create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();

        Window confirmWindow = confirmDialog.getWindow();
        confirmWindow.setContentView(R.layout.dialog_prompt);

        TextView confirmContent = (TextView) confirmWindow.findViewById(R.id.dialog_content);
        confirmContent.setText(message);

        ImageButton confirmOk = (ImageButton) confirmWindow.findViewById(R.id.dialog_confirm);
        ImageButton confirmCancel = (ImageButton) confirmWindow.findViewById(R.id.dialog_cancel);

        confirmOk.setOnClickListener(new EnterGamingRoomClickListener(optionId, inActivity, confirmDialog));
        confirmCancel.setOnClickListener(new ConfirmPromptCancelClickListener(confirmDialog));
        confirmDialog.setOnDismissListener(new ConfirmPromptDismissListener());
    }

    // Restarts the 15 second timeout task
    public static void scheduleTimeout(DismissLoadingTask timeoutTask, Handler timeoutHandler) {
        // Removing any pending posts of the task first leaves at most one scheduled run, so
        // repeated calls push the deadline back instead of making the task fire several times.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 15000);
    }

    public static void showSaveExitDialog(Handler saveExitHandler, Activity inActivity) {
        AlertDialog saveExitDialog = new AlertDialog.Builder(inActivity).create();
        saveExitDialog.setCanceledOnTouchOutside(true);
        saveExitDialog.show();
        Window saveExitWindow = saveExitDialog.getWindow();
        saveExitWindow.setContentView(R.layout.save_exit);

        ImageButton saveConfirm = (ImageButton) saveExitWindow.findViewById(R.id.dialog_confirm);
        ImageButton saveCancel = (ImageButton) saveExitWindow.findViewById(R.id.dialog_cancel);

        // Both buttons share saveExitHandler and also receive the dialog; confirm goes through
        // SaveEditsClickListener and cancel through DiscardEditsClickListener.
        saveConfirm.setOnClickListener(new SaveEditsClickListener(saveExitHandler, saveExitDialog));
        saveCancel.setOnClickListener(new DiscardEditsClickListener(saveExitHandler, saveExitDialog));
        saveExitDialog.setOnDismissListener(new SaveExitDismissListener());
    }

    public static void showFindPasswordDialog(Activity inActivity) {
        AlertDialog passwordDialog = new AlertDialog.Builder(inActivity).create();
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.show();

        Window passwordWindow = passwordDialog.getWindow();
        passwordWindow.setContentView(R.layout.find_password);

        ImageButton passwordKnow = (ImageButton) passwordWindow.findViewById(R.id.dialog_know);
        // This dialog only informs the user; its single button gets a listener built with just the
        // dialog.
        passwordKnow.setOnClickListener(new FindPasswordCloseClickListener(passwordDialog));
        passwordDialog.setOnDismissListener(new FindPasswordDismissListener());
    }

    public static void showCopyMessageMenu(Activity inActivity, String title, String content) {
        String[] items = new String[]{"复制消息"};
        // A titled list with a single copy item. Its click listener holds the activity and the
        // message content to copy.
        AlertDialog copyDialog = (new android.app.AlertDialog.Builder(inActivity)).setTitle(title).setItems(items, new CopyToClipboardClickListener(inActivity, content)).create();
        copyDialog.show();
        copyDialog.setOnDismissListener(new CopyMessageDismissListener());
    }

    public static void showChatMenu(Activity inActivity, String chatName, int chatType, int fromId, Handler chatHandler, int chatPosition) {
        String[] chatItems;
        // Chat type 4 offers clearing the chat room's messages and every other type offers
        // deleting the chat. The list has one item either way, and the listener receives the type,
        // fromId, the list position and the handler.
        if (chatType == 4) {
            chatItems = new String[]{"清空聊天室消息"};
        } else {
            chatItems = new String[]{"删除该聊天"};
        }

        AlertDialog chatDialog = (new android.app.AlertDialog.Builder(inActivity)).setTitle(chatName).setItems(chatItems, new ClearRecordsClickListener(chatType, fromId, chatPosition, chatHandler)).create();
        chatDialog.show();
        chatDialog.setOnDismissListener(new ChatMenuDismissListener());
    }

    public static void showBoxAwardDialog(Activity inActivity, int boxType) {
        // The award shows only when boxList holds exactly three entries; otherwise nothing
        // appears. boxType is used as the list index, so a value outside 0 to 2 makes get throw.
        if (ApplicationContext.boxList != null && ApplicationContext.boxList.size() == 3) {
            AlertDialog awardDialog = new AlertDialog.Builder(inActivity).create();
            awardDialog.setCanceledOnTouchOutside(true);
            awardDialog.show();

            Window awardWindow = awardDialog.getWindow();
            awardWindow.setContentView(R.layout.box_award);

            TextView awardType = (TextView) awardWindow.findViewById(R.id.award_box_count);
            TextView awardGold = (TextView) awardWindow.findViewById(R.id.award_golds);

            // Each entry is cast to LoginInfo: its getLoginToken text fills the gold view and its
            // getLoginAccount text fills the count view.
            awardGold.setText(((LoginInfo) ApplicationContext.boxList.get(boxType)).getLoginToken());
            awardType.setText(((LoginInfo) ApplicationContext.boxList.get(boxType)).getLoginAccount());
            awardDialog.setOnDismissListener(new BoxAwardDismissListener());
        }
    }
}
