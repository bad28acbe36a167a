/*
 * Read-only installment record with all fields stored as strings; getDate converts the stored date
 * string through the inherited getDate(String).
 */
package pellezo.schoolms.model.payment;

import pellezo.schoolms.model.MSObject;

import java.util.Date;

public class MSInstallment extends MSObject{
	String id_installment,amount,date,name;

	public String getId_installment() {
		return id_installment;
	}

	public String getAmount() {
		return amount;
	}

	public Date getDate() {
		return getDate(date);
	}

	public String getName() {
		return name;
	}
	
	
}
