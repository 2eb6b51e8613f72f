/*
 * Answers JAAS password callbacks by showing a Swing dialog that asks for a PIN, using the module
 * name given at construction as the dialog title. handle fills every PasswordCallback through
 * getPin and prints a message for any other callback type. When the user accepts the dialog,
 * getPin also stores the PIN as a String in pass, so getPass returns the PIN from the last
 * accepted dialog. getBytes is a separate helper that reads a whole stream into a byte array.
 */
package zalratia.desktop.service.certs;

import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordCallbackHandler implements CallbackHandler {
	String moduleName;
	String pass;
	
	
	
	public PasswordCallbackHandler( String moduleName) {
		
		
		setModuleName(moduleName);
		
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException 
	{
		for (int i = 0; i < callbacks.length; i++) {
			Callback callback = callbacks[i];
			
			
				if (callback instanceof PasswordCallback) 
				{
					PasswordCallback pc = (PasswordCallback) callbacks[i];
					// Each PasswordCallback opens its own dialog, so an array with two of them
					// prompts the user twice.
					pc.setPassword(getPin());
					
								
				} 
			
				else  {
					System.out.println("  Unknown Callback!!!");
				}
				

			
		}
	}



	private char[] getPin() 
	{
	try 
	{
		Box mainPanel = Box.createVerticalBox();
		Box passwordPanel = Box.createVerticalBox();
		
		
		JLabel promptLabel = new JLabel ("Introduce el PIN del DNIe:");
		Font boldFont = new Font ("SansSerif", Font.BOLD, 16);
		promptLabel.setFont(boldFont);		
		passwordPanel.add(promptLabel);
		JPasswordField passwordField = new JPasswordField(15);
		passwordPanel.add(passwordField);
		mainPanel.add(passwordPanel);


		
		 Component parentComponent = null;


		PasswordCallbackHandler.class.getClassLoader()
		.getResourceAsStream("/logo_dnie.jpg");

		// The call blocks until the dialog closes. Pressing Cancel or closing the window returns a
		// value other than OK_OPTION.
		int result = JOptionPane.showOptionDialog(parentComponent, mainPanel, getModuleName(),
		JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
		null, // icon
		null, // options
		null); // init
		
	
		
		

		if (result == JOptionPane.OK_OPTION) 
		{		     
			char [] pin=passwordField.getPassword();
			setPass(new String(pin));
			return pin;
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	// This line is reached on a cancel, and also after any exception thrown while building or
	// showing the dialog, which is only printed first.
	throw new RuntimeException("operation canceled.");
}

public byte[] getBytes(InputStream inputStream)  throws IOException
{
	
	// The stream is copied in chunks of 512 bytes. For example, a 1300-byte stream is read as 512,
	// 512 and 276 bytes.
	byte[] contenidoBytes = new byte[512];
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	int numbytes = 0;
	
	try {
		while ((numbytes = inputStream.read(contenidoBytes)) > 0) 
			baos.write(contenidoBytes, 0, numbytes);
	} finally {
		// The input stream is closed even when a read throws, so the caller cannot use it
		// afterwards.
		inputStream.close();
	}
	
	baos.flush();
	baos.close();
	
	return baos.toByteArray();
	
	
}

		
		
public String getModuleName() {
	return moduleName;
}

public void setModuleName(String moduleName) {
	this.moduleName = moduleName;
}

public String getPass() {
	if (pass==null) {
		// Until a dialog has been accepted, getPass returns this fixed string.
		return "zalratia";
	}
	return pass;
}

public void setPass(String pass) {
	this.pass = pass;
}




	
		
		
	}
