// Stand-in for the Urban Airship SDK's RichPushMessage: one inbox message; markRead and delete
// write the inbox file back.
package com.urbanairship.richpush;

import java.util.Date;

public class RichPushMessage
{
	private final RichPushInbox inbox;
	private final String messageId;
	private final String title;
	private final String bodyUrl;
	private final Date sentDate;
	boolean read;

	RichPushMessage(RichPushInbox inbox, String messageId, String title, String bodyUrl, Date sentDate, boolean read)
	{
		this.inbox = inbox;
		this.messageId = messageId;
		this.title = title;
		this.bodyUrl = bodyUrl;
		this.sentDate = sentDate;
		this.read = read;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessageBodyUrl()
	{
		return bodyUrl;
	}

	public Date getSentDate()
	{
		return sentDate;
	}

	public void markRead()
	{
		read = true;
		inbox.save();
	}

	public void delete()
	{
		inbox.remove(this);
	}
}
