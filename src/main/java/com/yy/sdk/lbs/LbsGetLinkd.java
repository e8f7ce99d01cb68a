/*
 * Logs in to the LBS server and stores the LINKD addresses and session data it returns. onCheck is
 * the entry point. With a non-zero network state it reports that state and stops; otherwise it
 * registers itself for the response uri, builds a login request from the account's login info and
 * sends it under a timeout. Then either onMessage consumes the reply, fills LoginInfo and saves
 * it, or onTimerFired gives up. Each of these endings clears the manager's requesting flag and
 * reports a result code to the ResultListener.
 */
package com.yy.sdk.lbs;

import android.content.Context;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.config.LoginInfo;
import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;
import com.yy.sdk.proto.login.IpPortGroup;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.proto.login.LoginLbsRequest;
import com.yy.sdk.proto.login.LoginLbsResponse;
import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.DeviceIdProvider;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.util.ProtocolUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 向LBS登录，获取LINKD地址等登录信息
 */
public final class LbsGetLinkd extends TimedLbsTask implements PacketListener
{
    /**
     * Receives the login result: 200 on success, otherwise the network state, a code mapped from
     * the server's resCode, or a local error code.
     */
    private ResultListener service;
    private ClientInfo account;
    /**
     * Decides which credential goes into the request token and whether the response's appId is
     * stored.
     */
    private LoginAuthType loginType;

    public LbsGetLinkd(Context context, LbsManager lbsManager, ClientInfo config, ResultListener service,
                       LoginAuthType loginType)
    {
        super(context, lbsManager);
        this.account = config;
        this.service = service;
        this.loginType = loginType;
    }

    // 把LBS返回的LINKD地址转换为ServerPorts列表，LINKD不只一个，所以是列表
    private static List convertAddrs(Vector addrs)
    {
        List newAddrs = new ArrayList();
        Iterator iter = addrs.iterator();
        while (iter.hasNext())
        {
            IpPortGroup group = (IpPortGroup) (IpPortGroup) iter.next();
            ServerPorts sPorts = new ServerPorts();
            // The ip bytes become a String and then an int address, and the same port list is used
            // for both TCP and UDP.
            sPorts.setIp(NetworkHelper.ipToInt(new String(group.ip)));
            sPorts.setTcpPorts(group.ports);
            sPorts.setUdpPorts(group.ports);
            newAddrs.add(sPorts);
        }
        return newAddrs;
    }

    // 网络状态非0时直接回调结果，否则发出LBS登录请求并返回0
    @Override
    protected final int onCheck(int networkState)
    {
        Logger.verbose("lorlator-lbs",
                "LbsGetLinkd.doExecute");
        if (networkState != 0)
        {
            notifyResult(service, networkState);
            // The request was never sent, so the requesting flag is released here; a false return
            // is only logged and the result still stands.
            if (!manager.clearRequesting())
            {
                Logger.warn("lorlator-lbs",
                        "LbsGetLinkd.doExecute isLogining value is messed");
            }
            return networkState;
        } else
        {
            int code = 0;

            // Registered before the send, so a reply that arrives right away already finds this
            // handler.
            manager.dispatch(LoginLbsResponse.magic, this);

            LoginLbsRequest req = new LoginLbsRequest();
            LoginInfo info = account.getLoginInfo();
            req.appId = info.appIdStr;
            req.appSecret = info.appSecret;
            req.authType = loginType;
            req.userId = info.name;
            req.deviceId = DeviceIdProvider.getDeviceId(context);
            req.sdkVersion = ClientInfo.getVersionCode(context);
            req.userFlag = ProtocolUtil.buildClientVersion(ProtocolUtil.mapNetworkType(NetworkHelper
                    .getNetworkLevel(context)));

            // COOKIE reuses the saved uid and cookie; OAUTH and PASSWD send the credential's bytes
            // when there is one and otherwise leave token as the new request had it; both mapping
            // types send a null token.
            switch (loginType)
            {
                case COOKIE:
                    req.uid = info.uid;
                    req.token = info.cookie;
                    break;
                case OAUTH:
                    if (info.credential != null)
                    {
                        req.token = info.credential.getBytes();
                    } else
                    {
                        info.credential = null;
                    }
                    break;
                case PASSWD:
                    if (info.credential != null)
                    {
                        req.token = info.credential.getBytes();
                    } else
                    {
                        info.credential = null;
                    }
                    break;
                case NAME_MAPPING:
                case YYUID_MAPPING:
                    req.token = null;
            }

            Logger.debug("lorlator-lbs", req.toString());
            // The timer starts before the send, so a reply cannot arrive before the timeout is
            // armed; with no reply within pingTimeout, onTimerFired ends the attempt.
            scheduleTimeout(NetworkTimeouts.pingTimeout);
            // Tagged with the response uri that this task registered for above.
            manager.transmitWithTag(ProtoHelper.buildPacket(LoginLbsRequest.magic, req), LoginLbsResponse.magic);
            // Zero tells the caller the request is in flight; the actual result arrives later
            // through notifyResult.
            return code;
        }

    }

    @Override
    protected final void onTimerFired()
    {
        Logger.debug("lorlator-lbs",
                "fail LbsGetLinkd.onTimeout");
        // Unregistering here keeps a late reply from being handled after the timeout has already
        // been reported.
        manager.removeDispatch(LoginLbsResponse.magic, this);
        manager.disconnect();
        if (!manager.clearRequesting())
        {
            Logger.warn("lorlator-lbs",
                    "LbsGetLinkd.onTimeout isLogining value is messed");
        }
        // 13 is the code reported for a timeout.
        notifyResult(service, 13);
    }

    @Override
    public final void onMessage(int uri, ByteBuffer buf, boolean isConn)
    {
        // Handler and timer are both undone before parsing, so this task handles one reply and the
        // timeout is cancelled even if parsing fails.
        manager.removeDispatch(LoginLbsResponse.magic, this);

        cancelTimeout();

        if (isConn)
        {
            // When isConn is true, unmarshalling starts at byte offset 10 instead of at the
            // buffer's current position.
            buf.position(10);
        }
        LoginLbsResponse res = new LoginLbsResponse();

        try
        {
            res.unmarshal(buf);
            Logger.debug("lorlator-lbs", res.toString());
            if (res.resCode == LoginResCode.SUCCESS)
            {
                Logger.info("lorlator-lbs",
                        "==  LinkD addrs return by LBS  ==");
                Iterator iter = res.proxies.iterator();
                while (iter.hasNext())
                {
                    Logger.info("lorlator-lbs", ((IpPortGroup) (IpPortGroup) iter.next()).toString());
                }

                Logger.info("lorlator-lbs",
                        "==  LinkD addrs return by LBS  ==");

                // A mismatch is only logged; the response is still applied to the stored login
                // info.
                if (!res.userId.equals(account.getLoginInfo().name))
                    Logger.warn("lorlator-lbs",
                            "login lbs result user id is not consistent with user config. res.userId="
                                    + res.userId + ", config.name="
                                    + account.getLoginInfo().name);

                LoginInfo info = account.getLoginInfo();
                // For COOKIE logins the stored lbsAppId is kept. For other types a negative appId
                // is logged and ignored, while zero or a positive value replaces it.
                if (loginType != LoginAuthType.COOKIE)
                {
                    if (res.appId < 0)
                    {
                        Logger.warn("lorlator-lbs", "oops appId is negative");
                    } else
                    {
                        info.lbsAppId = res.appId;
                    }
                }
                info.cookie = res.cookie;
                info.uid = res.uid;
                // The LINKD list is replaced as a whole; an empty proxies vector stores an empty
                // list.
                info.linkAddresses = convertAddrs(res.proxies);
                info.loginTs = res.timestamp;
                info.clientIp = res.clientIp;
                info.save();

                notifyResult(service, 200);
                return;
            }

            Logger.debug("lorlator-lbs",
                    "lbs login fail: " + res.resCode);
            // Any non-success resCode is mapped to a server code. The link stays open in this
            // case, unlike the two exception paths below.
            notifyResult(service, LoginResCode.toServerCode(res.resCode));

        } catch (ProtocolException e)
        {
            Logger.debug("lorlator-lbs",
                    "fail InvalidProtocolData");
            // 15 is reported when the reply cannot be parsed and 12 for any other exception; both
            // paths also disconnect.
            notifyResult(service, 15);
            manager.disconnect();
        } catch (Exception e)
        {
            Logger.debug("lorlator-lbs", "fail " + e);
            notifyResult(service, 12);
            manager.disconnect();
        } finally
        {
            // Runs after success, failure and exceptions alike, so the requesting flag is released
            // once for each handled reply.
            if (!manager.clearRequesting())
            {
                Logger.warn(
                        "lorlator-lbs",
                        "LbsGetLinkd.onData isLogining value is messed");
            }
        }

    }
}
