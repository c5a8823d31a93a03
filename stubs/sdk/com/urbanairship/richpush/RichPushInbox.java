// Stand-in for the Urban Airship SDK's RichPushInbox: the messages the push service delivered,
// kept in richpush_inbox.json in the app's files folder as a JSON array of
// {"id", "title", "url" (the body URL), "sent" (epoch millis), "read" (boolean)}.
package com.urbanairship.richpush;

import android.util.Log;

import com.urbanairship.UAirship;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RichPushInbox
{
	private static final String FILE_NAME = "richpush_inbox.json";

	private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();

	public static RichPushInbox shared()
	{
		return RichPushManager.shared().getRichPushUser().getInbox();
	}

	public int getCount()
	{
		return messages.size();
	}

	public List<RichPushMessage> getMessages()
	{
		return new ArrayList<RichPushMessage>(messages);
	}

	public RichPushMessage getMessage(String messageId)
	{
		for (RichPushMessage message : messages)
		{
			if (message.getMessageId().equals(messageId))
			{
				return message;
			}
		}
		return null;
	}

	// Looked up on each use, as the application the stand-in took off with may change.
	private static File file()
	{
		return new File(UAirship.shared().getApplicationContext().getFilesDir(), FILE_NAME);
	}

	void load()
	{
		File file = file();
		messages.clear();
		if (!file.exists())
		{
			return;
		}
		try
		{
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				Date sent = o.has("sent") ? new Date(o.getLong("sent")) : null;
				messages.add(new RichPushMessage(this, o.getString("id"), o.optString("title"),
						o.optString("url", null), sent, o.optBoolean("read")));
			}
		}
		catch (Exception e)
		{
			Log.e("RichPushInbox", "Unable to read " + file + ": " + e);
			messages.clear();
		}
	}

	void remove(RichPushMessage message)
	{
		messages.remove(message);
		save();
	}

	void save()
	{
		File file = file();
		try
		{
			JSONArray array = new JSONArray();
			for (RichPushMessage message : messages)
			{
				JSONObject o = new JSONObject();
				o.put("id", message.getMessageId());
				o.put("title", message.getTitle());
				o.put("url", message.getMessageBodyUrl());
				if (message.getSentDate() != null)
				{
					o.put("sent", message.getSentDate().getTime());
				}
				o.put("read", message.read);
				array.put(o);
			}
			Files.write(file.toPath(), array.toString().getBytes("UTF-8"));
		}
		catch (JSONException | IOException e)
		{
			Log.e("RichPushInbox", "Unable to write " + file + ": " + e);
		}
	}
}
