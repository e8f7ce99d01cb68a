/*
 * Builds client identifiers: a business code plus a timestamp from an accumulating buffer, the
 * telephony device id looked up through the stored context, and a random player name.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class ClientIdentity {
    /**
     * This buffer is never reset, so each generateId call appends to what earlier calls wrote; a
     * second call with code 7 returns the first id followed by 7_ and a new timestamp.
     */
    private StringBuffer idBuilder = new StringBuffer();

    private Context context;

    public ClientIdentity(Context context) {
        this.context = context;
    }

    /**
     * 把编码和当前时间追加到标识中并返回
     * 
     * @param bizCode 编码
     */
    public final String generateId(int bizCode) {
        idBuilder.append(String.valueOf(bizCode) + "_");
        // The pattern yields 17 digits: year, month, day, hour, minute and second, then
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        idBuilder.append(sdf.format(new Date()));
        return idBuilder.toString();
    }
    
    public final String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    public static String randomPlayerName(){
    	 String temp = "";
    	Random rand = new Random();
    	 temp = temp+"玩家";
    	// Six draws from 0 to 9 produce the fixed prefix followed by six digits, for example the
    	// prefix then 048213; leading zeros are kept because each digit is appended as text.
    	for(int i = 0;i<6;i++){
    		temp =temp+ rand.nextInt(10);
    		
    	}
    	
    	return temp ;
    }
}
