package com.adventnet.sym.adsm.common.server.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

import org.apache.commons.lang3.StringUtils;

public class IOPSTester {

    public static final int DEFAULT_ITERATION_COUNT = 2;
    public static final int DEFAULT_FILE_COUNT = 5000;
    public static final int DEFAULT_LINE_COUNT = 1000;

    private static final int PRINT_LINE_LEN = 75;

    /**
     * Run settings that initArgs may overwrite; lineCount has no argument, so it always keeps its
     * default.
     */
    private static int iterationCount = DEFAULT_ITERATION_COUNT;
    private static int fileCount = DEFAULT_FILE_COUNT;
    private static int lineCount = DEFAULT_LINE_COUNT;
    /**
     * Despite the Secs suffix, these hold summed files-per-second figures: two iterations at 90
     * and 88 give 178, which printResults later averages to 89.
     */
    private static int totalWriteTimeSecs = 0; // Sum of per-iteration IOPS
    private static int totalReadTimeSecs = 0; // Sum of per-iteration IOPS
    private static int totalDeleteTimeSecs = 0; // Sum of per-iteration IOPS

    // For console printing.
    private static FileOutputStream fdOut = new FileOutputStream(FileDescriptor.out);
    /**
     * Autoflush is on, so each println pushes the 128-byte buffer to standard output at once.
     */
    private static PrintStream out = new PrintStream(new BufferedOutputStream(fdOut, 128), true);


    /**
     * Relative to the working directory; the backslash separators form nested folders on Windows.
     */
    private static String tempDir = ".\\iops\\temp\\";

    /**
     * Argument 1 : Iteration   
     *    OR
     * Argument 1 : Iteration Count. Argument 2 : Number of files in each iteration
     */
    public static void main(String[] args) throws IOException
    {
        // A help argument makes initArgs exit before the temp directory is created.
        initArgs(args);              
        preTest();

        out.print("\n");

        for(int iter = 1;iter<=iterationCount;iter++)
        {
            printSeparator();

            printLine("Iteration : "+iter);

            printSeparator();

            test();  // Main test.

            printSeparator();

            printNewLine();

        }

        postTest();
    }

    /**
     * Only one or two arguments change anything; with zero or more than two, the defaults stay.
     * Non-numeric values make Integer.parseInt throw NumberFormatException, which ends the run.
     */
    private static void initArgs(String[] args)  
    {
        int len = args.length;

        switch(len)
        {
            case 1:
                if(args[0].equals("?") || args[0].equalsIgnoreCase("help"))
                {
                    // Print Usage
                    printUsage();

                    // Standard Results
                    printStandardResults();

                    System.exit(0);
                }
                // No validations are done for the incorrect arguments.

                iterationCount = Integer.parseInt(args[0]);

                break;
            case 2:
                // Values are taken as given, so a zero or negative file count makes the loops in
                // write, read and delete run no times.
                iterationCount = Integer.parseInt(args[0]);
                fileCount = Integer.parseInt(args[1]);

                break;
        }
    }

    ///////// Test Functions Starts //////////

    public static void preTest()
    {
        File file = new File(tempDir);

        // mkdirs also creates the parent iops folder. Its result is not checked, so a failure
        // shows up later as a FileNotFoundException in write.
        if(!file.exists())
            file.mkdirs();
    }

    public static void postTest()
    {
        printNewLine();

        // Results print before the folder is removed. File.delete only removes an empty directory,
        // and the folder is empty only when every file delete in the last iteration succeeded.
        printResults();

        (new File(tempDir)).delete(); // Delete the temp folder.
    }

    public static void test() throws IOException
    {
        // Write Test.
        printLine("Starting to write...");

        // Wall-clock timing around each phase, so the elapsed time includes opening, buffering and
        // closing every file.
        long startTime = System.currentTimeMillis();

        write();

        long endTime = System.currentTimeMillis();

        long writeTimeMillis = (endTime - startTime);
        // Integer division truncates to whole seconds: 2500 ms becomes 2, and 800 ms becomes 0,
        // which max raises to 1. So 5000 files in 2500 ms report 2500/sec.
        long writeTimeSecs = Math.max(writeTimeMillis / 1000, 1); // At least 1 sec to avoid division by zero.
        // Adds this iteration's rate, not its duration, to the running total.
        totalWriteTimeSecs+=(fileCount/writeTimeSecs);


        // Read Test.
        printLine("Starting to read...");

        startTime = System.currentTimeMillis();

        // Reads the files that write just produced; running it before write would fail on the
        // first missing file.
        read();

        endTime = System.currentTimeMillis();

        long readTimeMillis = (endTime - startTime);
        long readTimeSecs = Math.max(readTimeMillis / 1000, 1); // At least 1 sec to avoid division by zero.
        totalReadTimeSecs+=(fileCount/readTimeSecs);


        // Delete Test.
        printLine("Starting to delete...");

        startTime = System.currentTimeMillis();

        // Runs last because read needs the files on disk; it also clears them, so the next
        // iteration writes fresh files.
        delete();

        endTime = System.currentTimeMillis();

        long deleteTimeMillis = (endTime - startTime);
        long deleteTimeSecs = Math.max(deleteTimeMillis / 1000, 1); // At least 1 sec to avoid division by zero.

        totalDeleteTimeSecs+=(fileCount/deleteTimeSecs); 
        printLine("");


        // The report reuses the truncated seconds, so the printed IOPS is exactly what was added
        // to the totals.
        printLine("# Write Time" +"   :" + " "+writeTimeSecs+" secs" + " for"+" " + fileCount+ " "+"files");
        printLine("# Write IOPS"  +"   :" + " "+fileCount/writeTimeSecs+"/sec");

        printLine("");

        printLine("# Read Time"  +"    :" + " "+readTimeSecs+" secs" + " for"+ " "+fileCount+ " "+"files");
        printLine("# Read IOPS"  +"    :" + " "+fileCount/readTimeSecs+"/sec");

        printLine("");

        printLine("# Delete Time"+"  :" + " "+deleteTimeSecs+" secs" + " for" + " "+fileCount+ " "+ "files");
        printLine("# Delete IOPS"+"  :" + " "+fileCount/deleteTimeSecs+"/sec");
    }

    /**
     * Creates fileCount files named temp_1 to temp_N in tempDir, each with lineCount copies of the
     * line from getLineData; existing files with those names are overwritten.
     */
    public static void write() throws IOException
    {
        String fileSuffix = "temp_";

        int fileNo;

        // Built once outside the loop, so only one string is constructed during the timed phase.
        String lineStr = getLineData();

        for(fileNo=1;fileNo<=fileCount;fileNo++)
        {
            // try-with-resources closes, and so flushes, each writer before the next file opens.
            // With the defaults, each file gets 1000 lines of 502 characters.
            try (BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(new File(tempDir+fileSuffix+fileNo)))))
            {
                for(int i=1;i<=lineCount;i++)
                {
                    bw.write(lineStr+"\r\n"); //Increased by 2 Bytes each line.
                }
            }
        }
    }

    /**
     * Opens the names that write created and consumes every line, so the whole file passes through
     * the reader; the lines themselves are discarded.
     */
    public static void read() throws IOException
    {
        String fileSuffix = "temp_";

        String line;
        int fileNo;

        for(fileNo=1;fileNo<=fileCount;fileNo++)
        {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(new File(tempDir+fileSuffix+fileNo)))))
            {
                while((line=br.readLine())!=null)
                {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * The boolean from File.delete is ignored, so files that cannot be deleted neither stop the
     * loop nor raise an error.
     */
    public static void delete() throws IOException
    {
        String fileSuffix = "temp_";

        File file;
        int fileNo;

        for(fileNo=1;fileNo<=fileCount;fileNo++)
        {
            file = new File(tempDir+fileSuffix+fileNo);

            file.delete();
        }
    }

    ///////// Test Functions Ends //////////

    public static String getLineData()
    {
        char arr[] = new char[500]; //500 Bytes Data only...

        for(int i=0;i<500;i++)
        {
            arr[i] = 'A';
        }

        return new String(arr);
    }

    public static void printResults()
    {
        printSeparator();

        printLine("Result :-   | Iterations : "+iterationCount+"  |  Files : "+fileCount+" |");

        printSeparator();

        // Integer averages: a total of 178 over 2 iterations prints 89. An iterationCount of 0
        // makes these divisions throw ArithmeticException.
        printLine("# Avg Write IOPS  : " +totalWriteTimeSecs/iterationCount+"/sec");
        printLine("# Avg Read IOPS   : " +totalReadTimeSecs/iterationCount+"/sec");
        printLine("# Avg Delete IOPS : " +totalDeleteTimeSecs/iterationCount+"/sec");  

        printSeparator();

        printNewLine(); 
    }

    private static void printUsage()
    {
        printSeparator();

        printLine("Usage :-");

        printSeparator();

        printLine("   iops-tester [iteration_count] | [iteration_count file_count]");

        printSeparator();

        printNewLine();
    }

    /**
     * Fixed reference figures shown by the help option for comparison; nothing here is measured.
     */
    private static void printStandardResults()
    {
        printSeparator();

        printLine("Standard Results :-");

        printSeparator();

        printLine("Iterations : 2  |  Files : 1000");
        printInlineSeparator();

        printLine("# Avg Write IOPS  : 90/sec");
        printLine("# Avg Read IOPS   : 1000/sec");
        printLine("# Avg Delete IOPS : 1000/sec");
        printLine("");

        printInlineSeparator();

        printLine("Iterations : 2  |  Files : 2000");
        printInlineSeparator();

        printLine("# Avg Write IOPS  : 90/sec");
        printLine("# Avg Read IOPS   : 833/sec");
        printLine("# Avg Delete IOPS : 1000/sec");
        printLine("");

        printInlineSeparator();

        printLine("Iterations : 2  |  Files : 5000");
        printInlineSeparator();

        printLine("# Avg Write IOPS  : 88/sec");
        printLine("# Avg Read IOPS   : 85/sec");
        printLine("# Avg Delete IOPS : 857/sec");
        printLine("");

        printInlineSeparator();

        printLine("Iterations : 2  |  Files : 10000");
        printInlineSeparator();

        printLine("# Avg Write IOPS  : 88/sec");
        printLine("# Avg Read IOPS   : 67/sec");
        printLine("# Avg Delete IOPS : 647/sec");

        printSeparator();

        printNewLine();
    }

    private static void printSeparator()
    {
        // A '+' at each end around 73 dashes gives the 75-character width shared by every box
        // line.
        out.println("+"+StringUtils.rightPad("",PRINT_LINE_LEN-2,"-")+"+");
    }

    private static void printInlineSeparator()
    {
        // '| ' and ' |' around 71 dashes, which is also 75 characters.
        out.println("| "+StringUtils.rightPad("",PRINT_LINE_LEN-4,"-")+" |");
    }

    private static void printLine(String str)
    {
        // Pads the text to 72 characters so the closing bar lands at column 75; rightPad never
        // truncates, so longer text pushes the bar further right.
        out.println("| "+StringUtils.rightPad(str,PRINT_LINE_LEN-3)+"|");
    }

    private static void printNewLine()
    {
        out.println();
    }
}
