/*
 * Runnable check of a PKCS#11 token. It writes a SunPKCS11 config file to a new temporary
 * directory, builds a provider from that file, and logs in through PasswordCallbackHandler. It
 * then prints each keystore alias together with the certificate's subject and key-usage bits. The
 * login call must come before KeyStore.load, because load uses the password that the handler saved
 * during the login dialog. Any failure is printed and ends the run.
 */
package zalratia.desktop.service.certs.firefox;

import zalratia.desktop.service.certs.PasswordCallbackHandler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.security.auth.Subject;

import sun.security.pkcs11.SunPKCS11;

public class Test {
	
	
	public static void main(String[] args) {
		try {
			String tmpdir = Files.createTempDirectory("tmpDirPrefix").toFile().getAbsolutePath();
			PasswordCallbackHandler pch = new PasswordCallbackHandler("DNI electronico");
			String pkcs11config = "name=DNIe\n" +
					"library =/Library/Libpkcs11-dnie/lib/libpkcs11-dnie.so\n" +
					"showInfo=true\n";
			String configFile = tmpdir+"/config.txt";
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(configFile));
			writer.write(pkcs11config);

			writer.close();
			

			// configure returns a provider set up from the file at configFile.
			Provider nss = new sun.security.pkcs11.SunPKCS11().configure(configFile);
			Security.addProvider(nss);
	
			
			System.out.println("NSS Created: " + nss );
			
			((SunPKCS11) nss).login(new Subject(), pch );
			
			 // The provider name is SunPKCS11- followed by the name value from the config, DNIe
			 // here, so changing name= in the config breaks this lookup.
			 KeyStore ks = KeyStore.getInstance("PKCS11", "SunPKCS11-DNIe"); 

			 ks.load((InputStream) null, pch.getPass().toCharArray());
			 
			 
			 
		
			
			for (String alias : Collections.list(ks.aliases())) {
				System.out.println(alias);
				
				X509Certificate  cert = (X509Certificate)ks.getCertificate(alias);
				
				System.out.println(cert.getSubjectDN().toString());
				
				// getKeyUsage returns null for a certificate without a KeyUsage extension, and the
				// catch then handles the exception.
				for (boolean b : cert.getKeyUsage()) {
					System.out.println(b );
				}
				
				System.out.println("-------------");
				// Index 1 of the key-usage array is the nonRepudiation bit in X.509 order.
				System.out.println("Vale para firmar? "+cert.getKeyUsage()[1]);
				System.out.println("\n\n");

				
				
			}
		} 
			
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
