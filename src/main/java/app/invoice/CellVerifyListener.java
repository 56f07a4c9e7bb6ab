/*
 * Filters characters typed into an inline cell editor according to the field key it was created
 * for, rejecting a keystroke by setting doit to false.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class CellVerifyListener implements VerifyListener {
	private final String columnKey;

	CellVerifyListener(final CellClickListener parent, final String key) {
		this.columnKey = key;
	}
	
	public final void verifyText(final VerifyEvent e) {
		 // Only single-character insertions are checked; deletions and multi-character pastes pass
		 // unchanged, and keys not listed below accept any character.
		 if(e.text.length() == 1) {
			if(
	    		columnKey.equals("tran_amt") 
	    		|| columnKey.equals("discount131") 
	    		|| columnKey.equals("discount") 
	    		|| columnKey.equals("ticket_amt")
	    		|| columnKey.equals("notax")
	    		|| columnKey.equals("cust_miles")	    			
	    		|| columnKey.equals("card_authorize")
	    	) {
	    		if("0123456789".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		}    			    		    	
	    	} else if(
				columnKey.equals("invoice_car_no")
			) {
				// Letters are uppercased before the check, so typing a puts A in the cell.
				e.text = e.text.toUpperCase();
	    		if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} else if(columnKey.equals("invoice")) {
	    		e.text = e.text.toUpperCase();
	    		if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} else if(columnKey.equals("credit_no")) {
	    		e.text = e.text.toUpperCase();
	    		if("0123456789* ".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} else if(columnKey.equals("card_no") || columnKey.equals("vip_no")) {
	    		e.text = e.text.toUpperCase();
	    		if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} else if(columnKey.equals("addpoints") || columnKey.equals("exgpoints")) {	    		
	    		// Point fields also accept a minus sign, at any position.
	    		if("-0123456789".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} else if(
	    		columnKey.equals("self_cash") 
	    		|| columnKey.equals("self_change") 
	    		|| columnKey.equals("invoice_amt")
	    		|| columnKey.equals("invoice_tax") 
	    		|| columnKey.equals("invoice_uid")
	    	) {
	    		if("0123456789".indexOf(e.text) < 0) {
	    			e.doit = false;
	    			return;
	    		} 
	    	} 
		}
	}	
}
