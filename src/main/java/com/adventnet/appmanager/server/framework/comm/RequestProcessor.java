package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;

public interface RequestProcessor {
	/**
	 * Prepares the communication before the request is sent.
	 * 
	 * @param communication Object of type Communication.
	 * @throws CommException
	 * @throws IOException 
	 */
	void preRequest(Communication communication) throws CommException, IOException;
	
	/**
	 * This method is used to return the connection object by sending the
	 * request.
	 * 
	 * @param communication Object of type Communication.
	 * @return HttpURLConnection type of connection object.
	 * @throws CommException
	 * @throws IOException 
	 */
	public HttpURLConnection request(Communication communication) throws CommException, IOException;
	
	/**
	 * This method is used to handle the connection got from the
	 * request.
	 * 
	 * @param communication Object of type Communication.
	 * @param connection connection object of the request
	 * @throws CommException
	 * @throws IOException 
	 */
	void handleRequest(Communication communication,HttpURLConnection connection) throws CommException, IOException;
	
	/**
	 * This method is used to finish the communication after the request
	 * has been handled.
	 * 
	 * @param communication Object of type Communication.
	 * @param connection connection object of the request
	 * @throws CommException
	 * @throws IOException 
	 */
	void postRequest(Communication communication,HttpURLConnection connection) throws CommException, IOException;
}
