/*
 * Read-only account summary holding an int installment value, a list of installments and a list of
 * payments, both lists typed as MSPayment.
 */
package pellezo.schoolms.model.payment;

import pellezo.schoolms.model.MSObject;

import java.util.List;

public class MSAccount extends MSObject{
	List<MSPayment> installments;
	int installment;
	List<MSPayment> payments;
	public int getInstallment() {
		return installment;
	}
	public List<MSPayment> getInstallments() {
		return installments;
	}
	public List<MSPayment> getPayments() {
		return payments;
	}
	
}
