// Stand-in for the Urban Airship SDK's UAirship: keeps the application and options it takes off with.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship
{
	private static final UAirship instance = new UAirship();

	private Application application;
	private AirshipConfigOptions options;

	public static UAirship shared()
	{
		return instance;
	}

	public static void takeOff(Application application, AirshipConfigOptions options)
	{
		instance.application = application;
		instance.options = options;
	}

	public Context getApplicationContext()
	{
		return application.getApplicationContext();
	}
}
