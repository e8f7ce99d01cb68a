/*
 * Holds what is known about one channel's topic: the text, who set it and when, any of which may
 * be absent. The constructors cover partial knowledge, and the package-private setters let
 * TopicHandler fill fields as replies arrive.
 */
package app.session;

import java.util.Date;

public final class ChannelTopic {
    private Channel       channel;
    private TextValue          topic;
    private IrcUser setter;
    private Date          date;

    ChannelTopic(Channel channel) {
        this.channel = channel;
    }

    ChannelTopic(Channel channel, TextValue topic) {
        this.channel = channel;
        this.topic   = topic;
    }

    ChannelTopic(Channel channel, TextValue topic, IrcUser setter, Date date) {
        this.channel = channel;
        this.topic   = topic;
        this.setter  = setter;
        this.date    = date;
    }

    public final Channel getChannel() {
        return this.channel;
    }

    final void setTopic(TextValue topic) {
        this.topic = topic;
    }

    final void setTopicSetter(IrcUser setter) {
        this.setter = setter;
    }

    final void setTopicDate(Date date) {
        this.date = date;
    }
}
