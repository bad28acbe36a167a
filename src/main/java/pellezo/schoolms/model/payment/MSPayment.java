/*
 * Payment record with a string amount, date, name and currency; getDate converts the stored date
 * string through the inherited getDay helper.
 */
package pellezo.schoolms.model.payment;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

public class MSPayment extends MSObject{
	String  amount,date,id_payment,name,currency;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getId_payment() {
		return id_payment;
	}

	public String getAmount() {
		return amount;
	}

	public Date getDate() {
		return getDay(date);
	}

	public String getName() {
		return name;
	}
	
	public String getCurrency(){
		return currency;
	}
	
	/**
	 * Builds a placeholder with amount "0" and an empty date, name and currency; id_payment stays
	 * null because no setter assigns it.
	 */
	public static MSPayment dummyPayment(){
		MSPayment p = new MSPayment();
		p.setAmount("0");
		p.setDate("");
		p.setName("");
		p.setCurrency("");
		return p;
	}
	
	
}
