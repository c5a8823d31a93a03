// Stand-in for the Urban Airship SDK's CustomPushNotificationBuilder: the notification icons and layout ids the app fills in.
package com.urbanairship.push;

public class CustomPushNotificationBuilder
{
	public int statusBarIconDrawableId;
	public int layout;
	public int layoutIconDrawableId;
	public int layoutIconId;
	public int layoutSubjectId;
	public int layoutMessageId;
}
