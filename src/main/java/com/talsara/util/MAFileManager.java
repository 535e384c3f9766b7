/*
 * Writes a single byte into a file under a named subfolder of TalsaRa on external storage,
 * replacing any earlier contents.
 */
package com.talsara.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MAFileManager {

	private final static String LOOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String TALSARA_PATH = LOOT_PATH + "/TalsaRa/";
	
	private File dstFile = null;
	private FileOutputStream fos = null;
	
	private MAFileManager( File dstFile ) {
		this.dstFile = dstFile;
	}
	
	private MAFileManager( String dirName, String fileName )
	{
		File dir = new File(TALSARA_PATH);
		// mkdir creates only one level at a time, so TalsaRa is made before its subfolder.
		if ( dir.canExecute() == false || dir.isDirectory() == false)
			dir.mkdir();
		
		String dirPath = TALSARA_PATH + "/" + dirName + "/";
		dir = new File(dirPath);
		if ( dir.canExecute() == false || dir.isDirectory() == false)
			dir.mkdir();
		
		dstFile = new File(dirPath + "/" + fileName);
	}
	
	public void write( String codeNum ) throws NumberFormatException, IOException
	{
		fos = new FileOutputStream(dstFile);
		// Parses a decimal string into one byte: "65" writes 0x41, while "200" is out of byte
		// range and throws NumberFormatException.
		fos.write(Byte.parseByte(codeNum));
		fos.flush();
		fos.close();
	}
	
	public void write( byte value ) throws NumberFormatException, IOException
	{
		fos = new FileOutputStream(dstFile);
		fos.write(value);
		fos.flush();
		fos.close();
	}
}
