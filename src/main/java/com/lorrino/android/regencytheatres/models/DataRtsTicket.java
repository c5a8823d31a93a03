package com.lorrino.android.regencytheatres.models;

/**
 * One ticket type of an RTS schedule. Price and quantity are kept as text; the quantity starts at
 * "0" and only the copies the buyer fills in change it.
 */
public class DataRtsTicket {
	private String			code, name, price, tax;
	private String			qty = "0";
	private boolean			hideOnInternet = false;

	public DataRtsTicket() {
		super();
	}

	/**
	 * Takes every value of the given ticket, quantity included.
	 */
	public void copy( DataRtsTicket ticket ) {
		this.code = ticket.code;
		this.name = ticket.name;
		this.price = ticket.price;
		this.tax = ticket.tax;
		this.qty = ticket.qty;
		this.hideOnInternet = ticket.hideOnInternet;
	}

	public String getCode() {
		return code;
	}

	public void setCode( String code ) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice( String price ) {
		this.price = price;
	}

	public void setTax( String tax ) {
		this.tax = tax;
	}

	public String getQty() {
		return qty;
	}

	public void setQty( String qty ) {
		this.qty = qty;
	}

	public boolean isHideOnInternet() {
		return hideOnInternet;
	}

	public void setHideOnInternet( boolean hideOnInternet ) {
		this.hideOnInternet = hideOnInternet;
	}
}
