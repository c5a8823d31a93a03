// Stand-in for the Urban Airship SDK's PushPreferences: keeps the sound setting.
package com.urbanairship.push;

public class PushPreferences
{
	private boolean soundEnabled;

	public void setSoundEnabled(boolean soundEnabled)
	{
		this.soundEnabled = soundEnabled;
	}
}
