/*
 * Static logger that mirrors each entry into an in-memory buffer and a file writer. The first
 * append opens TalsaRa/Log.debug on external storage, or a file chosen earlier, and truncates it.
 * close flushes and releases the file, empties the buffer and forgets the path, so the next append
 * reopens the default file from scratch. The public methods are synchronized on the class.
 */
package com.talsara.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	private final static String LOOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String DEF_TALSARA_PATH = LOOT_PATH + "/TalsaRa/";
	private final static String DEF_LOG_FILE_NAME = "Log.debug";
	
	private static File logFile	= null;
	private static FileOutputStream fos = null;
	
	private static StringBuffer		logBuffer	= null;
	private static Writer wt = null;
	/**
	 * hh is a 12-hour clock, so 13:05 prints as 01:05, with no AM/PM marker.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");

	public static synchronized void setLogFilePath( String path ) throws Exception {
		setLogFile(path);
	}
	
	public static synchronized void setLogFile( File directory ) throws Exception {
		if ( directory == null ) 
			throw new Exception("This file is null.");
		
		if ( directory.canWrite() == false ) 
			throw new Exception("Cannot write this file. [" + directory.getPath() + "]");
		
		// Only the path is set here; a writer that is already open keeps using the old file until
		// close.
		Logger.logFile = new File(directory, DEF_LOG_FILE_NAME);
	}
	
	public static synchronized void append( String strLog ) throws Exception 
	{
		init();
		logBuffer.append(strLog);
		wt.append(strLog);
	}
	
	public static synchronized void appendln( String strLog ) throws Exception
	{
		init();
		logBuffer.append(strLog);
		logBuffer.append("\n");
		
		wt.append(strLog);
		wt.append("\n");
	}
	
	public static synchronized void appendln( long time, String strLog ) throws Exception
	{
		init();
		logBuffer.append("[").append(sdf.format(new Date(time))).append("]");
		logBuffer.append(strLog);
		logBuffer.append("\n");
		
		wt.append("[").append(sdf.format(new Date(time))).append("]");
		wt.append(strLog);
		wt.append("\n");
	}
	
	public static synchronized void appendComma( String strLog ) throws Exception 
	{
		init();
		logBuffer.append(strLog);
		logBuffer.append(",");
		
		wt.append(strLog);
		wt.append(",");
	}
	
	/**
	 * Returns null before the first append, and an empty string after close.
	 */
	public static synchronized String getLog() 
	{
		if ( logBuffer != null ) 
			return logBuffer.toString();
		else 
			return null;
	}
	
	public static synchronized void close() throws Exception 
	{
		uninit();
	}
	
	
	private static void setLogFile() throws Exception {
		setLogFile( DEF_TALSARA_PATH );
	}
	
	private static void setLogFile( String path ) throws Exception {
		File directory = new File(path);
		if( directory.canExecute() == false || directory.isDirectory() == false ) {
			if ( directory.mkdir() == false ) 
				throw new Exception("Invalid path");
		}
		// The name is joined by plain concatenation, so path must end with a separator, as
		// DEF_TALSARA_PATH does.
		logFile = new File(path + DEF_LOG_FILE_NAME);
	}
	
	private static void init() throws Exception 
	{
		if ( logFile == null ) setLogFile();
		if ( logBuffer == null ) logBuffer = new StringBuffer();
		// Text can sit in the writer's buffer until uninit flushes it, so entries may not reach
		// the disk before close.
		if ( fos == null ) fos = new FileOutputStream(logFile);
		if ( wt == null ) wt = new OutputStreamWriter(fos, "EUC-KR");
	}
	
	private static void uninit() throws Exception
	{
		if ( wt != null ) 
		{
			wt.flush();
			wt.close();
			wt = null;
		}
		
		if ( fos != null ) 
		{
			fos.close();
			fos = null;
		}
		
		if ( logBuffer != null ) logBuffer.delete(0, logBuffer.length());
		
		if ( logFile != null ) logFile = null;
	}
	
}
