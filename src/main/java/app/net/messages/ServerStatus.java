/*
 * Holds a snapshot of a server's reported state, filled entirely by one constructor and with no
 * behaviour of its own.
 */
package app.net.messages;

import app.session.SessionHub;

public final class ServerStatus {

  public ServerStatus(SessionHub session, String name, int code, int max, int min, int connected,
      int seconds, long start, String osname, String osversion, String arch, String message,
      int pid, String build, String vmname, String vmversion, int max2, String added,
      String removed, String moved, int interval, String domain, String locked, String verified,
      int blocked, String protocol, String bannerText, int modeValue, String channelName,
      int policy, int decay, int maxLimit, String bin, String vhost, String root, String sock) {
    this.session = session;
    this.name = name;
    // Parameter names differ from field names, so values go by position: code becomes port, max
    // and min become maxClients and minClients, connected becomes clientCount and seconds becomes
    // uptime.
    port = code;
    maxClients = max;
    minClients = min;
    clientCount = connected;
    uptime = seconds;
    startTime = start;
    // osname, osversion and arch go to version, host and region. message goes to motd, pid to
    // priority, build to label, and vmname and vmversion to owner and contact.
    version = osname;
    host = osversion;
    region = arch;
    motd = message;
    priority = pid;
    label = build;
    owner = vmname;
    contact = vmversion;
    retries = max2;
    // added, removed and moved become tag, locale and zone. interval becomes timeout. domain,
    // locked and verified become email, website and logo, and blocked becomes windowSize.
    tag = added;
    locale = removed;
    zone = moved;
    timeout = interval;
    email = domain;
    website = locked;
    logo = verified;
    windowSize = blocked;
    rules = protocol;
    banner = bannerText;
    mode = modeValue;
    channel = channelName;
    // policy, decay and maxLimit become level, weight and limit. The last four strings fill extraA
    // through extraD in order.
    level = policy;
    weight = decay;
    limit = maxLimit;
    extraA = bin;
    extraB = vhost;
    extraC = root;
    extraD = sock;
  }

  private String name;
  private int port;
  private int maxClients;
  private int minClients;
  private int clientCount;
  private int uptime;
  private long startTime;
  private String version;
  private String host;
  private String region;
  private String motd;
  /**
   * The int fields without private have package access, so other classes in this package can read
   * them directly.
   */
  int priority;
  private String label;
  private String owner;
  private String contact;
  int retries;
  private String tag;
  private String locale;
  private String zone;
  int timeout;
  private String email;
  private String website;
  private String logo;
  int windowSize;
  private String rules;
  private String banner;
  int mode;
  private String channel;
  int level;
  int weight;
  int limit;
  private String extraA;
  private String extraB;
  private String extraC;
  private String extraD;
  private SessionHub session;
}
