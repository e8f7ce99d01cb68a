/*
 * Translates the IRC library's listener callbacks into SessionHub state changes and listener
 * notifications. Each callback resolves users and channels through the hub with findTarget and
 * getEntry, builds a message object, calls the matching notify method, and then updates channel
 * membership or fires per-channel hooks. Numeric replies pass through a fixed sequence of
 * reply-chain handlers plus inline cases for 324 and 341; when nothing claims a reply, a generic
 * reply event is raised. PRIVMSG and NOTICE text is split into alternating plain and CTCP segments
 * and routed by CTCP keyword, separately for channel and private targets. The paused flag is
 * raised on registration and lowered on disconnect, and it decides whether numeric errors are
 * reported or treated as nickname failures.
 */
package app.session;

import org.schwering.irc.lib.IRCEventListener;
import org.schwering.irc.lib.IRCModeParser;
import org.schwering.irc.lib.IRCUser;
import org.schwering.irc.lib.IRCUtil;
import app.net.messages.AddressParser;
import app.net.messages.ArgsMessage;
import app.net.messages.ChannelAck;
import app.net.messages.ChannelEcho;
import app.net.messages.ChannelMessage;
import app.net.messages.ChannelNotice;
import app.net.messages.ChannelPing;
import app.net.messages.ChannelPong;
import app.net.messages.ChannelRequest;
import app.net.messages.ChannelResponse;
import app.net.messages.ChannelUpdate;
import app.irc.client.session.messages.ClientInfoCtcpCommand;
import app.net.messages.ConnectRequest;
import app.net.messages.DisconnectRequest;
import app.net.messages.EndpointBinding;
import app.net.messages.EndpointKind;
import app.net.messages.EntryMessage;
import app.net.messages.ExtendedAddressParser;
import app.net.messages.GenericCtcpReply;
import app.net.messages.NameMessage;
import app.net.messages.NodeLabel;
import app.net.messages.NodeLink;
import app.net.messages.NodeTextMessage;
import app.net.messages.RouteInfo;
import app.net.messages.RouteRequest;
import app.net.messages.SendRequest;
import app.net.messages.SessionHolder;
import app.net.messages.SourceCtcpCommand;
import app.net.messages.SourceCtcpReply;
import app.net.messages.SplitMessage;
import app.net.messages.TextMessage;
import app.net.messages.TimeCtcpCommand;
import app.net.messages.TimeCtcpReply;
import app.net.messages.TimedMessage;
import app.net.messages.UnknownCtcpCommand;
import app.net.messages.UserInfoCtcpCommand;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The library invokes these callbacks, and every reply-chain field below is built with this
 * instance as its first argument.
 */
final class IrcCommandDispatcher
implements IRCEventListener
{

	/**
	 * Not private, so other classes in this package can read it. Every callback reads and mutates
	 * session state only through this hub.
	 */
	SessionHub session;
	/**
	 * The code sets this to true in onRegistered and back to false in onDisconnected. While it is
	 * false, onError acts on nickname errors 431 to 433 and drops all other error codes.
	 */
	private boolean paused = false; // set by onConnect, cleared by onDisconnect

	/**
	 * Each chain gets this dispatcher and the numeric codes listed with it. onReply offers every
	 * reply to each chain in a fixed order, whatever codes are listed here.
	 */
	private NumericReplyChain topicHandler = new TopicHandler(this, new int[] { 332, 331, 333 });
	private NumericReplyChain listHandler = new ListHandler(this, new int[] { 321, 322, 323 });
	private NumericReplyChain banListHandler = new BanListHandler(this, new int[] { 367, 368 });
	private NumericReplyChain whoisHandler = new WhoisHandler(this, new int[] { 311, 312, 319, 301, 313, 317, 330 });
	private NumericReplyChain whowasHandler = new WhoWasHandler(this, new int[] { 314, 369 });
	private NumericReplyChain namesHandler = new NamesHandler(this, new int[] { 353, 366 });
	/**
	 * Unlike the other chains, this one is built without a code list. It still takes part in every
	 * onReply pass.
	 */
	private NumericReplyChain miscHandler = new MiscHandler(this);
	private NumericReplyChain motdHandler = new MotdHandler(this, new int[] { 375, 372 });
	private NumericReplyChain infoHandler = new InfoHandler(this, new int[] { 373, 371, 374 });
	private NumericReplyChain linksHandler = new LinksHandler(this, new int[] { 364, 365 });
	/**
	 * This chain covers eleven stats codes. It runs last in onReply, after the inline 341 case.
	 */
	private NumericReplyChain statsHandler = new StatsHandler(this, new int[] { 211, 212, 242, 213, 215, 216,
				241, 214, 218, 244, 243 });


	/**
	 * Field initialisers run before this body, so every chain is constructed while session is
	 * still null.
	 */
	public IrcCommandDispatcher(SessionHub session) {
		this.session = session;
	}


	@Override
	public final void onRegistered() {
		// Raised before listeners run, so any error numeric that arrives from now on is reported
		// through notifyErrorReply rather than treated as a nickname failure.
		this.paused = true;
		// The registration event handed to listeners is a SessionHolder that wraps the hub itself.
		this.session.dispatchEvent(new SessionHolder(this.session));
	}


	/**
	 * Listeners are told about the disconnect before the session's channels are cleared.
	 */
	@Override
	public final void onDisconnected() {
		// Lowered first, so error numerics that arrive after a disconnect go back to the
		// nickname-retry path in onError.
		this.paused = false;
		this.session.dispatchEventRemoved(new SessionHolder(this.session));
		this.session.clearEntries();
	}


	@Override
	public final void onError(final String eventDescription)
	{
		NameMessage inf = new NameMessage(this.session, eventDescription);
		// Listeners receive only the error signal here; the description is not forwarded by this
		// call.
		this.session.notifyError();
	}


	//=====================================================================
	@Override
  public final void onInvite(String channelName, IRCUser prefix, final String nickName)
	{
    // The inviter is resolved from the message prefix and the invited user from the plain
    // nickname, both through the same hub lookup.
    IrcUser user = this.session.findTarget(prefix);
    IrcUser existingMember = this.session.findTarget(nickName);
    
    Channel channel = this.session.getEntry(channelName);
    
		NodeLink info = new NodeLink(this.session, channel, user, existingMember);
		this.session.notifyInvite();
	}


	@Override
	public final void onPing(String command)
	{
		TextMessage inf = new TextMessage(this.session, command);
		this.session.notifyCommand();
	}


	//=====================================================================
	@Override
  public final void onMode(IRCUser prefix, String channel, String content)
	{
		IrcUser sender = this.session.findTarget(prefix);
		// The mode target is resolved as a user, so this overload serves user modes. Channel modes
		// arrive through the IRCModeParser overload at the end of the class.
		IrcUser recipient = this.session.findTarget(channel);

		NodeTextMessage inf = new NodeTextMessage(this.session, sender, recipient, content);
		this.session.notifyUserMessage();
	}


	@Override
	public final void onError(int code, String response) {
		// Before registration, only nickname errors are acted on, and every other code is ignored
		// without any event.
		if (!this.paused) {
			switch (code) {
			// 431, 432 and 433 are the standard numerics for a missing nickname, an erroneous
			// nickname and a nickname already in use.
			case 431:
			case 432:
			case 433:
				// The suffixer's text is sent as the next nickname to try. If it yields null, the
				// connection is given up with QUIT instead.
				String oldNickname = session.getNameSuffixer().getText();
				if (oldNickname != null) {
					this.session.getCore().doNick(oldNickname);
				}
				else {
					this.session.getCore().doQuit();
				}
				break;
			default:
				break;
			}
		}
		else {
			// After registration, every error numeric is reported with its code and text. The
			// channel slot is null because this callback has no channel argument.
			TimedMessage inf = new TimedMessage(this.session, code, null, response);
			this.session.notifyErrorReply();
		}
	}


	//=====================================================================
	@Override
	public final void onReply(final int code, final String channel, final String response) 
	{
		// Starts false and is ORed with the result of each handler and each inline case. It stays
		// false only if nothing claims the code.
		boolean indicator = false;
    try {
    	// The non-short-circuit | still calls dispatch when indicator is already true, so every
    	// chain sees every code. Each call has its own try, so one failing chain does not stop the
    	// ones after it.
    	indicator = indicator | this.whoisHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.whowasHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.namesHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.miscHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.topicHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.listHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.banListHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    switch(code)
    {
			// RPL_CHANNELMODEIS carries the channel name, then the modes and their parameters,
			// after a leading word that the code discards.
			case 324: //RPL_CHANNELMODEIS
				//<channel> <mode> <mode params>
				try {
					// Joining the two arguments and then dropping the first word works like this:
					// for channel "me" and response "#java +nt", fullParams is "#java +nt",
					// channelName is "#java" and the parser receives "+nt".
					final String fullParams = remainder(channel + ' ' + response);
					final String channelName = firstWord(fullParams);
					final Channel chan = this.session.getEntry(channelName);
					
					IRCModeParser modes = new IRCModeParser(remainder(fullParams));
					
          EndpointBinding inf = new EndpointBinding(this.session, chan, modes);
					this.session.notifyModeChange();
					
					// The channel hook fires after the listener notification, in the same order
					// onMode uses for live mode changes.
					chan.modeChanged();
					// Reached only if nothing above threw. A malformed 324 therefore stays
					// unclaimed and falls through to the generic reply event.
					indicator = indicator | true;
				} catch (Exception exp) {
					exp.printStackTrace();
				}
        break;
    }

    try {
    	indicator = indicator | this.motdHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.infoHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    try {
    	indicator = indicator | this.linksHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

    switch(code)
    {
			case 341: //RPL_INVITING
				try {
					// The three tokens are the leading word, then a nick and a channel in either
					// order, and isChan decides which is which. For "me bob #java", the second
					// token is not a channel, so invitee is bob and chan is #java.
					final StringTokenizer tokenizer = new StringTokenizer(channel + ' ' + response);
					final IrcUser inviter = this.session.findTarget(tokenizer.nextToken());
					// With fewer than three tokens, nextToken throws NoSuchElementException. The
					// catch below handles it, and the reply stays unclaimed.
					final String secondToken = tokenizer.nextToken();
					final String thirdToken = tokenizer.nextToken();
					IrcUser invitee;
					Channel chan;
					if (IRCUtil.isChan(secondToken)) {
						chan = this.session.getEntry(secondToken);
						invitee = this.session.findTarget(thirdToken);
					}
					else {
						invitee = this.session.findTarget(secondToken);
						chan = this.session.getEntry(thirdToken);
					}
					final NodeLink link = new NodeLink(this.session, chan, inviter, invitee);
					
					// Listeners are told about the invite we sent. No channel hook fires, unlike
					// most other cases here.
					this.session.notifyInviting();
					indicator = indicator | true;
				} catch (final Exception exp) {
					exp.printStackTrace();
				}

			  break;
    }
    
    
    try {
    	indicator = indicator | this.statsHandler.dispatch(code, channel, response);
    } catch (final Exception exp) {
      exp.printStackTrace();
    }

	  // Only a reply that no chain or inline case claimed reaches listeners, as a generic reply
	  // carrying its code, channel and text.
	  if (!indicator) {
			TimedMessage inf = new TimedMessage(this.session, code, channel, response);
			this.session.notifyReply();
		}
	}


	/**
	 * Trims the input, then returns the characters before the first whitespace, or the whole
	 * trimmed string if it has none. For example, "  DCC SEND f" gives "DCC".
	 */
	private static String firstWord(String data) {
		data = data.trim();
		for (int index = 0; index < data.length(); index++) {
			if (Character.isWhitespace(data.charAt(index)))
				return data.substring(0, index);
		}
		return data;
	}
	
  /**
   * Trims the input, skips the first word and the whitespace run after it, and returns everything
   * from the next non-whitespace character. For example, "PING 123 456" gives "123 456". Unlike
   * firstWord, this method is visible to the whole package.
   */
  static String remainder(String body)
	{
		body = body.trim();
		boolean flag = false; // Have we passed the end of the first word?
		for (int i = 0; i < body.length(); i++) {
			if (!flag && Character.isWhitespace(body.charAt(i))) {
				// Previous was not whitespace, and this is
				flag = true;
			}
			else if (flag && !Character.isWhitespace(body.charAt(i))) {
				// Previous was whitespace, and this is not
				return body.substring(i);
			}
		}
		// Reached when the trimmed body has no second word, for example a bare "VERSION".
		return "";
	}


	//=====================================================================
	@Override
  public final void onNick(final IRCUser prefix, final String newNick)
	{
		IrcUser user = this.session.findTarget(prefix);
		
		// Captured before setNickname, because hasNick and detachMember below look members up by
		// the old name, and the NodeLabel event carries it.
		final String oldname = user.getNickname();
		user.setNickname(newNick);
		NodeLabel info = new NodeLabel(this.session, user, oldname);
		for (Channel channel : (Collection<Channel>) this.session.getEntries()) {
			if (channel.hasNick(oldname)) {
				// The member is detached under the old name and attached again after the user was
				// renamed, so the channel stores it while the user already carries the new nick.
				channel.attachMember(channel.detachMember(oldname));
			}
		}

		// Listeners hear of the change after channel membership has been updated but before any
		// nickChanged hook fires.
		this.session.notifyNickChange();

		// This second pass tests the user object with hasUser rather than a name, so nickChanged
		// fires only in channels that contain this user.
		for (Channel channel : (Collection<Channel>) this.session.getEntries()) {
			if (channel.hasUser(user)) {
				channel.nickChanged();
			}
		}
	}


	//=====================================================================
  @Override
  public final void onQuit(final IRCUser prefix, final String quitMessage)
	{
		IrcUser quitter = this.session.findTarget(prefix);
				
		boolean isSelf = false;
		// Our own quit is detected by comparing the quitter's nick with the session id, ignoring
		// case.
		if (quitter.getNickname().equalsIgnoreCase(this.session.getSessionId())) {
			isSelf = true;
		}
		

		if (isSelf) {
			// Our own quit closes every channel. Each channel gets a removal event with code 8 and
			// the quit message, and is then removed from the hub.
			for (Channel channel : (Collection<Channel>) this.session.getEntries()) {
				RouteRequest info = new RouteRequest(this.session, channel, quitter, 8, new TextValue(this.session, quitMessage));
				this.session.notifyTabRemoved(info);					
				this.session.removeEntry(channel);
			}
		}
		else {
			// Another user's quit is announced once, with a null channel, rather than once per
			// channel.
			RouteRequest info = new RouteRequest(this.session, null, quitter, 8, new TextValue(this.session, quitMessage));
			this.session.notifyTabSelected(info);
			for (Channel channel : (Collection<Channel>) this.session.getEntries()) {
				RouteRequest info2 = new RouteRequest(this.session, channel, quitter, 8, new TextValue(this.session, quitMessage));
				// Only channels that contain the quitter change. userLeft fires while the user is
				// still a member, and the user is removed afterwards.
				if (channel.hasUser(quitter)) {
					channel.userLeft();
					channel.removeUser(quitter);
				}
			}
		}
	}


	//=====================================================================
	@Override
  public final void unknown(final String n, final String alias, final String uri, final String trailing)
	{
		// Library events without a dedicated callback are passed on as an array of the four
		// strings, in the order received.
		ArgsMessage inf = new ArgsMessage(this.session, new Object[] { n, alias, uri, trailing });
		this.session.notifyRawCommand();
	}


	//=====================================================================
	@Override
  public final void onPrivmsg(final String channel, final IRCUser prefix, final String content)
	{
  	// When isEnabled is false, CTCP splitting is skipped and the whole content goes out as one
  	// text message in the else branch.
  	if (this.session.isEnabled()) {
  		IrcUser sender = this.session.findTarget(prefix);
  		// The loops treat even positions of this list as plain text and odd positions as CTCP
  		// bodies, and they skip null entries.
  		Iterator iterator = ArgumentParser.splitCtcp(content).iterator();
  		if (IRCUtil.isChan(channel)) {
  			// Channel targets fire hooks on the Channel object. The private branch further down
  			// fires notifyPrivate methods on the hub instead.
  			final Channel recipient = this.session.getEntry(channel);
  			int counter = 0;
  			while (iterator.hasNext()) {
  				final String segment = (String) iterator.next();
  				if (segment != null) {
  					// Segments 0, 2, 4 are plain text and segments 1, 3 are CTCP bodies. counter
  					// also advances past null segments, so skipping one never flips the parity.
  					if (counter % 2 == 0) { 
  						final TextValue inf = new TextValue(this.session, segment);
  						RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
  						this.session.notifyInputChanged(node);
  						recipient.messageReceived();
  					}
  					else {
  						try {
  							// Segments alternate between plain text and CTCP: a keyword, then its parameters
  							final String keyword = firstWord(segment);
  							// For "DCC SEND file 1 2 3", keyword is "DCC" and params is "SEND file
  							// 1 2 3". The DCC branches then test the first word of params.
  							final String params = remainder(segment);
  							if (keyword == null) {
  								final UnknownCtcpCommand inf = new UnknownCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifyCtcpRequest();
  								recipient.ctcpRequested();
  							}
  							else if (keyword.equals("ACTION")) {
  								final ChannelRequest inf = new ChannelRequest(this.session, sender, recipient, keyword, params);
  								this.session.notifyAction();
  								recipient.actionReceived();
  							}
  							else if (keyword.equals("DCC") && firstWord(params).equals("SEND")) {
  								final ExtendedAddressParser inf = new ExtendedAddressParser(this.session, sender, recipient, keyword, params);
  								this.session.notifyDccSend();
  								recipient.dccSendReceived();
  							}
  							else if (keyword.equals("DCC") && firstWord(params).equals("CHAT")) {
  								final AddressParser inf = new AddressParser(this.session, sender, recipient, keyword, params);
  								this.session.notifyDccChat();
  								recipient.dccChatReceived();
  							}
  							else if (keyword.equals("SED")) {
  								final ChannelEcho inf = new ChannelEcho(this.session, sender, recipient, keyword, params);
  								this.session.notifySed();
  								recipient.sedReceived();
  							}
  							else if (keyword.equals("FINGER")) {
  								final ChannelUpdate inf = new ChannelUpdate(this.session, sender, recipient, keyword, params);
  								this.session.notifyFingerRequest();
  								recipient.fingerRequested();
  							}
  							else if (keyword.equals("VERSION")) {
  								final DisconnectRequest inf = new DisconnectRequest(this.session, sender, recipient, keyword, params);
  								this.session.notifyVersionRequest();
  								recipient.versionRequested();
  							}
  							else if (keyword.equals("SOURCE")) {
  								final SourceCtcpCommand inf = new SourceCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifySourceRequest();
  								recipient.sourceRequested();
  							}
  							else if (keyword.equals("USERINFO")) {
  								final UserInfoCtcpCommand inf = new UserInfoCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifyUserInfoRequest();
  								recipient.userInfoRequested();
  							}
  							else if (keyword.equals("CLIENTINFO")) {
  								final ClientInfoCtcpCommand inf = new ClientInfoCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifyClientInfoRequest();
  								recipient.clientInfoRequested();
  							}
  							else if (keyword.equals("ERRMSG")) {
  								final SplitMessage inf = new SplitMessage(this.session, sender, recipient, keyword, params);
  								this.session.notifyErrMsgRequest();
  								recipient.errMsgRequested();
  							}
  							else if (keyword.equals("PING")) {
  								final ChannelPing inf = new ChannelPing(this.session, sender, recipient, keyword, params);
  								this.session.notifyPingRequest();
  								recipient.pingRequested();
  							}
  							else if (keyword.equals("TIME")) {
  								final TimeCtcpCommand inf = new TimeCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifyTimeRequest();
  								recipient.timeRequested();
  							}
  							else {
  								final UnknownCtcpCommand inf = new UnknownCtcpCommand(this.session, sender, recipient, keyword, params);
  								this.session.notifyCtcpRequest();
  								recipient.ctcpRequested();
  							}
  						} catch (Exception exp) {
  							// Errors are caught per segment, so one malformed CTCP body does not
  							// stop the later segments of the same message.
  							System.err.println("Error with msg='" + segment + "':"); 
  							exp.printStackTrace();
  						}
  					}
  				}
  				counter++;
  			}
  			// Channel messages end here. Falling through means the target is not a channel name
  			// and is resolved as a user.
  			return;
  		}
  		IrcUser recipient = this.session.findTarget(channel);
  		int counter = 0;
  		while (iterator.hasNext()) {
  			final String segment = (String) iterator.next();
  			if (segment != null) {
  				if (counter % 2 == 0) { 
  					final TextValue inf = new TextValue(this.session, segment);
  					RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
  					this.session.notifyInputChanged(node);
  					// Each text segment of a private message fires both the generic input event
  					// and the private-message event.
  					this.session.notifyPrivateMessage();
  				}
  				else {
  					try {
  						final String keyword = firstWord(segment);
  						final String params = remainder(segment);
  						// Each private branch fires the same general notification as its channel
  						// twin and then a private-specific one, with no per-channel hook.
  						if (keyword == null) {
  							final UnknownCtcpCommand inf = new UnknownCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifyCtcpRequest();
  							this.session.notifyPrivateCtcpRequest();
  						}
  						else if (keyword.equals("ACTION")) {
  							final ChannelRequest inf = new ChannelRequest(this.session, sender, recipient, keyword, params);
  							this.session.notifyAction();
  							this.session.notifyPrivateAction();
  						}
  						else if (keyword.equals("DCC") && firstWord(params).equals("SEND")) {
  							final ExtendedAddressParser inf = new ExtendedAddressParser(this.session, sender, recipient, keyword, params);
  							this.session.notifyDccSend();
  							this.session.notifyPrivateDccSend();
  						}
  						else if (keyword.equals("DCC") && firstWord(params).equals("CHAT")) {
  							final AddressParser inf = new AddressParser(this.session, sender, recipient, keyword, params);
  							this.session.notifyDccChat();
  							this.session.notifyPrivateDccChat();
  						}
  						else if (keyword.equals("SED")) {
  							final ChannelEcho inf = new ChannelEcho(this.session, sender, recipient, keyword, params);
  							this.session.notifySed();
  							this.session.notifyPrivateSed();
  						}
  						else if (keyword.equals("FINGER")) {
  							final ChannelUpdate inf = new ChannelUpdate(this.session, sender, recipient, keyword, params);
  							this.session.notifyFingerRequest();
  							this.session.notifyPrivateFingerRequest();
  						}
  						else if (keyword.equals("VERSION")) {
  							final DisconnectRequest inf = new DisconnectRequest(this.session, sender, recipient, keyword, params);
  							this.session.notifyVersionRequest();
  							this.session.notifyPrivateVersionRequest();
  						}
  						else if (keyword.equals("SOURCE")) {
  							final SourceCtcpCommand inf = new SourceCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifySourceRequest();
  							this.session.notifyPrivateSourceRequest();
  						}
  						else if (keyword.equals("USERINFO")) {
  							final UserInfoCtcpCommand inf = new UserInfoCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifyUserInfoRequest();
  							this.session.notifyPrivateUserInfoRequest();
  						}
  						else if (keyword.equals("CLIENTINFO")) {
  							final ClientInfoCtcpCommand inf = new ClientInfoCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifyClientInfoRequest();
  							this.session.notifyPrivateClientInfoRequest();
  						}
  						else if (keyword.equals("ERRMSG")) {
  							final SplitMessage inf = new SplitMessage(this.session, sender, recipient, keyword, params);
  							this.session.notifyErrMsgRequest();
  							this.session.notifyPrivateErrMsgRequest();
  						}
  						else if (keyword.equals("PING")) {
  							final ChannelPing inf = new ChannelPing(this.session, sender, recipient, keyword, params);
  							this.session.notifyPingRequest();
  							this.session.notifyPrivatePingRequest();
  						}
  						else if (keyword.equals("TIME")) {
  							final TimeCtcpCommand inf = new TimeCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifyTimeRequest();
  							this.session.notifyPrivateTimeRequest();
  						}
  						else {
  							final UnknownCtcpCommand inf = new UnknownCtcpCommand(this.session, sender, recipient, keyword, params);
  							this.session.notifyCtcpRequest();
  							this.session.notifyPrivateCtcpRequest();
  						}
  					} catch (Exception exp) {
  						System.err.println("Error with msg='" + segment + "':"); 
  						exp.printStackTrace();
  					}
  				}
  			}
  			counter++;
  		}
  	}
  	else {
  		IrcUser sender = this.session.findTarget(prefix);
  		// Unsplit text: any CTCP markers stay inside the content that is delivered to listeners.
  		final TextValue inf = new TextValue(this.session, content);
  		if (IRCUtil.isChan(channel)) {
  			final Channel recipient = this.session.getEntry(channel);
  			RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
    		this.session.notifyInputChanged(node);
  			recipient.messageReceived();
  		}
  		else {
  			IrcUser recipient = this.session.findTarget(channel);
  			RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
    		this.session.notifyInputChanged(node);
				this.session.notifyPrivateMessage();
  		}
  	}
	}


	//=====================================================================
  @Override
  public final void onNotice(final String channel, final IRCUser prefix, final String content)
	{
		// Mirrors onPrivmsg, but plain text goes through fireNotice. From FINGER to TIME, and for
		// unknown keywords, the CTCP bodies are treated as replies, because CTCP answers travel in
		// NOTICE messages.
		if (this.session.isEnabled()) {
  		IrcUser sender = this.session.findTarget(prefix);
  		Iterator iterator = ArgumentParser.splitCtcp(content).iterator();
  		if (IRCUtil.isChan(channel)) {
  			final Channel recipient = this.session.getEntry(channel);
  			int counter = 0;
  			while (iterator.hasNext()) {
  				final String fragment = (String) iterator.next();
  				if (fragment != null) {
  					// Uses the same parity rule as onPrivmsg: even positions are plain notice
  					// text, odd positions are CTCP bodies.
  					if (counter % 2 == 0) { 
  						final TextValue inf = new TextValue(this.session, fragment);
  						RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
  						this.session.fireNotice(node);
  						recipient.noticeReceived();
  					}
  					else {
  						try {
  							final String command = firstWord(fragment);
  							final String fields = remainder(fragment);

  							if (command == null) {
  								final ChannelNotice inf = new ChannelNotice(this.session, sender, recipient, command, fields);
  								this.session.notifyCtcpReply();
  								recipient.ctcpReplied();
  							}
  							else if (command.equals("ACTION")) {
  								final ChannelRequest inf = new ChannelRequest(this.session, sender, recipient, command, fields);
  								this.session.notifyAction();
  								recipient.actionReceived();
  							}
  							else if (command.equals("DCC") && firstWord(fields).equals("SEND")) {
  								final ExtendedAddressParser inf = new ExtendedAddressParser(this.session, sender, recipient, command, fields);
  								this.session.notifyDccSend();
  								recipient.dccSendReceived();
  							}
  							else if (command.equals("DCC") && firstWord(fields).equals("CHAT")) {
  								final AddressParser inf = new AddressParser(this.session, sender, recipient, command, fields);
  								this.session.notifyDccChat();
  								recipient.dccChatReceived();
  							}
  							else if (command.equals("SED")) {
  								final ChannelEcho inf = new ChannelEcho(this.session, sender, recipient, command, fields);
  								this.session.notifySed();
  								recipient.sedReceived();
  							}
  							else if (command.equals("FINGER")) {
  								// From here on, each keyword maps to a reply message type and a
  								// Replied hook instead of the request types used in onPrivmsg.
  								final GenericCtcpReply inf = new GenericCtcpReply(this.session, sender, recipient, command, fields);
  								this.session.notifyFingerReply();
  								recipient.fingerReplied();
  							}
  							else if (command.equals("VERSION")) {
  								final SendRequest inf = new SendRequest(this.session, sender, recipient, command, fields);
  								this.session.notifyVersionReply();
  								recipient.versionReplied();
  							}
  							else if (command.equals("SOURCE")) {
  								final SourceCtcpReply inf = new SourceCtcpReply(this.session, sender, recipient, command, fields);
  								this.session.notifySourceReply();
  								recipient.sourceReplied();
  							}
  							else if (command.equals("USERINFO")) {
  								final ConnectRequest inf = new ConnectRequest(this.session, sender, recipient, command, fields);
  								this.session.notifyUserInfoReply();
  								recipient.userInfoReplied();
  							}
  							else if (command.equals("CLIENTINFO")) {
  								final ChannelAck inf = new ChannelAck(this.session, sender, recipient, command, fields);
  								this.session.notifyClientInfoReply();
  								recipient.clientInfoReplied();
  							}
  							else if (command.equals("ERRMSG")) {
  								final ChannelMessage inf = new ChannelMessage(this.session, sender, recipient, command, fields);
  								this.session.notifyErrMsgReply();
  								recipient.errMsgReplied();
  							}
  							else if (command.equals("PING")) {
  								final ChannelPong inf = new ChannelPong(this.session, sender, recipient, command, fields);
  								this.session.notifyPingReply();
  								recipient.pingReplied();
  							}
  							else if (command.equals("TIME")) {
  								final TimeCtcpReply inf = new TimeCtcpReply(this.session, sender, recipient, command, fields);
  								this.session.notifyTimeReply();
  								recipient.timeReplied();
  							}
  							else {
  								final ChannelNotice inf = new ChannelNotice(this.session, sender, recipient, command, fields);
  								this.session.notifyCtcpReply();
  								recipient.ctcpReplied();
  							}
  						} catch (Exception exp) {
  							// As in onPrivmsg, a failing fragment is logged with its text, and the
  							// loop continues with the next fragment.
  							System.err.println("Error with msg='" + fragment + "':"); 
  							exp.printStackTrace();
  						}
  					}
  				}
  				counter++;
  			}
  			// Channel notices end here. The rest of the code handles notices addressed to a user.
  			return;
  		}
  		IrcUser recipient = this.session.findTarget(channel);
  		int counter = 0;
  		while (iterator.hasNext()) {
  			final String fragment = (String) iterator.next();
  			if (fragment != null) {
  				if (counter % 2 == 0) { 
  					final TextValue inf = new TextValue(this.session, fragment);
  					RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
  					this.session.fireNotice(node);
  					// Each text fragment of a private notice fires both fireNotice and the
  					// private-notice event.
  					this.session.notifyPrivateNotice();
  				}
  				else {
  					try {
  						final String command = firstWord(fragment);
  						final String fields = remainder(fragment);

  						if (command == null) {
  							final ChannelNotice inf = new ChannelNotice(this.session, sender, recipient, command, fields);
  							this.session.notifyCtcpReply();
  							this.session.notifyPrivateCtcpReply();
  						}
  						else if (command.equals("ACTION")) {
  							final ChannelRequest inf = new ChannelRequest(this.session, sender, recipient, command, fields);
  							this.session.notifyAction();
  							this.session.notifyPrivateAction();
  						}
  						else if (command.equals("DCC") && firstWord(fields).equals("SEND")) {
  							final ExtendedAddressParser inf = new ExtendedAddressParser(this.session, sender, recipient, command, fields);
  							this.session.notifyDccSend();
  							this.session.notifyPrivateDccSend();
  						}
  						else if (command.equals("DCC") && firstWord(fields).equals("CHAT")) {
  							final AddressParser inf = new AddressParser(this.session, sender, recipient, command, fields);
  							this.session.notifyDccChat();
  							this.session.notifyPrivateDccChat();
  						}
  						else if (command.equals("SED")) {
  							final ChannelEcho inf = new ChannelEcho(this.session, sender, recipient, command, fields);
  							this.session.notifySed();
  							this.session.notifyPrivateSed();
  						}
  						else if (command.equals("FINGER")) {
  							final GenericCtcpReply inf = new GenericCtcpReply(this.session, sender, recipient, command, fields);
  							this.session.notifyFingerReply();
  							this.session.notifyPrivateFingerReply();
  						}
  						else if (command.equals("VERSION")) {
  							final SendRequest inf = new SendRequest(this.session, sender, recipient, command, fields);
  							this.session.notifyVersionReply();
  							this.session.notifyPrivateVersionReply();
  						}
  						else if (command.equals("SOURCE")) {
  							final SourceCtcpReply inf = new SourceCtcpReply(this.session, sender, recipient, command, fields);
  							this.session.notifySourceReply();
  							this.session.notifyPrivateSourceReply();
  						}
  						else if (command.equals("USERINFO")) {
  							final ConnectRequest inf = new ConnectRequest(this.session, sender, recipient, command, fields);
  							this.session.notifyUserInfoReply();
  							this.session.notifyPrivateUserInfoReply();
  						}
  						else if (command.equals("CLIENTINFO")) {
  							final ChannelAck inf = new ChannelAck(this.session, sender, recipient, command, fields);
  							this.session.notifyClientInfoReply();
  							this.session.notifyPrivateClientInfoReply();
  						}
  						else if (command.equals("ERRMSG")) {
  							final ChannelMessage inf = new ChannelMessage(this.session, sender, recipient, command, fields);
  							this.session.notifyErrMsgReply();
  							this.session.notifyPrivateErrMsgReply();
  						}
  						else if (command.equals("PING")) {
  							final ChannelPong inf = new ChannelPong(this.session, sender, recipient, command, fields);
  							this.session.notifyPingReply();
  							this.session.notifyPrivatePingReply();
  						}
  						else if (command.equals("TIME")) {
  							final TimeCtcpReply inf = new TimeCtcpReply(this.session, sender, recipient, command, fields);
  							this.session.notifyTimeReply();
  							this.session.notifyPrivateTimeReply();
  						}
  						else {
  							final ChannelNotice inf = new ChannelNotice(this.session, sender, recipient, command, fields);
  							this.session.notifyCtcpReply();
  							this.session.notifyPrivateCtcpReply();
  						}
  					} catch (Exception exp) {
  						System.err.println("Error with msg='" + fragment + "':"); 
  						exp.printStackTrace();
  					}
  				}
  			}
  			counter++;
  		}
  	}
  	else {
  		IrcUser sender = this.session.findTarget(prefix);
  		// Unsplit text: any CTCP markers stay inside the notice content.
  		final TextValue inf = new TextValue(this.session, content);
  		if (IRCUtil.isChan(channel)) {
  			final Channel recipient = this.session.getEntry(channel);
  			RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
    		this.session.fireNotice(node);
    		recipient.noticeReceived();
  		}
  		else {
  			IrcUser recipient = this.session.findTarget(channel);
  			RouteInfo node = new RouteInfo(this.session, sender, recipient, inf);
    		this.session.fireNotice(node);
				this.session.notifyPrivateNotice();
  		}
  	}
	}


	//=====================================================================
	@Override
  public final void onJoin(final String channel, final IRCUser prefix)
	{
		// The channel is looked up before the code knows whose join this is. For our own join, the
		// hub then registers it with addEntry.
		Channel chan = this.session.getEntry(channel);
		IrcUser user = this.session.findTarget(prefix);
				
		final RouteRequest inf = new RouteRequest(this.session, chan, user);

		// Did we join?
		if (user.matchesNick((Object)this.session.getSessionId())) {
			// The channel is registered in the hub before the user is added and before listeners
			// hear of the new tab.
			this.session.addEntry(chan);
			chan.addUser(user);
			session.notifyTabAdded(inf);
			
  		if (this.session.isActive()) {
  			// When the session is active, this asks for the channel modes and the ban list. The
  			// answers come back as 324, which onReply handles inline, and as 367/368 for
  			// banListHandler.
  			this.session.getCore().doMode(channel);
  			this.session.getCore().doMode(channel, "+b");
  		}
		}
		else {
			chan.addUser(user);
			// For another user's join, the user is added to the member list, then listeners are
			// told, then the channel's userJoined hook fires.
			session.notifyTabClosed(inf);
			chan.userJoined();
		}
	}


	//=====================================================================
	@Override
  public final void onPart(final String channel, final IRCUser prefix, final String reason)
	{
		Channel chan = this.session.getEntry(channel);
		IrcUser user = this.session.findTarget(prefix);
		// The event carries code 2 and the part reason. onQuit uses 8 with the same constructor
		// shape.
		final RouteRequest inf = new RouteRequest(this.session, chan, user, 2, new TextValue(this.session, reason));
		
		if (user.matchesNick((Object)this.session.getSessionId())) {
			// For our own part, listeners are told while the user and channel are still present.
			// Then the user and the hub entry are removed.
			this.session.notifyTabRemoved(inf);					
			chan.removeUser(user);
			this.session.removeEntry(chan);
		}
		else {
			this.session.notifyTabSelected(inf);
	  	// For another user's part, userLeft fires while the user is still a member, and removal
	  	// happens afterwards.
	  	chan.userLeft();
	  	chan.removeUser(user);
		}
	}


	//=====================================================================
	@Override
  public final void onKick(final String channel, final IRCUser prefix, final String nick, final String message)
	{
		final Channel chan = this.session.getEntry(channel);
		final IrcUser user = this.session.findTarget(prefix);
		final IrcUser kick = this.session.findTarget(nick);
		// kick and msg are both looked up from the kicked nick. kick is used for the event and the
		// branch, and msg is what gets removed from the channel.
		final IrcUser msg = this.session.findTarget(nick);
		
		// Unlike the part and quit events, this one carries the kicker, the kick message and the
		// kicked user, with no numeric code.
		final RouteRequest inf = new RouteRequest(this.session, chan, user, new TextValue(this.session, message), kick);

		// The branch depends on whether the kicked nick matches our nick. The kicker, taken from
		// the prefix, does not decide it.
		if (kick.matchesNick((Object)this.session.getSessionId())) {
			this.session.notifyTabRemoved(inf);					
			chan.removeUser(msg);
			this.session.removeEntry(chan);
		}
		else {
			this.session.notifyTabSelected(inf);
	  	chan.userLeft();
	  	chan.removeUser(msg);
		}
	}


	//=====================================================================
	@Override
  public final void onTopic(final String channel, final IRCUser prefix, final String body)
	{
		final Channel chan = this.session.getEntry(channel);
		
		TextValue data = null;
		// The topic text is null when body is non-null but blank, for example "   ". Both a null
		// body and "hello" produce a TextValue.
		if (body == null || body.trim().length() > 0) {
			data = new TextValue(this.session, body);
		}
		IrcUser who = this.session.findTarget(prefix);
		// The setter comes from the prefix, and the time is the local clock when the event is
		// handled.
		Date when = new Date();
		
		final ChannelTopic er = new ChannelTopic(chan, data, who, when);
		// Stored on the channel before listeners are notified, so anything that reads the channel
		// topic during notification already sees the new one.
		chan.setTopic(er);

		final EntryMessage inf = new EntryMessage(this.session, er);
		this.session.notifyTopic();
		
		
		// The channel hook fires last, after the listener notification.
		chan.topicChanged();
	}


	//=====================================================================
	@Override
  public final void onMode(final String channel, final IRCUser prefix, final IRCModeParser modes)
	{
		final Channel chan = this.session.getEntry(channel);
		this.session.findTarget(prefix);
		
		// The whole mode change is reported, and modeChanged fires, before any member flags are
		// updated below.
		EndpointBinding inf = new EndpointBinding(this.session, chan, modes);
		this.session.notifyModeChange();
		
		chan.modeChanged();

		// Our data contains a list of updates. Let's run thru 'em
		for (int index = 1; index <= modes.getCount(); index++) {
			char rune = modes.getModeAt(index);
			// Only op and voice change member flags. Other modes, such as +b or +k, were already
			// reported above.
			if (rune != 'o' && rune != 'v') {
				continue;
			}

			int scope;
			// Op maps to flag 2 and voice maps to flag 1.
			if (rune == 'o') {
				scope = 2;
			}
			else {
			  scope = 1;
			}

			// rune is reused for the sign at the same position. For "+o-v bob alice", index 1
			// gives '+', 'o' and bob, and index 2 gives '-', 'v' and alice.
			rune = modes.getOperatorAt(index);
			ChannelUser chn = chan.findUser(modes.getArgAt(index));
			int before = chn.getFlags();
			if (rune == '+') {
				chn.addFlag(scope);
			}
			else if (rune == '-') {
			  chn.removeFlag(scope);
			}
			int flags2 = chn.getFlags();
			// A member event fires only when getFlags differs before and after, so a change that
			// leaves the flags as they were fires nothing.
			if (flags2 != before) {
				EndpointKind data = new EndpointKind(this.session, chan, chn);
				chan.memberModeChanged();
			}
		}
	}
}
