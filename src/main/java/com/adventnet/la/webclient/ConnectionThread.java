package com.adventnet.la.webclient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
Checks whether a server is reachable. The constructor starts a thread which
connects to the given address and reads the response code. If the connection
succeeds the server status is true; if some Exception is caught it is false.
*/
public class ConnectionThread implements Runnable
{
        Thread t;
        String protocol;
        String host;
        int sPort;
        String jsp;
        int responseCode=1;
        HttpURLConnection url=null;
        volatile boolean sStatus;
	volatile boolean actionComplete=false;
        
        public ConnectionThread(String proto, String hName, int hPort, String hJsp)
        {
                protocol=proto;
                host=hName;
                sPort=hPort;
                jsp=hJsp;
                t=new Thread(this);
                t.start();
        }

	public boolean isActionComplete()
	{
		return actionComplete;
	}

	public boolean getServerStatusFromConnectionThread()
	{
		return sStatus;
	}

        @Override
        public void run()
        {
		try{
			URL urlConnection = new URL(protocol, host, sPort, jsp);
			url=(HttpURLConnection)urlConnection.openConnection();
			responseCode = url.getResponseCode();
			sStatus=true;
			actionComplete=true;
		}
		catch(ConnectException ce)
		{
			sStatus = false;
			actionComplete=true;
		}
		catch(MalformedURLException mue)
		{
			mue.printStackTrace();
			sStatus = false;
			actionComplete=true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			sStatus = false;
			actionComplete=true;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sStatus = false;
			actionComplete=true;
		}
		finally
		{
			if(url!=null)
			{
				url.disconnect();
			}
		}
	}
}
