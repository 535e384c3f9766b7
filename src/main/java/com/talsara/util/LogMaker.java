/*
 * Collects text in memory and writes all of it to one file under the TalsaRa folder of external
 * storage on commit.
 */
package com.talsara.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class LogMaker {
		private final static String LOOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String EXT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String DEF_TALSARA_PATH = LOOT_PATH + "/TalsaRa/";
	
	private File logFile	= null;
	private FileOutputStream fos = null;
	
	private StringBuffer		logBuffer	= null;
	
	public LogMaker( String fileName )
	{
		File dir = new File(DEF_TALSARA_PATH);
		// mkdir's result is ignored, so a failure only shows later, when commit cannot open the
		// file.
		if ( dir.canExecute() == false || dir.isDirectory() == false)
			dir.mkdir();
		
		logFile = new File(DEF_TALSARA_PATH + fileName);
		
		logBuffer	= new StringBuffer();
	}
	
	public void addLog( String strLog ) 
	{
		logBuffer.append(strLog);
	}
	
	public void addNextLine()
	{
		logBuffer.append("\n");
	}
	
	public void addComma()
	{
		logBuffer.append(",");
	}
	
	public void clear()
	{
		logBuffer.delete(0, logBuffer.length());
	}
	
	public void commit() throws IOException
	{
		// Overwrites the file each time rather than appending, encoded as EUC-KR. The buffer is
		// emptied only after the write succeeds, so a failed commit keeps it.
		fos = new FileOutputStream(logFile);
		Writer wt = new OutputStreamWriter(fos, "EUC-KR");
		
		wt.append(logBuffer.toString());
		wt.flush();
		wt.close();
		fos.close();
		
		logBuffer.delete(0, logBuffer.length());
	}
}
