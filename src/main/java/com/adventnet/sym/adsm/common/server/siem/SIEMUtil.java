/*
 * Recovers SIEM event data left in the "err_files" folder under the Splunk and Syslog folder
 * paths. It rewrites the lines it accepts into files in the parent folder and registers each one
 * with SIEMFileProcessor. A shutdown hook flushes and closes whichever API writers exist, then
 * dumps each non-empty tempDataList, as its toString text, into a shutDownHookFile inside
 * err_files. The fix methods later split that text back into separate records. Each process method
 * deletes its source file only when no exception was thrown, so a file that fails to read or write
 * stays for a later pass.
 */
package com.adventnet.sym.adsm.common.server.siem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.StringJoiner;
import java.util.logging.Logger;

public class SIEMUtil
{
	private static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");

	/**
	 * Set to true inside the shutdown hook thread and never reset in this class.
	 */
	public static boolean isShutdownHook = false;

	// Fix and process err file to temp file
	public static void fixSplunkErrFiles()
	{
		try
		{
			File errDir = new File(SplunkAPI.getInstance().getFolderPath() + File.separator + "err_files");
			if (errDir.exists())
			{
				File[] listOfTmpFiles = errDir.listFiles();
				if ((listOfTmpFiles != null) && (listOfTmpFiles.length > 0))
				{
					// Files whose names match neither prefix are left untouched in err_files.
					for (File tmpFile : listOfTmpFiles)
					{
						if (tmpFile.getName().startsWith("siemTemp"))
						{
							processSplunkErrFile(tmpFile);
						}
						else if (tmpFile.getName().startsWith("shutDownHookFile"))
						{
							processSplunkShutDownErrFile(tmpFile);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only non-empty lines that start with "{" and end with "}", joined by newlines. They
	 * are written under the same file name one level up, in the Splunk folder, overwriting any
	 * file already there. If no line qualifies, nothing is written or registered, but the err file
	 * is still deleted.
	 */
	public static void processSplunkErrFile(File errFile)
	{
		BufferedReader br = null;
		FileWriter wr = null;
		Boolean isDelete = true;
		try
		{
			br = new BufferedReader(new FileReader(errFile));
			String st;
			StringJoiner validData = new StringJoiner("\n");
			while ((st = br.readLine()) != null)
			{
				if (!st.isEmpty() && st.startsWith("{") && st.endsWith("}"))
				{
					validData.add(st);
				}
			}
			if (!validData.toString().isEmpty())
			{
				File tempFile = new File(SplunkAPI.getInstance().getFolderPath() + File.separator + errFile.getName());
				wr = new FileWriter(tempFile);
				wr.write(validData.toString());
				wr.flush();
				SIEMFileProcessor.getInstance().addFileToSplunkTempFileList(tempFile.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			isDelete = false;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (wr != null)
				{
					wr.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Deletion runs after both streams are closed, and only when the try block finished
		// without throwing.
		if (isDelete)
		{
			if (errFile.delete())
			{
				REPORTLOGGER.info("Deleted errTemp file sucessfully : " + errFile.getAbsolutePath());
			}
			else
			{
				REPORTLOGGER.info("Unable to Delete errTemp file : " + errFile.getAbsolutePath());
			}

		}
	}

	/**
	 * The text is parsed as a bracketed list whose elements are separated by ", ". Splitting on
	 * "}}, " strips the two closing braces from every element except the last, so those rows get
	 * "}}" appended back. For example, "[{a:{b:"c"}}, {d:{e:"f"}}]" splits into "[{a:{b:"c"" and
	 * "{d:{e:"f"}}]". These become {a:{b:"c"}} and {d:{e:"f"}}.
	 */
	public static void processSplunkShutDownErrFile(File errFile)
	{
		FileWriter wr = null;
		Boolean isDelete = true;
		try
		{
			String fileContent = new String(Files.readAllBytes(Paths.get(errFile.getAbsolutePath())));
			int validCount = 0;
			StringJoiner validData = new StringJoiner("\n");
			// Content that does not start with "[" yields no rows, so no temp file is made, yet
			// the err file is still deleted.
			if ((fileContent != null) && (fileContent.startsWith("[")))
			{
				String[] fileRows = fileContent.split("}}, ");
				REPORTLOGGER.info("Splunk ShutDownFile rows count : " + fileRows.length);
				for (int i = 0; i < fileRows.length; i++)
				{
					if (i == 0)
					{
						if (fileRows.length == 1)
						{
							// With a single row, only the leading "[" and the trailing "]" need
							// removing.
							if (fileRows[i].startsWith("[{") && fileRows[i].endsWith("}}]"))
							{
								validData.add(fileRows[i].substring(1, (fileRows[i].length() - 1)));
								validCount++;
							}
						}
						else
						{
							// A first or middle row must end in a quote before its braces are
							// restored. Any other row is dropped silently and does not count
							// toward validCount.
							if (fileRows[i].startsWith("[{") && fileRows[i].endsWith("\""))
							{
								validData.add(fileRows[i].substring(1) + "}}");
								validCount++;
							}
						}
					}
					else if (i == (fileRows.length - 1))
					{
						if (fileRows[i].startsWith("{") && fileRows[i].endsWith("}}]"))
						{
							validData.add(fileRows[i].substring(0, (fileRows[i].length() - 1)));
							validCount++;
						}
					}
					else
					{
						if (fileRows[i].startsWith("{") && fileRows[i].endsWith("\""))
						{
							validData.add(fileRows[i] + "}}");
							validCount++;
						}
					}
				}
				REPORTLOGGER.info("Splunk ShutDownFile valid rows count : " + validCount);
			}
			if (!validData.toString().isEmpty())
			{
				// Unlike processSplunkErrFile, the output gets a fresh siemTemp_ name from the
				// current time in milliseconds, not the source file's name.
				File tempFile = new File(SplunkAPI.getInstance().getFolderPath() + File.separator + "siemTemp_" + System.currentTimeMillis()
						+ ".dmp");
				wr = new FileWriter(tempFile);
				wr.write(validData.toString());
				wr.flush();
				SIEMFileProcessor.getInstance().addFileToSplunkTempFileList(tempFile.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			isDelete = false;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (wr != null)
				{
					wr.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (isDelete)
		{
			if (errFile.delete())
			{
				REPORTLOGGER.info("Deleted Shutdown errTemp file sucessfully : " + errFile.getAbsolutePath());
			}
			else
			{
				REPORTLOGGER.info("Unable to Delete Shutdown errTemp file : " + errFile.getAbsolutePath());
			}

		}
	}

	// Fix and process err file to temp file
	public static void fixSyslogErrFiles()
	{
		try
		{
			File errDir = new File(SyslogAPI.getInstance().getFolderPath() + File.separator + "err_files");
			if (errDir.exists())
			{
				File[] listOfTmpFiles = errDir.listFiles();
				if ((listOfTmpFiles != null) && (listOfTmpFiles.length > 0))
				{
					for (File tmpFile : listOfTmpFiles)
					{
						if (tmpFile.getName().startsWith("shutDownHookFile"))
						{
							processSyslogShutDownErrFile(tmpFile);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same splitting scheme as the Splunk shutdown file, with "] , " as the separator and "<" as
	 * the required row start. For example, "[<1>a] , <2>b] ]" splits into "[<1>a" and "<2>b] ]".
	 * These become "<1>a] " and "<2>b] ", so every record ends in "] ".
	 */
	public static void processSyslogShutDownErrFile(File errFile)
	{
		FileWriter wr = null;
		Boolean isDelete = true;
		try
		{
			String fileContent = new String(Files.readAllBytes(Paths.get(errFile.getAbsolutePath())));
			int validCount = 0;
			StringJoiner validData = new StringJoiner("\n");
			if ((fileContent != null) && (fileContent.startsWith("[<")))
			{
				String[] fileRows = fileContent.split("] , ");
				REPORTLOGGER.info("Syslog ShutDownFile rows count : " + fileRows.length);
				for (int i = 0; i < fileRows.length; i++)
				{
					if (i == 0)
					{
						// The first row only needs the "[<" prefix, already guaranteed by the
						// check above. Unlike the Splunk version, a middle row needs only a
						// leading "<" and has no suffix check.
						if (fileRows[i].startsWith("[<"))
						{
							if (fileRows.length == 1)
							{
								if (fileRows[i].endsWith("] ]"))
								{
									validData.add(fileRows[i].substring(1, (fileRows[i].length() - 1)));
									validCount++;
								}
							}
							else
							{
								validData.add(fileRows[i].substring(1) + "] ");
								validCount++;
							}
						}
					}
					else if (i == (fileRows.length - 1))
					{
						if (fileRows[i].startsWith("<") && fileRows[i].endsWith("] ]"))
						{
							validData.add(fileRows[i].substring(0, (fileRows[i].length() - 1)));
							validCount++;
						}
					}
					else
					{
						if (fileRows[i].startsWith("<"))
						{
							validData.add(fileRows[i] + "] ");
							validCount++;
						}
					}
				}
				REPORTLOGGER.info("Syslog ShutDownFile valid rows count : " + validCount);
			}
			if (!validData.toString().isEmpty())
			{
				File tempFile = new File(SyslogAPI.getInstance().getFolderPath() + File.separator + "siemTemp_" + System.currentTimeMillis()
						+ ".dmp");
				wr = new FileWriter(tempFile);
				wr.write(validData.toString());
				wr.flush();
				SIEMFileProcessor.getInstance().addFileToSyslogTempFileList(tempFile.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			isDelete = false;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (wr != null)
				{
					wr.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (isDelete)
		{
			if (errFile.delete())
			{
				REPORTLOGGER.info("Deleted Shutdown errTemp file sucessfully : " + errFile.getAbsolutePath());
			}
			else
			{
				REPORTLOGGER.info("Unable to Delete Shutdown errTemp file : " + errFile.getAbsolutePath());
			}

		}
	}

	/**
	 * mkdir creates only the final err_files folder. If dirName itself is missing, the FileWriter
	 * throws, and the exception is caught and logged as severe. An error while closing is ignored.
	 */
	public static void writeShutDownErrSIEMFile(String data, String dirName)
	{
		FileWriter fWriter = null;
		try
		{
			String tempErrPath = dirName + File.separator + "err_files";
			File errDir = new File(tempErrPath);
			if (!errDir.exists())
			{
				errDir.mkdir();
			}
			// The millisecond timestamp keeps the Splunk and Syslog dumps apart because they go to
			// different directories. fixSplunkErrFiles and fixSyslogErrFiles pick these files up
			// by the shutDownHookFile prefix.
			String tmpFile = tempErrPath + File.separator + "shutDownHookFile_" + System.currentTimeMillis() + ".dmp";
			fWriter = new FileWriter(tmpFile);
			fWriter.write(data);
			fWriter.flush();
		}
		catch (Exception ex)
		{
			REPORTLOGGER.severe("Exception while writing unprocessed data to temp file");
			ex.printStackTrace();
		}
		finally
		{
			if (fWriter != null)
			{
				try
				{
					fWriter.close();
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * Each call registers one more hook thread, so calling it twice dumps the pending data twice.
	 */
	public static void siemShutdownHook()
	{
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					isShutdownHook = true;
					REPORTLOGGER.info("SIEM Shutdown Hook is running!!!");
					// Writers are flushed and closed before the pending lists are dumped. A
					// failure on either writer is swallowed so the dump steps below still run.
					if (SplunkAPI.writer != null)
					{
						try
						{
							SplunkAPI.writer.flush();
							SplunkAPI.writer.close();
						}
						catch (Exception e)
						{

						}
					}
					if (SyslogAPI.writer != null)
					{
						try
						{
							SyslogAPI.writer.flush();
							SyslogAPI.writer.close();
						}
						catch (Exception e)
						{

						}
					}
					// The whole list is written through toString in one file. The process methods
					// rely on its bracketed, comma-separated form when they split it back into
					// records.
					if (!SplunkAPI.tempDataList.isEmpty())
					{
						SIEMUtil.writeShutDownErrSIEMFile(SplunkAPI.tempDataList.toString(), SplunkAPI.getInstance().getFolderPath());
					}
					if (!SyslogAPI.tempDataList.isEmpty())
					{
						SIEMUtil.writeShutDownErrSIEMFile(SyslogAPI.tempDataList.toString(), SyslogAPI.getInstance().getFolderPath());
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}
}
