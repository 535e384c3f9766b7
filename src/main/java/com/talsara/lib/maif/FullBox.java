package com.talsara.lib.maif;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends the box header with a 1-byte version and a 3-byte flag field: the stream constructor
 * reads them right after the ISOBox header, writeBox emits them after it, and calculateSize counts
 * their 4 bytes. The building constructor limits the flag to what 3 bytes can hold.
 */
public abstract class FullBox extends ISOBox {
	
	public static final long MAX_FLAG = 0x00FFFFFF;
	
	protected short version = 0;
	protected int flag = 0;
	
	byte[] buf3 = new byte[3];
		
	public FullBox(InputStream is) throws MAException {
		super(is);
		
		try {
			// read() returns an int; casting through byte sign-extends, so versions 0x80 to 0xFF
			// become negative, and end of stream gives -1 without an exception.
			version = (short) (byte) is.read();			
			readFully(is, buf3);			
			flag = (int) bigEndianToDecimal(buf3);
			// Keeps the running header length in step with the 4 bytes just consumed.
			boxHeaderLength += 4;
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "fullBox parsing error :: [" + e.getMessage() + "]", e);
		} 
	}
	
	public FullBox(byte[] boxType, short version, int flag) throws MAException {	
		super(boxType);
		
		// flag size check.
		if (flag > MAX_FLAG) {
			throw new MAException(GeneralErrorCode.INVALID_FLAG_SIZE, "invalid flag size[" + flag + "]");
		} else if (flag < 0) {
			throw new MAException(GeneralErrorCode.INVALID_FLAG_SIZE, "invalid flag size[" + flag + "]");
		}
			
		this.version = version;
		this.flag = flag;
	}

	@Override
	public void writeBox(OutputStream os) throws MAException {
		super.writeBox(os);
		
		try {
			decimalToBigEndian(buf3, flag);
			// write(int) emits only the low 8 bits of version.
			os.write(version);
			os.write(buf3);
			
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "box building error " + e.getMessage(), e);
		}
	}

	public long getFlag() {
		return flag;
	}
	
	public short getVersion() {
		return version;
	}
	
	@Override
	public long calculateSize() throws MAException {
		return super.calculateSize() + 4;
	}
}
