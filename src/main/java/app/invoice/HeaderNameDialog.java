/*
 * Builds and runs a dialog that asks for a header name. The constructor disables the parent, then
 * lays out a label, a 32-character text field and cancel/confirm buttons. It then spins the SWT
 * event loop until the shell is disposed. The key listener and both button listeners reach back
 * into the package-visible fields; the buttons write the result into InvoiceRangeHolder and close
 * the shell, which ends the loop. Because the constructor re-enables the parent only after the
 * loop, a caller can read the header name from InvoiceRangeHolder once construction returns.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class HeaderNameDialog extends Thread implements Runnable {
	 
	  private Display display;
	  private Group headerGroup;
	  private Group buttonGroup;
	 
	  /**
	   * These fields are package-visible so the listeners can read the text, move focus and close
	   * the shell.
	   */
	  Shell shell;
	  Text nameText;
	  Button cancelButton;
	  Button confirmButton;
	 
	  public HeaderNameDialog(Shell parent) {
	  	
	    new AppInit();  	
	    // The name is cleared first, so closing the window with its close box leaves an empty name
	    // rather than a stale one.
	    InvoiceRangeHolder.setHeaderName("");
	    // The parent stays disabled while the event loop below runs, which blocks input to it
	    // until this dialog is gone.
	    parent.setEnabled(false);
	 
	    try {
	 
	      display=Display.getDefault();
	      shell = new Shell(parent,SWT.ON_TOP|SWT.BORDER|SWT.CLOSE);
	      Monitor monitors[]=display.getMonitors();
	 
	      shell.setSize(500, 350);

		  GridLayout gridLayout = new GridLayout ();
		  gridLayout.numColumns = 1;
	      shell.setLayout(gridLayout);
	      shell.setSize(500, 350);
	 
	      int shellWidth=500; int shellHeight=350;
	 
	      //computing location of panel
	      int monitorWidth=monitors[0].getBounds().width;
	      int monitorHeight=monitors[0].getBounds().height;
	      // Centres the dialog on the first monitor. E.g. a 1920x1080 monitor at 0,0 gives
	      // x=(1920-500)/2=710 and y=(1080-350)/2=365. Math.max pins the dialog to the monitor's
	      // origin when the monitor is smaller than the dialog.
	      int x=monitors[0].getBounds().x+Math.max(0, (monitorWidth-shellWidth)/2);
	      int y=monitors[0].getBounds().y+Math.max(0, (monitorHeight-shellHeight)/2);
		  
		  shell.setBounds(x,y,shellWidth,shellHeight);
	 
	      shell.setBackground(new Color(display,new RGB(255,128,64)));
	      shell.setText("發票明細印抬頭");
	 
		  GridData g = new GridData(GridData.FILL_BOTH);
		  GridLayout gridLayout2 = new GridLayout (1, true);
	 
	      Composite mainContainer=new Composite(shell,SWT.NONE);
	      mainContainer.setLayoutData(g);
	      mainContainer.setLayout(gridLayout2);
	 
	      GridLayout gridLayout3 = new GridLayout ();
	      gridLayout3.numColumns = 1;
	      mainContainer.setLayout(gridLayout3);
		  
		  GridData g1=new GridData(SWT.FILL,SWT.FILL,true,true);
	      GridLayout gridLayout4=new GridLayout (3, false);
	      
	      headerGroup=new Group(mainContainer,SWT.NONE);
	      headerGroup.setLayout(gridLayout4);
	      headerGroup.setLayoutData(g1);
	      
	      headerGroup.setText("");
	      headerGroup.setBackground(new Color(display,new RGB(0,255,128)));
		  
	      Label nameLabel=new Label(headerGroup,SWT.RIGHT);
	      nameLabel.setText("抬頭名稱");
	      nameLabel.setFont(AppContext.fonts.ofSize(12));
	      nameLabel.setForeground(new Color(display, new RGB(0,0,255)));
	      nameLabel.setBackground(headerGroup.getBackground());
	      
		  g1=new GridData(SWT.FILL,SWT.CENTER,true,true,1,1);
	      nameLabel.setLayoutData(g1);
	 
	      nameText=new Text(headerGroup,SWT.SINGLE|SWT.BORDER);
	      // The field accepts at most 32 characters as the user types.
	      nameText.setTextLimit(32);
	      nameText.setFont(AppContext.fonts.ofSize(12));
		  g1=new GridData(SWT.FILL,SWT.CENTER,true,true,2,1);
	      nameText.setText("");
	      nameText.setLayoutData(g1);
	      
	      // The key listener moves focus between this field and the buttons.
	      HeaderNameKeyListener listener=new HeaderNameKeyListener(this);
	      nameText.addKeyListener(listener);
	      
	      GridLayout gr=new GridLayout(2,false);
	      
	      buttonGroup=new Group(shell,SWT.NONE);
	      buttonGroup.setLayout(gr);
		      
	      g=new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
	      buttonGroup.setLayoutData(g);
	      buttonGroup.setBackground(new Color(display,new RGB(0,116,168)));
	      
	      int VSTYLE=SWT.PUSH;
	      
	      cancelButton=new Button(buttonGroup,VSTYLE);
	      cancelButton.setFont(AppContext.fonts.ofSize(11));
	      cancelButton.setText("取消");
	      cancelButton.setCursor(null);
		  g1=new GridData(SWT.FILL,SWT.CENTER,true,false);
	      cancelButton.setLayoutData(g1);
		  CancelSelectionListener csListener=new CancelSelectionListener(this);
	      cancelButton.addSelectionListener(csListener);
	 
	      confirmButton=new Button(buttonGroup,VSTYLE);
	      confirmButton.setFont(AppContext.fonts.ofSize(11));
	      confirmButton.setText("確認");
	      confirmButton.setCursor(null);
		  g1=new GridData(SWT.FILL,SWT.CENTER,true,false);
	      confirmButton.setLayoutData(g1);
		  ConfirmSelectionListener csListener2=new ConfirmSelectionListener(this);
	      confirmButton.addSelectionListener(csListener2);
	 
	      shell.setActive();
	      shell.open();
	 
	      // This event loop runs on the calling thread. It ends when a listener closes the shell,
	      // because closing disposes it.
	      while(!shell.isDisposed()) {
	 
	        if(!display.readAndDispatch()) display.sleep();
	      }
	    } catch(Exception e) {
	 
	      // Any failure while building or running closes the shell if it can. Errors from that
	      // close are ignored, so the parent is still re-enabled below.
	      try { shell.close(); } catch(Exception e2) { }
	    }
	 
	    parent.setEnabled(true);
	  }
	}
