// Stand-in for the Urban Airship SDK's RichPushManager: keeps the JavaScript interface for
// message bodies and the rich push user, whose inbox refreshMessages reloads.
package com.urbanairship.richpush;

public class RichPushManager
{
	private static final RichPushManager instance = new RichPushManager();

	private static Class<? extends RichPushMessageJavaScript> jsInterface;
	private static String jsIdentifier;

	private RichPushUser user;

	public static RichPushManager shared()
	{
		return instance;
	}

	public static void setJavascriptInterface(Class<? extends RichPushMessageJavaScript> jsInterfaceClass, String identifier)
	{
		jsInterface = jsInterfaceClass;
		jsIdentifier = identifier;
	}

	public static Class<? extends RichPushMessageJavaScript> getJsInterface()
	{
		return jsInterface;
	}

	public static String getJsIdentifier()
	{
		return jsIdentifier;
	}

	public RichPushUser getRichPushUser()
	{
		if (user == null)
		{
			user = new RichPushUser(new RichPushInbox());
		}
		return user;
	}

	/**
	 * Reloads the inbox from what the push service has delivered.
	 */
	public void refreshMessages()
	{
		getRichPushUser().getInbox().load();
	}
}
