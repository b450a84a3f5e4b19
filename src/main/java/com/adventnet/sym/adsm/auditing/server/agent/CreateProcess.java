/*
 * Runs a command line on a background thread through cmd /C. Each argument after the executable
 * goes into an environment variable that cmd expands, and any password is sent on standard input.
 * Callers start the thread, wait until finished is true, then read getOutputStream, getErrorStream
 * and getProcessStatus. createAndRunProcess starts the process and then drains stdout and stderr
 * in turn with getStream, appending each line through setBuffer. stopProcess kills the process
 * once timeOut passes.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateProcess extends Thread {
    
    public boolean finished = false ;
    private String[] cmdsArray ;
    /**
     * Checked separately for each stream, measured from the start of that stream's drain.
     */
    private long timeOut = 1000*60*2; // 2 minutes
    /**
     * When true, stderr is merged into stdout, so the error drain reads nothing from the process.
     */
    public Boolean redirectErrorStream = false ;
    private int processStatus ;
    /**
     * Appended after every line, so lines "a" and "b" give "a.b.".
     */
    private String bufferSeparator = "." ;
    private StringBuffer outputStrBuffer = new StringBuffer() ;
    private StringBuffer errorStrBuffer = new StringBuffer();
	
	public CreateProcess(String[] cmdsArray){
		// The thread name joins the first two elements, so the array needs at least two.
		super(cmdsArray[0] + cmdsArray[1]);
		this.cmdsArray = cmdsArray;
	}

	public void run(){
		createAndRunProcess();
	    finished = true ;
	}
	
	private void createAndRunProcess()
	{
		try
		{
			Map<String, String> envMap = new HashMap<>();
			// The executable at index 0 also advances the counter, which makes the first real
			// argument FAP_1.
			int counter =0;
			String password = "";
			ArrayList<String> modCmdList = new ArrayList<>();
			modCmdList.add("cmd");
			modCmdList.add("/C");
			modCmdList.add(cmdsArray[0]);
			cmdsArray[0].contains("RemoteExec.exe");
			// arguments are passed through environment variables; the password is written to stdin
			for(int i = 0; i < cmdsArray.length; i++)
			{
				String cmd = cmdsArray[i];
				// Only the first password flag is honoured; the flag and its value are both
				// dropped from the argument list. Example:
				// {"tool.exe","-u","dom\adm","-p","pw","host"} yields FAP_1 = -u "dom\adm", FAP_2
				// = host and password "pw".
				if(password.isEmpty() && (cmd.equals("-p") || cmd.startsWith("/pwd")))
				{
					password = cmdsArray[++i];
					continue;
				}
				if(cmd.startsWith("-u"))
				{
					cmd = cmdsArray[++i];
					cmd = "-u \""+cmd+"\"";
				}
				else if(cmd.startsWith("/user"))
				{
					// Drops the six characters of "/user:" and quotes the remainder.
					cmd = "\""+cmd.substring(6)+"\"";
					cmd = "/user:"+cmd;
				}
				if(counter != 0)
				{
					String key = "FAP_"+counter;
					envMap.put(key,cmd);
					modCmdList.add("%"+key+"%");
				}
				counter++;
			}
			String[] cmdArr = new String[modCmdList.size()];
			cmdArr = modCmdList.toArray(cmdArr);
			
			ProcessBuilder pb = new ProcessBuilder(cmdArr);
			pb.redirectErrorStream(redirectErrorStream.booleanValue());
			Map<String, String> pbEnv = pb.environment();
			pbEnv.putAll(envMap);
			Process proc = pb.start();
			// Without a password a single newline is written instead, so a child that waits for
			// input can continue; the stream is closed in both cases.
			if(!password.isEmpty())
			{
				BufferedWriter br = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
				br.write(password);
				br.flush();
				br.close();
			}
			else {
			    try
                {
			        BufferedWriter br = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
			        br.newLine();
			        br.flush();
			        br.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
			// Stdout is drained completely before stderr is read.
			getStream("OutputStream",proc);
			getStream("ErrorStream",proc);
		  	// Left at its default of 0 if anything above throws.
		  	processStatus = proc.exitValue();
		}
		catch(Exception ex)
	  	{
	  		ex.printStackTrace();
	  		setBuffer("ErrorStream","The specified command could not be executed");
	  	}
	}
	
	private void getStream(String bufferName, Process proc)
  	{
  		String bufferValue = null ;
	    long initialTime = System.currentTimeMillis();
	    InputStream inpStr = bufferName.equals("OutputStream") ? proc.getInputStream() : proc.getErrorStream() ;
	    BufferedReader reader = new BufferedReader(new InputStreamReader(inpStr)) ;
	    
	    try
	    {
		    loop:
		    while(true)
	  		{
		  		// Reads only when input is ready; otherwise it checks whether the process has
		  		// exited and, if not, sleeps 100 ms before polling again.
		  		if(reader.ready())
		  		{
		  			bufferValue = reader.readLine() ;
		  			setBuffer(bufferName,bufferValue);
		  			if (stopProcess(proc, initialTime))
		  			{
		  				break loop;
		  			}
		  		}
		  		else
		  		{
		  			try
			    	{
			    		proc.exitValue();
			    		break loop;
			    	}
			    	catch(IllegalThreadStateException its)
			    	{
			    		try
			    		{
			    			Thread.sleep(100);
			    			if (stopProcess(proc, initialTime))
				  			{
			    				break loop;
				  			}
			    		}
		    			catch(InterruptedException ie)
			    		{
		    				ie.printStackTrace();
			    		}  
			    	}
		  		}
	  		}
	    }
	    catch (IOException e)
	    {
	    	setBuffer(bufferName,"Error running command: "+e);
		}
	    finally
	    {
	    	if(reader != null)
            {
	    		try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
	    }
  	}
    
    private void setBuffer(String bufferName,String bufferValue)
    {
		if(bufferName.equals("OutputStream"))
		{
			outputStrBuffer = outputStrBuffer.append(bufferValue).append(bufferSeparator) ;
		}
		else
		{
			errorStrBuffer = errorStrBuffer.append(bufferValue).append(bufferSeparator) ;
		}
	}
	
    private String getBuffer(String bufferName)
    {
		return bufferName.equals("OutputStream") ? outputStrBuffer.toString() : errorStrBuffer.toString() ;
	}
		
	public String getOutputStream()
    {
        return getBuffer("OutputStream");
    }
	public String getErrorStream()
    {
        return getBuffer("ErrorStream");
    }
	
	private boolean stopProcess(Process proc, long initialTime)
	{
		// On timeout "timeExceeds" is added to the error buffer and the process is destroyed.
		if (System.currentTimeMillis()-initialTime > timeOut)
		{
			setBuffer("ErrorStream","timeExceeds");
			proc.destroy();
			return true;
		}
		return false;
	}
	
	public int getProcessStatus()
    {
        return processStatus;
    }
}
