// Stand-in for the Urban Airship SDK's AirshipConfigOptions: the options UAirship takes off with; the stand-in needs none.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions
{
	public static AirshipConfigOptions loadDefaultOptions(Context context)
	{
		return new AirshipConfigOptions();
	}
}
