// Stand-in for the Urban Airship SDK's RichPushUser: the inbox owner and the credentials its
// message bodies are fetched with.
package com.urbanairship.richpush;

import java.util.UUID;

public class RichPushUser
{
	private final String id = UUID.randomUUID().toString();
	private final String password = UUID.randomUUID().toString();
	private final RichPushInbox inbox;

	RichPushUser(RichPushInbox inbox)
	{
		this.inbox = inbox;
	}

	public RichPushInbox getInbox()
	{
		return inbox;
	}

	public String getId()
	{
		return id;
	}

	public String getPassword()
	{
		return password;
	}
}
