/*
 * Bridges the game SDK's BaseSDK calls to the Iapppay payment library and the HtTrace tracker.
 * sdkInit must run first: it copies manifest meta-data into AppConfig, builds the shared payment
 * params and, for one game and source pair, starts a trace. pay stores the caller's callback and
 * hands the order to IapppayPay, with this object as the listener. onIapppayCallback later
 * forwards the result to that stored callback. Login and logout do nothing, and exit reports
 * success at once.
 */
package com.selletia.sdk.impl;

import android.app.Activity;

import com.payment.iapppay.IapppayCallback;
import com.payment.iapppay.IapppayParams;
import com.payment.iapppay.IapppayPay;
import com.tracking.ht.HtCallback;
import com.tracking.ht.HtTrace;
import com.tracking.ht.HtTraceParams;
import com.jalveren.gamesdk.bridge.BaseSDK;
import com.jalveren.gamesdk.bridge.FYSDK;
import com.jalveren.gamesdk.consts.AppConfig;
import com.jalveren.gamesdk.model.ResultBase;
import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.gamesdk.util.PkgUtils;

public class JalverenSDKImpl extends BaseSDK implements IapppayCallback, HtCallback, NotProguard{
	public static final String TAG = "pu->comm";

	
	/**
	 * Static, so every instance shares it; it stays null until sdkInit runs, and pay checks for
	 * that.
	 */
	private static IapppayParams iapppayPayParams;

    private Activity g_activity;
	private FYSDK.PayCallback pay_callback;
	private String sourceid;
	private String gameid;
	private HtTraceParams htTraceParams;

	@Override
	public void login(Activity g_activity, final String param, final FYSDK.PayCallback callback) {
	}


	@Override
	public void logout(Activity g_activity, String param, FYSDK.PayCallback callback) {
	}


	@Override
	public void sdkInit(Activity context, String param, FYSDK.PayCallback callback) {
		AppConfig.getInstance().wxAppId = PkgUtils.getMetaData(context, "WX_APP_ID_KEY");
		AppConfig.getInstance().wxAppSecret = PkgUtils.getMetaData(context, "WX_APP_SECRET_KEY");

		AppConfig.getInstance().iapppayAppId = PkgUtils.getMetaData(context, "IAPPPAY_APP_ID_KEY");
		// parseInt throws if getMetaData returns null or non-numeric text for this key.
		AppConfig.getInstance().iapppayWaresId = Integer.parseInt(PkgUtils.getMetaData(context, "IAPPPAY_WARES_ID_KEY"));
		AppConfig.getInstance().iapppayAppvKey = PkgUtils.getMetaData(context, "IAPPPAY_APPV_KEY_KEY");
		
		g_activity = context;

		// String.valueOf turns a null from getMetaData into the text "null", so a missing key just
		// fails the checks below.
		sourceid = String.valueOf(PkgUtils.getMetaData(context, "JALVEREN_SOURCE_ID_KEY"));
		gameid = String.valueOf(PkgUtils.getMetaData(context, "JALVEREN_GAMEID_KEY"));

		// The same game and source check also guards the second trace in onIapppayCallback.
		if(("10001".equals(gameid)) && ("10008".equals(sourceid))){
			htTraceParams = new HtTraceParams();
			HtTrace.getInstance().trace(context, htTraceParams, 1001, this);
		}

		iapppayPayParams = new IapppayParams();
		iapppayPayParams.setAppId(AppConfig.getInstance().iapppayAppId);
		iapppayPayParams.setAppvKey(AppConfig.getInstance().iapppayAppvKey);

		callback.onResult(new ResultBase(0, "initConfig succ"));
	}


	@Override
	public void pay(final Activity context, final String param, final FYSDK.PayCallback callback) {
		// Kept in a field because the payment result arrives later through onIapppayCallback.
		pay_callback = callback;

		try{
			if (null != iapppayPayParams) {
				iapppayPayParams.setOrderInfo(param);
				IapppayPay.getInstance().pay(context, iapppayPayParams, this);
			}
		}catch(Exception e){
			e.printStackTrace();
			callback.onResult(new ResultBase(1, "pay fail maybe config err,please try"));
		}
    }
	
	
	@Override
	public void exit(Activity context, final String param, final FYSDK.PayCallback callback) {
		callback.onResult(new ResultBase(0, "exit succ"));    }


	@Override
	public void onResume(Activity activity, String param) {
		super.onResume(activity, param);
	}

	@Override
	public void onPause(Activity activity, String param) {
		super.onPause(activity, param);
	}


	@Override
	public void onIapppayCallback(IapppayParams paramIapppayParams) {
		if(("10001".equals(gameid)) && ("10008".equals(sourceid))){
			if(null != htTraceParams) {
				// Only result code 0 triggers the second trace; every code is still forwarded
				// below.
				if (paramIapppayParams.getResultCode() == 0) {
					HtTrace.getInstance().trace(g_activity, htTraceParams, 1002, this);
				}
			}
		}

		pay_callback.onResult(new ResultBase(paramIapppayParams.getResultCode(), paramIapppayParams.getResultMsg()));
	}


	@Override
	public void onHtCallback(HtTraceParams paramHtTraceParams) {
		// the trace result needs no handling
	}


	
}
