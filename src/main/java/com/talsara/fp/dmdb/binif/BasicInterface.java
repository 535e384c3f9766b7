/*
 * Reads and writes the common header of the binary protocol, a FullBox whose type must be the four
 * FILE_TYPE bytes. After the FullBox header it carries a 4-byte operation code, big-endian 4-byte
 * lengths of the source and destination system names, and an 8-byte millisecond timestamp, then
 * the two name byte strings. One constructor parses these from a stream after the superclass has
 * read the box header. The other builds them for writeBox, which emits the same fields in the same
 * order, and calculateSize counts them. genBasicResponseMessage builds a complete response in one
 * byte array without an instance, adding an error-message length, a status and the message.
 */
package com.talsara.fp.dmdb.binif;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;
import com.talsara.lib.maif.FullBox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * BasicInterface : Binary protocol 의 기본형
 */
public class BasicInterface extends FullBox
{
	/**
	 * Four-byte box type every interface message must carry; the parsing constructor compares it
	 * byte by byte.
	 */
	public static final byte[] FILE_TYPE = new byte[] { 0x4d, 0x44, 0x42, 0x49 };	
	public static final byte[] OP_DNA_SERVER_INFO = new byte[] { 0x4C, 0x53, 0x49, 0x4E };  
	public static final byte[] OP_DNA_REMOVE 	  = new byte[] { 0x4C, 0x44, 0x52, 0x4D };  
	public static final byte[] OP_DNA_MATCHING 	  = new byte[] { 0x4C, 0x44, 0x4D, 0x41 };  
	
	/**
	 * Two-byte scratch buffer for subclasses that read 16-bit fields.
	 */
	protected byte[] buf2 = new byte[2];
	protected byte[] operation = new byte[4];
	protected byte[] srcSystem = null;
	protected byte[] destSystem = null;
	protected long timestamp = 0;
	
	
	public BasicInterface(InputStream is) throws MAException
	{
		super(is);

		if(boxType[0] != FILE_TYPE[0] || boxType[1] != FILE_TYPE[1] || boxType[2] != FILE_TYPE[2] || boxType[3] != FILE_TYPE[3]) 
			throw new MAException(GeneralErrorCode.INVALID_BOX_TYPE, "not interface file :: [" + new String(boxType) + "]");

		try 
		{
			// Field order here is the wire order and must match writeBox exactly: operation,
			// srcLen, destLen, timestamp, then the name bytes.
			readFully(is, operation);

			readFully(is, buf4);
			int srcLen = (int)bigEndianToDecimal(buf4);
			readFully(is, buf4);
			int destLen = (int)bigEndianToDecimal(buf4);

			readFully(is, buf8);
			timestamp = bigEndianToDecimal(buf8);
			
			// Lengths are checked against the box size before allocating; the sum is taken as long
			// so two large lengths cannot overflow int and pass.
			if (srcLen < 0 || destLen < 0 || (long) srcLen + destLen > size)
				throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "invalid system name length [" + srcLen + ", " + destLen + "]");
			srcSystem = new byte[srcLen];
			destSystem = new byte[destLen];
			readFully(is, srcSystem);
			readFully(is, destSystem);
		} 
		catch (Exception e) 
		{
			// Wraps every failure here, including the length check's own exception, so callers
			// always see BOX_PARSING_ERROR.
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "fullBox parsing error :: [" + e.getMessage() + "]", e);
		}
	}
	
	
	public BasicInterface(byte[] operation, String srcSystem, String destSystem, Date timestamp) throws MAException
	{
		// Builds an empty header of version 1; the payload size is produced by calculateSize.
		super(FILE_TYPE, (short) 1, 0);
		
		if(operation == null || operation.length != 4)
			throw new MAException(GeneralErrorCode.INVALID_OPERATION_CODE, "invalid operation code. [" + new String(operation) + "]");
		
		// Copies the four bytes rather than keeping the caller's array, so later changes to that
		// array do not alter the message.
		this.operation[0] = operation[0];
		this.operation[1] = operation[1];
		this.operation[2] = operation[2];
		this.operation[3] = operation[3];
		
		// Names are encoded with the platform default charset; a null name becomes zero bytes,
		// written as length 0.
		this.srcSystem = (srcSystem == null)?new byte[0]:srcSystem.getBytes();
		this.destSystem = (destSystem == null)?new byte[0]:destSystem.getBytes();
		this.timestamp = (timestamp == null) ? System.currentTimeMillis() : timestamp.getTime();
	}
	
	
	@Override
	public void writeBox(OutputStream os) throws MAException 
	{
		super.writeBox(os);
		try
		{
			os.write(operation);
		
			decimalToBigEndian(buf4, srcSystem.length);
			os.write(buf4);
			decimalToBigEndian(buf4, destSystem.length);
			os.write(buf4);
    
			decimalToBigEndian(buf8, timestamp);
			os.write(buf8);
			
			os.write(srcSystem);
			os.write(destSystem);
		}
		catch (Exception e) 
		{
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "box building error "+e.getMessage(), e);
		}
    }
	
	/**
	 * 전체 box size 계산
	 * @throws MAException
	 */
	@Override
	public long calculateSize() throws MAException
	{
		// 4 operation + 4 + 4 name lengths + 8 timestamp; names "A" and "BB" add 3, giving super +
		// 23.
		return super.calculateSize() + 4 + 4 + 4 + 8 + srcSystem.length + destSystem.length;
	}
	
	
	public byte[] getOperation()
	{
		// Returns the internal array; changing it changes what writeBox writes.
		return operation;
	}


	public String getSrcSystem()
	{
		// Decodes with the platform default charset, so names round-trip only if both sides share
		// it.
		return new String(srcSystem);
	}


	public String getDestSystem()
	{
		return new String(destSystem);
	}


	public Date getTimestamp()
	{
		return new Date(timestamp);
	}

	/**
	 * 응답메세지 생성. header, source/destination system, status, error message 를 포함한다.
	 */
	public static byte[] genBasicResponseMessage(byte[] operation, String srcSystem, String destSystem, Date timestamp, int status, String errorMsg)
	{
		// Rejects anything but a 4-byte code; the message is built with new String(operation).
		if(operation == null || operation.length != 4)
			throw new NullPointerException("invalid operation [" + new String(operation) + "]");

		try
		{
			byte[] buf4 = new byte[4];
			byte[] buf8 = new byte[8];
			byte[] srcSys = (srcSystem == null) ? new byte[0] : srcSystem.getBytes();
			byte[] destSys = (destSystem == null) ? new byte[0] : destSystem.getBytes();
			byte[] errMsg = (errorMsg == null) ? new byte[0] : errorMsg.getBytes();
			long timestampMillis = (timestamp == null) ? System.currentTimeMillis() : timestamp.getTime();
			// 32 header bytes: 4 size + 4 type + 1 version + 3 flags + 4 operation + 4 + 4 lengths
			// + 8 timestamp; the extra 8 are error length and status. With names "ab", "c" and
			// message "fail": 32 + 2 + 1 + 8 + 4 = 47.
			int totalLength = (32) + srcSys.length + destSys.length + (8) + errMsg.length;

			ByteArrayOutputStream boas = new ByteArrayOutputStream(totalLength);

			FullBox.decimalToBigEndian(buf4, totalLength);
			boas.write(buf4); // int totalSize

			boas.write(FILE_TYPE); //byte[4] type
			// Writes one byte with value 1; with the three zero flag bytes this forms the FullBox
			// version-and-flags word.
			boas.write(1); // version
			boas.write(new byte[3]); //byte[] flags

			boas.write(operation); // byte[] operationCode

			decimalToBigEndian(buf4, srcSys.length);
			boas.write(buf4);   
			decimalToBigEndian(buf4, destSys.length);
			boas.write(buf4);   

			decimalToBigEndian(buf8, timestampMillis);
			boas.write(buf8);   

			boas.write(srcSys);
			boas.write(destSys);

			// The message length comes before the status, and the message bytes come last.
			decimalToBigEndian(buf4, errMsg.length);
			boas.write(buf4);    

			decimalToBigEndian(buf4, status);
			boas.write(buf4);

			boas.write(errMsg);

			return boas.toByteArray();
		}
		catch (IOException e) 
		{
			throw new IllegalArgumentException("genErrorMessage error :: " + e.getMessage(), e);
		}
	}
}
