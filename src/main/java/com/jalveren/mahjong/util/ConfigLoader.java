/*
 * Pull-parses XML into model objects and lists. loadConfig reads a stream and writes everything
 * into static fields and lists on ApplicationContext; each other loader reads one source and
 * returns a fresh list or array. Every method follows the same pattern: a start tag opens a
 * record, nested leaf tags fill it while that record is non-null, and the matching end tag stores
 * it and resets the reference to null. The raw event numbers are the XmlPullParser constants: 0
 * start of document, 1 end of document, 2 start tag, 3 end tag. Each leaf read uses nextText,
 * which leaves the parser on that leaf's end tag, so the loop's next() steps past it and leaf end
 * tags never reach case 3.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.GameNotice;
import com.jalveren.yqdmj.model.GiftInfo;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.ItemInfo;
import com.jalveren.yqdmj.model.LoginInfo;
import com.jalveren.yqdmj.model.LoginInfo2;
import com.jalveren.yqdmj.model.ScoreBoard;
import com.jalveren.yqdmj.model.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ConfigLoader {
    /**
     * Replaces the global configuration from the given stream, which is not closed here; parse
     * errors propagate, and because the lists are cleared first, a failure part-way leaves them
     * partly filled.
     */
    public static void loadConfig(InputStream inputStream) throws IOException, XmlPullParserException {
        // The version is reset before parsing so that a document with no version element leaves it
        // at 0.
        ApplicationContext.configVersion = 0;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        LoginInfo loginInfo = null;
        LoginInfo2 loginInfo2 = null;
        GameNotice gameNotice = null;
        GameNotice gameNotice2 = null;
        GiftInfo giftInfo = null;
        ScoreBoard scoreBoard = null;
        // The loop runs until the end-of-document event (1), and next() at the bottom of the loop
        // advances the parser after every event.
        for (int i = xmlPullParser.getEventType(); i != 1; ) {
            switch (i) {
            case 0:
                // The start-of-document event clears all five lists, so each call replaces the
                // previous configuration instead of adding to it.
                ApplicationContext.boxList.clear();
                ApplicationContext.moneyList.clear();
                ApplicationContext.serverList.clear();
                ApplicationContext.chatServerList.clear();
                ApplicationContext.chatParamList.clear();
                break;
            case 2:
                String s = xmlPullParser.getName();
                if ("version".equals(s)) {
                    // Non-numeric version text throws NumberFormatException out of the method.
                    ApplicationContext.configVersion = Integer.parseInt(xmlPullParser.nextText());
                }
                if ("box".equals(s)) {
                    loginInfo = new LoginInfo();
                    // A box record takes its login type from the first attribute; the gold and
                    // count children below fill it only while a box is open.
                    loginInfo.setLoginType(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
                }
                if (loginInfo != null) {
                    if ("gold".equals(s)) {
                        loginInfo.setLoginToken(xmlPullParser.nextText());
                    } else if ("count".equals(s)) {
                        loginInfo.setLoginAccount(xmlPullParser.nextText());
                    }
                }
                if ("money".equals(s)) {
                    loginInfo2 = new LoginInfo2();
                    loginInfo2.setLoginType(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
                    // The second attribute is optional: if reading or parsing it throws for any
                    // reason, the server id stays 0.
                    int j = 0;
                    try {
                        if (xmlPullParser.getAttributeValue(1) != null) {
                            j = Integer.parseInt(xmlPullParser.getAttributeValue(1));
                        }
                    } catch (Exception exception) {
                        j = 0;
                    }
                    loginInfo2.setServerId(j);
                }
                if (loginInfo2 != null){
                    if ("subject".equals(s)) {
                        loginInfo2.setUserName(xmlPullParser.nextText());
                    } else if ("sale".equals(s)) {
                        loginInfo2.setDeviceId(xmlPullParser.nextText());
                    } else if ("body".equals(s)) {
                        loginInfo2.setPassword(xmlPullParser.nextText());
                    } else if ("price".equals(s)) {
                        // The price text gets the fixed suffix 元 appended, so price text 6 is
                        // stored as 6元.
                        loginInfo2.setAuthToken(new StringBuilder(String.valueOf(xmlPullParser.nextText())).append("元").toString());
                    }
                }
                // A server record takes its title from the first attribute; its ip child becomes
                // the body and its port child, parsed as an int, becomes the type.
                if ("server".equals(s)) {
                    gameNotice = new GameNotice();
                    gameNotice.setNoticeTitle(xmlPullParser.getAttributeValue(0));
                }
                if (gameNotice != null) {
                    if ("ip".equals(s)) {
                        gameNotice.setNoticeBody(xmlPullParser.nextText());
                    } else if ("port".equals(s)) {
                        gameNotice.setNoticeType(Integer.parseInt(xmlPullParser.nextText()));
                    }
                }
                // Inside payserver this object is used only as a marker: its ip and port go
                // straight into the static pay server fields as strings, and the object itself is
                // never stored.
                if ("payserver".equals(s)) {
                    gameNotice2 = new GameNotice();
                }
                // The ip and port tags are routed by whichever of the server or payserver markers
                // is currently set.
                if (gameNotice2 != null) {
                    if ("ip".equals(s)) {
                        ApplicationContext.payServerIp = xmlPullParser.nextText();
                    } else if ("port".equals(s)) {
                        ApplicationContext.payServerPort = xmlPullParser.nextText();
                    }
                }
                if ("activegift".equals(s)) {
                    ApplicationContext.activeGiftId = Integer.parseInt(xmlPullParser.nextText());
                }
                if ("horsegift".equals(s)) {
                    ApplicationContext.horseGiftId = Integer.parseInt(xmlPullParser.nextText());
                }
                // Attributes are read by position, so they must appear in the order host, port,
                // path; the port must be an integer.
                if ("chatconfig".equals(s)) {
                    String chatHost = xmlPullParser.getAttributeValue(0);
                    int chatPort = Integer.parseInt(xmlPullParser.getAttributeValue(1));
                    String chatPath = xmlPullParser.getAttributeValue(2);
                    ApplicationContext.chatConfigHost = chatHost;
                    ApplicationContext.chatConfigPort = chatPort;
                    ApplicationContext.chatConfigPath = chatPath;
                }
                // A chatserver record takes four positional attributes: a name, an integer count,
                // an icon string and an integer price.
                if ("chatserver".equals(s)) {
                	giftInfo = new GiftInfo();
                    String str4 = xmlPullParser.getAttributeValue(0);
                    int n = Integer.parseInt(xmlPullParser.getAttributeValue(1));
                    String str5 = xmlPullParser.getAttributeValue(2);
                    int i1 = Integer.parseInt(xmlPullParser.getAttributeValue(3));
                    giftInfo.setGiftName(str4);
                    giftInfo.setGiftCount(n);
                    giftInfo.setGiftIcon(str5);
                    giftInfo.setGiftPrice(i1);
                }
                if (giftInfo != null) {
                	// A chatparmalist is recognised only while a chatserver is open, so it must be
                	// nested inside one; its first attribute is parsed as the rank.
                	if ("chatparmalist".equals(s)) {
                		scoreBoard = new ScoreBoard();
                		scoreBoard.setScoreRank(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
                	}
                	if (scoreBoard != null) {
                		if ("name".equals(s)) {
                			scoreBoard.setPlayerNick(xmlPullParser.nextText());
                			// This break leaves the switch at once and continues with next(), so
                			// after a name tag the later checks in this case are skipped.
                			break;
                		}
                		if ("maxperson".equals(s)) {
                			scoreBoard.setScoreWin(Integer.parseInt(xmlPullParser.nextText()));
                			break;
                		}
                		if ("matchnumber".equals(s)) {
                			scoreBoard.setScoreTotal(Integer.parseInt(xmlPullParser.nextText()));
                		}
                	}
                }
                
                break;
            case 3:
                String s1 = xmlPullParser.getName();
                if ("box".equals(s1)) {
                    // The finished record is stored and the reference cleared, so child tags that
                    // appear after this end tag no longer modify it.
                    ApplicationContext.boxList.add(loginInfo);
                    loginInfo = null;
                }
                if ("money".equals(s1)) {
                    ApplicationContext.moneyList.add(loginInfo2);
                    loginInfo2 = null;
                }
                if ("server".equals(s1)) {
                    ApplicationContext.serverList.add(gameNotice);
                    gameNotice = null;
                }
                // Closing payserver only clears the marker, so ip and port tags after it are no
                // longer taken as pay server values.
                if ("payserver".equals(s1)) {
                    gameNotice2 = null;
                }
                if ("chatserver".equals(s1)) {
                	ApplicationContext.chatServerList.add(giftInfo);
                	giftInfo = null;
                }
                if ("chatparmalist".equals(s1)) {
                	// A chatparmalist record is added when its own end tag is seen, while the
                	// enclosing chatserver record stays open until the chatserver end tag.
                	ApplicationContext.chatParamList.add(scoreBoard);
                	scoreBoard = null;
                }
                break;
            default:
                break;
            }
            i = xmlPullParser.next();
        }
    }
  
    /**
     * Returns a list of HandInfo, one per gift element in the bundled gift list resource, in
     * document order.
     */
    public static List loadGiftList(Context context) throws IOException, XmlPullParserException {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.giftlist);
        try {
        List list = null;
        HandInfo handInfo = null;
        for (int i = xmlResourceParser.getEventType(); i != 1; ) {
            switch (i) {
            case 0:
                // The list is created only at the start-of-document event, which the resource
                // parser reports first, so later events can always add to it.
                list = new ArrayList();
                break;
            case 2:
                String s = xmlResourceParser.getName();
                if ("gift".equals(s)) {
                    handInfo = new HandInfo();
                    // The first attribute of gift is parsed as an int and becomes the hand size.
                    handInfo.setHandSize(Integer.parseInt(xmlResourceParser.getAttributeValue(0)));
                }
                if (handInfo != null){
                    if ("name".equals(s)) {
                        handInfo.setHandName(xmlResourceParser.nextText());
                    }else if("gold".equals(s)){
                        // The gold text is parsed as an int and stored as the fan value; charm is
                        // likewise stored as the score.
                        handInfo.setHandFan(Integer.parseInt(xmlResourceParser.nextText()));                    	
                    }else if ("charm".equals(s)) {
                        handInfo.setHandScore(Integer.parseInt(xmlResourceParser.nextText()));
                    }
                }
                break;
            case 3:
                String s1 = xmlResourceParser.getName();
                if ("gift".equals(s1)) {
                    // A gift that has no child tags is still added, with only its size set.
                    list.add(handInfo);
                    handInfo = null;
                }
                break;
            default:
                break;
            }
            i = xmlResourceParser.next();
        }
        return list;
        } finally {
            xmlResourceParser.close();
        }
    }
    
    /**
     * Parses notice elements from the stream into VersionInfo objects, with the title as the name
     * and the content as the URL; the stream is not closed here.
     */
    public static List loadNotices(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        List list = null;
        VersionInfo versionInfo = null;
        for (int i = xmlPullParser.getEventType(); i != 1; ) {
            switch (i) {
            case 0:
                list = new ArrayList();
                break;
            case 2:
                String s = xmlPullParser.getName();
                if ("notice".equals(s)) {
                    // The title and content tags below use this object with no null check, so they
                    // must appear inside a notice element.
                    versionInfo = new VersionInfo();
                }
                if ("title".equals(s)) {
                    versionInfo.setVersionName(xmlPullParser.nextText());
                }
                if ("content".equals(s)) {
                    versionInfo.setVersionUrl(xmlPullParser.nextText());
                }
                break;
            case 3:
                String s1 = xmlPullParser.getName();
                if ("notice".equals(s1)) {
                    // The notice is added when its end tag is seen, so a notice that is never
                    // closed is not returned.
                    list.add(versionInfo);
                    versionInfo = null;
                }
                break;
            default:
                break;
            }
            i = xmlPullParser.next();
        }
        return list;
    }

    /**
     * Returns the text of every chat element in the bundled default chat resource, in document
     * order; other tags are ignored.
     */
    public static List loadDefaultChats(Context context) throws IOException, XmlPullParserException {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.defaultchat);
        try {
        List list = null;
        for(int i = xmlResourceParser.getEventType(); i != 1; ) {
        switch (i) {
            case 0:
                list = new ArrayList();
                break;
            case 2:
                // No record object is needed because each chat element holds a single string,
                // which is read with nextText.
                if(xmlResourceParser.getName().equals("chat")) {
                    list.add(xmlResourceParser.nextText());
                }
                break;
            default:
                break;
            }
            i = xmlResourceParser.next();
        }
        return list;
        } finally {
            xmlResourceParser.close();
        }
    }
    
    /**
     * Returns the least-gold thresholds from the bundled resource as a fixed array of 7 ints, in
     * document order.
     */
    public static int[] loadLeastGolds(Context context) throws IOException, XmlPullParserException {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.leastgolds);
        try {
        int index = 0;
        int leastMonies[] = null;
        int i = xmlResourceParser.getEventType();
        while (i != XmlPullParser.END_DOCUMENT) {
            switch (i) {
            case XmlPullParser.START_DOCUMENT:
            	// The size is fixed at 7: with three least values of 100, 500 and 1000 the result
            	// is 100, 500, 1000, 0, 0, 0, 0, and an eighth least element throws
            	// ArrayIndexOutOfBoundsException.
            	leastMonies = new int[7];
                break;
            case XmlPullParser.START_TAG:
                if(xmlResourceParser.getName().equals("least")) {
                	// index counts the least elements read so far and is the next slot to fill.
                	leastMonies[index] = Integer.parseInt(xmlResourceParser.nextText());
                	index = index +1;
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            i = xmlResourceParser.next();
        }
        return leastMonies;
        } finally {
            xmlResourceParser.close();
        }
    }
 
    /**
     * Returns one ItemInfo per grade element in the bundled dan grade resource, in document order.
     */
    public static List loadDanGrades(Context context) throws IOException, XmlPullParserException {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.dangrade);
        try {
        List list = null;
        ItemInfo itemInfo = null;
        for (int i = xmlResourceParser.getEventType(); i != 1; ) {
            switch (i) {
            case 0:
                list = new ArrayList();
                break;
            case 2:
                String s = xmlResourceParser.getName();
                if ("grade".equals(s)) {
                    itemInfo = new ItemInfo();
                    // The grade name comes from the first attribute; the min child is parsed into
                    // the item count and max into the item value.
                    itemInfo.setItemName(xmlResourceParser.getAttributeValue(0));
                }
                if (itemInfo != null) {
                    if ("min".equals(s)) {
                        itemInfo.setItemCount(Integer.parseInt(xmlResourceParser.nextText()));
                    } else if ("max".equals(s)) {
                        itemInfo.setItemValue(Integer.parseInt(xmlResourceParser.nextText()));
                    }
                }
                break;
            case 3:
                String s1 = xmlResourceParser.getName();
                if ("grade".equals(s1)) {
                    // A grade that has no min or max child is still added, with only its name set.
                    list.add(itemInfo);
                    itemInfo = null;
                }
                break;
            default:
                break;
            }
            i = xmlResourceParser.next();
        }
        return list;
        } finally {
            xmlResourceParser.close();
        }
    }
}
