/*
 * Reports uncaught throwables by type. An OutOfMemoryError is printed to standard output with its
 * thread, plus the console marker ADAP-OUTOFMEMORY. A StackOverflowError is logged at INFO and
 * emits both ADAP-STACKOVERFLOW and ADAP-OUTOFMEMORY. Anything else has its message, stack trace
 * and thread printed. The handler only prints and logs; it does not stop the process itself.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.tools.prevalent.ConsoleOut;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADAPUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static Logger logger = Logger.getLogger("Logger");
   
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (e instanceof OutOfMemoryError ){
            
          e.printStackTrace();
          System.out.println("OutOfMemoryError Occurred::"+e);
          System.out.println("Thread::"+t);
          ConsoleOut.println("ADAP-OUTOFMEMORY");
          System.out.println("JVM will be Restarted....");
     }
     else if(e instanceof StackOverflowError)
     {
          logger.log(Level.INFO, "stackOverflowError Occurred::"+e);
          logger.log(Level.INFO, "Thread::"+t);
          e.printStackTrace();
          ConsoleOut.println("ADAP-STACKOVERFLOW");
          ConsoleOut.println("ADAP-OUTOFMEMORY");
          logger.log(Level.INFO, "JVM will be Restarted....");
                
     }
     else
     {
         System.out.println("Unhandled Exception ::"+e.getMessage());
         e.printStackTrace();
         System.out.println("Thread::"+t);
      }
            
    }
        
}
