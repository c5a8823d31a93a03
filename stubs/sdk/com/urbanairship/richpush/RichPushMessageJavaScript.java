// Stand-in for the Urban Airship SDK's RichPushMessageJavaScript: the object a message body's
// scripts reach, made for the WebView showing one message.
package com.urbanairship.richpush;

import android.view.View;

public class RichPushMessageJavaScript
{
	private final View view;
	private final String messageId;

	public RichPushMessageJavaScript(View view, String messageId)
	{
		this.view = view;
		this.messageId = messageId;
	}
}
