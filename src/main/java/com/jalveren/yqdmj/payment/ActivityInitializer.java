/*
 * Starts an in-app payment for one entry of ApplicationContext.moneyList and shows the SDK's
 * result message as a toast. purchase builds the order parameters from AppConfig and the chosen
 * item, then passes this object to IapppayPay as the callback. close drops the Activity, so a
 * callback that arrives later is only logged.
 */
package com.jalveren.yqdmj.payment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jalveren.gamesdk.consts.AppConfig;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.LoginInfo2;
import com.payment.iapppay.IapppayCallback;
import com.payment.iapppay.IapppayParams;
import com.payment.iapppay.IapppayPay;

// 支付帮助类：把充值项交给支付SDK，结果以提示显示；金币由服务器到账后下发
public final class ActivityInitializer implements IapppayCallback {
	private static final String TAG = "ActivityInitializer";
	private Activity activity;
	private int state = 0;

	public ActivityInitializer(Activity activity) {
		this.activity = activity;
	}

	// 更新支付状态（2：礼包已领取）
	public final void update(int state) {
		this.state = state;
		Log.d(TAG, "state " + state);
	}

	// 购买第position个充值项（ApplicationContext.moneyList）
	public final void purchase(int position) {
		// Returns without paying if the helper is closed or the position is out of range; for
		// example, with three items, position 3 or -1 does nothing.
		if (activity == null || position < 0 || position >= ApplicationContext.moneyList.size()) {
			return;
		}
		LoginInfo2 item = (LoginInfo2) ApplicationContext.moneyList.get(position);
		AppConfig config = AppConfig.getInstance();
		IapppayParams params = new IapppayParams();
		params.setAppId(config.iapppayAppId);
		params.setAppvKey(config.iapppayAppvKey);
		// The order info is a query-style string built from the global userId, the item's
		// getUserName as subject and its getAuthToken as price.
		params.setOrderInfo("userid=" + ApplicationContext.userId + "&subject=" + item.getUserName()
				+ "&price=" + item.getAuthToken());
		IapppayPay.getInstance().pay(activity, params, this);
	}

	public final void close() {
		activity = null;
	}

	@Override
	public final void onIapppayCallback(IapppayParams params) {
		Log.d(TAG, "pay result " + params.getResultCode() + " " + params.getResultMsg());
		// activity is null after close, so a result that arrives once the screen has gone is
		// logged but not shown.
		if (activity != null) {
			Toast.makeText(activity, params.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
