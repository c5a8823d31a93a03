// Stand-in for the Urban Airship SDK's Logger: the log level the app sets.
package com.urbanairship;

import android.util.Log;

public class Logger
{
	public static int logLevel = Log.INFO;
}
