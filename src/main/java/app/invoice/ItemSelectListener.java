package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Selection listener for a row's choice field. Copies the chosen code (the text
// before '=') into the row's input field and, when a lookup key is given, puts
// the looked-up value into the next input field.
final class ItemSelectListener extends SelectionAdapter {

    private ItemForm itemForm; // owner of the row fields
    private final int seq; // row index
    private final String lookup_key; // key passed to the value lookup

    // Construct listener with parent form and row context.
    ItemSelectListener(ItemForm itemForm, int seq, String lookup_key) {
        this.itemForm=itemForm ;
        this.seq=seq ;
        this.lookup_key=lookup_key ;
    }
      
    // When the selection changes, copy the selected code to the input field, and if
    // the lookup finds a value, put it into the next input field.
    public final void widgetSelected(SelectionEvent e) {
        String selectString,idYesNo[];
        String value=null;
        
        // Text of the form code=label keeps only the code: "A=Yes" puts "A" into both fields.
        if( (selectString=itemForm.owner.choiceFields[seq].getText()).contains("=") ) {
            // Text made only of '=' splits to an empty array, and then nothing is copied.
            if( (idYesNo=selectString.split("=")).length>0 ) {
                itemForm.owner.inputFields[seq].setText(idYesNo[0]);
                itemForm.owner.choiceFields[seq].setText(idYesNo[0]);
            }
        } else {
            itemForm.owner.inputFields[seq].setText(selectString) ;
        }
        // An empty lookup_key skips the lookup.
        if( lookup_key.length()>0 ) {
            if( (value=DataHelper.lookupColumnValue(itemForm.owner.conn,lookup_key,itemForm.owner.inputFields[seq].getText()))!=null ) {
              // Writes to row seq+1, so a row with a lookup key must not be the last input field.
              itemForm.owner.inputFields[seq+1].setText(value);
            }
        }
        // Runs on every selection, after the fields above have been updated.
        itemForm.owner.updateRow(itemForm.owner.inputFields,itemForm.owner.choiceFields,seq);
    }
}
