/*
 * Builds a client SSLContext from the key store and trust store files and passwords held in
 * ApiConstants, using MINA's KeyStoreFactory and SslContextFactory.
 */
package com.gv.epg.syncdata.socket.client.ssl;

import com.gv.epg.common.constants.ApiConstants;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.mina.filter.ssl.KeyStoreFactory;
import org.apache.mina.filter.ssl.SslContextFactory;

/**
 * 根据配置的密钥库和信任库生成SSLContext
 */
public class SSLContextGenerator {
	
	public SSLContext getSslContext() {
		String keyStorePassword = ApiConstants.HTTPS_SERVER_KEY_PWD;
		String trustStorePassword = ApiConstants.HTTPS_TRUST_PWD;
		SSLContext sslContext = null;
		
		try {
			File keyStoreFile = new File(ApiConstants.HTTPS_SERVER_KEY_DIR);
			File trustStoreFile = new File(ApiConstants.HTTPS_TRUST_DIR);
			// If either store file is missing, null is returned without trying to load anything.
			if(!keyStoreFile.exists() || !trustStoreFile.exists())
				return sslContext;	
			
			 //生成KEYSTORE工厂并设置文件        
			KeyStoreFactory keyStoreFactory = new KeyStoreFactory(); 
			keyStoreFactory.setDataFile(keyStoreFile);        
			keyStoreFactory.setPassword(keyStorePassword); 
			 //生成TRUSTSTORE工厂并设置文件        
            KeyStoreFactory trustStoreFactory = new KeyStoreFactory();      
            trustStoreFactory.setDataFile(trustStoreFile);       
            trustStoreFactory.setPassword(trustStorePassword);   
			SslContextFactory sslContextFactory = new SslContextFactory();   
			
			//初始化KEYSTROE        
			KeyStore keyStore = keyStoreFactory.newInstance();
			// The key store supplies the client's own key material to the key manager, and the
			// trust store below decides which server certificates are accepted.
			sslContextFactory.setKeyManagerFactoryKeyStore(keyStore);
			
			//初始化TRUSTSTROE        
			KeyStore trustStore = trustStoreFactory.newInstance();        
			sslContextFactory.setTrustManagerFactoryKeyStore(trustStore);
			
			// The key is unlocked with the keystore's own password.
			sslContextFactory.setKeyManagerFactoryKeyStorePassword(keyStorePassword);
			
			//生成SSLContext        
			sslContext = sslContextFactory.newInstance(); 
			
		} catch (Exception ex) {
			// Any failure while loading a store or creating the context is printed, and null is
			// returned because the context was never assigned.
			ex.printStackTrace();
		}
		
		return sslContext;
	}
}
