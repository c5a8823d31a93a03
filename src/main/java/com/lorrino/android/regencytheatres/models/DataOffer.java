/*
 * Holds one offer message: its text, a time value, and an optional rich variant with its own body
 * and message id. Being Serializable with a fixed serialVersionUID, it can be written out and read
 * back.
 */
package com.lorrino.android.regencytheatres.models;

import java.io.Serializable;

public class DataOffer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String		text;
	private	long		time;
	private String		richBody;
    /**
     * An offer is plain until setRich(true) runs, and the rich body and id start as empty strings,
     * not null.
     */
    private boolean     isRich = false;
    private String 		richMessageID = "";
	
	public DataOffer() {
		super();
		richBody = "";
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public String getRichBody() {
		return richBody;
	}

	public void setRichBody(String richBody) {
		this.richBody = richBody;
	}

    public boolean isRich() {
        return isRich;
    }

    public void setRich(boolean isRich) {
        this.isRich = isRich;
    }

    public String getRichMessageID() {
        return richMessageID;
    }

    public void setRichMessageID(String richMessageID) {
        this.richMessageID = richMessageID;
    }
}
