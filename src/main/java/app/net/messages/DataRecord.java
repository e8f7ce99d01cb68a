/*
 * Bundles a user with the details of one item, namely two names, a title, a path, two flags, a
 * timestamp, a size, options and a list. Only the user and the first name are exposed through
 * getters.
 */
package app.net.messages;

import app.session.IrcUser;
import app.session.SessionHub;
import app.session.TextValue;
import java.util.Date;
import java.util.List;

public final class DataRecord {

  public DataRecord(SessionHub session, IrcUser user, String name1, String name2, String title,
      String path, boolean isLocal, Date timestamp, boolean isVisible, long totalSize,
      TextValue node, List data) {
    this.session = session;
    this.node = user;
    name = name1;
    this.name2 = name2;
    description = title;
    // Parameters are stored under other field names: title goes to description, path to comment,
    // isLocal to active, the TextValue node to options and data to tags.
    comment = path;
    active = isLocal;
    created = timestamp;
    visible = isVisible;
    size = totalSize;
    options = node;
    // The Date and the list are stored by reference, so later changes made by the caller also show
    // here.
    tags = data;
  }

  public IrcUser getNode() {
    return node;
  }

  public String getName() {
    return name;
  }

  private IrcUser node;
  private String name;
  private String description;
  private String comment;
  private String name2;
  private boolean active;
  private Date created;
  private boolean visible;
  private long size;
  private TextValue options;
  private List tags;
  private SessionHub session;
}
