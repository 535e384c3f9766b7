/*
 * Reads and writes a DNA file box of type MDFF. After the FullBox header it holds a 2-byte DNA
 * type, a 2-byte version, a 4-byte duration, a 4-byte quantity and then 32-bit big-endian values.
 * SDNA and MDNA carry 2*quantity values and PDNA carries quantity values. The stream constructor
 * parses these and, with fullParsing false, stops after the header and leaves the data empty. The
 * other constructor makes a header for writing, whose data is set through setDnaData. writeBox and
 * calculateSize both use the data array's length.
 */
package com.talsara.fp.dmdb.binif;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;
import com.talsara.lib.maif.FullBox;

import java.io.InputStream;
import java.io.OutputStream;

public class MADnaFileFormat extends FullBox
{
	public static final int TYPE_PDNA = 0;
	public static final int TYPE_SDNA = 1;
	public static final int TYPE_MDNA = 2;
	
	public static final int MODE_ONCE = 1;
	public static final int MODE_BOTH = 2;
	
	public static final byte[] TYPE_FILE = new byte[] { 0x4D, 0x44, 0x46, 0x46 };
	
	
	/**
	 * Must be one of the TYPE_ values for the file to parse back; any other type is rejected on
	 * reading.
	 */
	private int dnaType = 0;
	private int dnaVersion = 0;
	private int duration = 0;
	private int dnaQty = 0;
	private boolean fullParsing = true;

	private int[] dnaData = new int[0];
	private byte[] buf2 = new byte[2];
	
	public MADnaFileFormat(int dnaType, int dnaVersion, int duration, int dnaQty) throws MAException
	{
		super(TYPE_FILE, (short) 1, 0);
		
		this.dnaType = dnaType;
		this.dnaVersion = dnaVersion;
		this.duration = duration;
		this.dnaQty = dnaQty;
	}
	
	public MADnaFileFormat(boolean fullParsing, InputStream is) throws MAException
	{
		super(is);
		this.fullParsing = fullParsing;

		try 
		{
			// Checked inside the try so its NOT_SUPPORTED_BOXTYPE code reaches the caller through
			// the MAException rethrow below.
			if(boxType[0] != TYPE_FILE[0] || boxType[1] != TYPE_FILE[1] || boxType[2] != TYPE_FILE[2] || boxType[3] != TYPE_FILE[3]) 
				throw new MAException(GeneralErrorCode.NOT_SUPPORTED_BOXTYPE, "not talsara dna file! (" + new String(boxType) + ")");
	
			
			readFully(is, buf2);
			dnaType = (int)bigEndianToDecimal(buf2);
			
			readFully(is, buf2);
			dnaVersion = (int)bigEndianToDecimal(buf2);
			
			readFully(is, buf4);
			duration = (int)bigEndianToDecimal(buf4);
			
			readFully(is, buf4);
			dnaQty = (int)bigEndianToDecimal(buf4);
			
			if(dnaType == TYPE_SDNA || dnaType == TYPE_MDNA)
			{
				if(fullParsing)
				{
					// SDNA and MDNA hold two values per unit of quantity; quantity 5 reads 10
					// ints, 40 bytes.
					dnaData = new int[2 * dnaQty];
					for(int i = 0; i < dnaData.length; i++)
					{
						readFully(is, buf4);
						// All 32 bits are kept, so bytes 80 00 00 01 give 0x80000001, a negative
						// int.
						dnaData[i] = (((int)buf4[0] & 0xff) << 24) +
									 (((int)buf4[1] & 0xff) << 16) +
									 (((int)buf4[2] & 0xff) << 8) +
									 ((int)buf4[3] & 0xff) ;
					}
				}
			}
			else if(dnaType == TYPE_PDNA)
			{
				if(fullParsing)
				{
					dnaData = new int[dnaQty];
					for(int i = 0; i < dnaData.length; i++)
					{
						readFully(is, buf4);
						// The top bit is masked off, so PDNA values are never negative: bytes 80
						// 00 00 01 give 1.
						dnaData[i] = (((int)buf4[0] & 0x7f) << 24) + 
									 (((int)buf4[1] & 0xff) << 16) +
									 (((int)buf4[2] & 0xff) << 8) +
									 ((int)buf4[3] & 0xff) ;
					}
				}
			}
			else
			{
				throw new MAException(GeneralErrorCode.NOT_SUPPORTED_BOXTYPE, "Unknown DNA TYPE [" + dnaType + "]");
			}
		}
		catch(MAException me)
		{
			// Rethrown unchanged so its own error code is not replaced by the generic
			// BOX_PARSING_ERROR below.
			throw me;
		}
		catch (Exception e) 
		{
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "madna format parsing error :: [" + e.getMessage() + "]", e);
		}
	}

	@Override
	public void writeBox(OutputStream os) throws MAException 
	{
		super.writeBox(os);
		
		try
		{
			decimalToBigEndian(buf2, dnaType);
			os.write(buf2);

			decimalToBigEndian(buf2, dnaVersion);
			os.write(buf2);
			
			decimalToBigEndian(buf4, duration);
			os.write(buf4);
			
			// The quantity is written as stored, while the loop writes every element of dnaData. A
			// reader expects quantity values for PDNA and 2*quantity otherwise, so both must
			// agree.
			decimalToBigEndian(buf4, dnaQty);
			os.write(buf4);
			
			for(int i = 0; i < dnaData.length; i++)
			{	
				decimalToBigEndian(buf4, dnaData[i]);
				os.write(buf4);
			}
		} 
		catch (Exception e) 
		{
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "talsara dna file format building error "+e.getMessage(), e);
		}
    }
	
	/**
	 * 전체 box size 계산
	 * @throws MAException
	 */
	@Override
	public long calculateSize() throws MAException
	{
		// 2 type + 2 version + 4 duration + 4 quantity + 4 per value; six values give super + 36.
		return super.calculateSize() + 2 + 2 + 4 + 4 + (dnaData.length * 4);
	}

	public int[] getDnaData() {
		// Returns the internal array; it stays empty after parsing with fullParsing false or after
		// the build constructor until setDnaData.
		return dnaData;
	}

	public void setDnaData(int[] dnaData) {
		this.dnaData = dnaData;
	}

	public int getDnaType() {
		return dnaType;
	}

	public int getDnaVersion() {
		return dnaVersion;
	}

	public int getDuration() {
		return duration;
	}

	public int getDnaQty() {
		return dnaQty;
	}

	public boolean isFullParsing() {
		return fullParsing;
	}

	
}
