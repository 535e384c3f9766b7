/*
 * Carries a DNA matching request. It is a BasicInterface header with the matching operation code,
 * followed by a 2-byte entry count from 1 to 10. Each entry has a 2-byte type, a 2-byte version, a
 * 4-byte duration, a 4-byte quantity and then the DNA ints. The stream constructor parses every
 * entry into QueryDnaData objects. The build constructor allocates empty slots that
 * addQueryDnaData fills in order. writeBox and calculateSize walk every slot, so all of them must
 * be filled before either is called. Entries can be looked up by position or by DNA type.
 */
package com.talsara.fp.dmdb.binif;

import android.util.Log;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * MatchingRequest : Data DB 에 추출한 DNA 를 이용하여 Matching 요청
 */
public class MatchingRequest extends BasicInterface 
{
	/**
	 * -1 marks "not set"; both constructors replace it with a value from 1 to 10.
	 */
	private int dnaTypeQty = -1;
	private QueryDnaData[] queryDnaDataList = null;
	/** 다음에 추가할 queryDnaDataList 위치, addQueryDnaData() 호출 마다 +1 증가 */
	private int dnaTypeQtyPos = 0;

	/**
	 * InputStream 으로부터 matching 요청 정보를 읽어 생성한다.
	 */
	public MatchingRequest(InputStream is) throws MAException 
	{
		super(is);
	
		try
		{
			// Inside the try, so a wrong operation code reaches callers wrapped as
			// BOX_PARSING_ERROR, not NOT_SUPPORTED_OPERATION.
			checkOperationCode(operation);
			
			readFully(is, buf2);
			dnaTypeQty = (int)bigEndianToDecimal(buf2);
			
			// Limits the entry array to 10 slots no matter what the stream claims.
			if(dnaTypeQty <= 0 || dnaTypeQty > 10)
				throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "invalid dnaTypeQty(" + dnaTypeQty + ").  1~10");
			
			queryDnaDataList = new QueryDnaData[dnaTypeQty];
			
			for(int i = 0; i < dnaTypeQty; i++)
			{
				int dnaType;
				int dnaVersion;
				int queryDuration;
				int dnaQuantity;
				
				readFully(is, buf2);
				dnaType = (int)bigEndianToDecimal(buf2);
				
				readFully(is, buf2);
				dnaVersion = (int)bigEndianToDecimal(buf2);
				
				readFully(is, buf4);
				queryDuration = (int)bigEndianToDecimal(buf4);
				
				readFully(is, buf4);
				dnaQuantity = (int)bigEndianToDecimal(buf4);
				// Multiplied as long to avoid int overflow, and rejects a quantity whose data
				// could not fit the box: with size 100, quantity 30 needs 120 bytes and is
				// refused.
				if(dnaQuantity < 0 || dnaQuantity * 4L > size)
					throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "invalid dnaQuantity(" + dnaQuantity + ")");
		
				int[] dnaData;
				if(dnaType == MADnaFileFormat.TYPE_SDNA || dnaType == MADnaFileFormat.TYPE_MDNA)
				{
					// Same layout as MADnaFileFormat, two ints per unit of quantity for SDNA and
					// MDNA.
					dnaData = new int[2 * dnaQuantity];
					for(int j = 0; j < dnaData.length; j++)
					{
						readFully(is, buf4);
						dnaData[j] = (int)bigEndianToDecimal(buf4);
					}
				}
				else if(dnaType == MADnaFileFormat.TYPE_PDNA)
				{
					dnaData = new int[dnaQuantity];
					for(int j = 0; j < dnaData.length; j++)
					{
						readFully(is, buf4);
						// Unlike MADnaFileFormat, PDNA values keep their top bit here; the cast
						// keeps the low 32 bits.
						dnaData[j] = (int)bigEndianToDecimal(buf4);
					}
				}
				else
				{
					throw new MAException(GeneralErrorCode.NOT_SUPPORTED_OPERATION, "not Supported Dna type [" + dnaType + "]");
				}
				
				queryDnaDataList[i] = new QueryDnaData(dnaType, dnaVersion, queryDuration, dnaQuantity, dnaData);
			}
		}
		catch(Exception e) 
		{
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "matching interface parsing error :: [" + e.getMessage() + "]", e);
		}
	}
	

	/**
	 * Matching request 생성
	 */
	public MatchingRequest(String srcSystem, String destSystem, Date timestamp, int dnaTypeQty) throws MAException
	{
		// Always uses the matching operation code, so writeBox emits the code that
		// checkOperationCode accepts on reading.
		super(OP_DNA_MATCHING, srcSystem, destSystem, timestamp);
		if(dnaTypeQty <= 0 || dnaTypeQty > 10)
		{
			Log.e("TEST", "MatchingRequest ERROR");
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "invalid dnaTypeQty(" + dnaTypeQty + ").  1~10");
		}
		
		this.dnaTypeQty = dnaTypeQty;
		// Both branches allocate dnaTypeQty empty slots, filled later through addQueryDnaData.
		if(dnaTypeQty == 2)
		{
			queryDnaDataList = new QueryDnaData[dnaTypeQty];
		}
		
		else
		{
			queryDnaDataList = new QueryDnaData[dnaTypeQty];
		}
	}
	
	@Override
	public void writeBox(OutputStream os) throws MAException
	{
		super.writeBox(os);

		try
		{
			// The count written is dnaTypeQty, and the loop writes every slot, so a slot left null
			// fails here and is reported as BOX_BUILDING_ERROR.
			decimalToBigEndian(buf2, dnaTypeQty);
			os.write(buf2);
			
			for(int i = 0; i < queryDnaDataList.length; i++)
			{
				int type = queryDnaDataList[i].getDnaType();
				decimalToBigEndian(buf2, type);
				os.write(buf2);
				
				int version = queryDnaDataList[i].getDnaVersion();
				decimalToBigEndian(buf2, version);
				os.write(buf2);
				
				int duration = queryDnaDataList[i].getQueryDuration();
				decimalToBigEndian(buf4, duration);
				os.write(buf4);
				
				int quantity = queryDnaDataList[i].getDnaQuantity();
				decimalToBigEndian(buf4, quantity);
				os.write(buf4);
				
				int[] data = queryDnaDataList[i].getDnaData();
				for(int j = 0; j < data.length; j++)
				{
					decimalToBigEndian(buf4, data[j]);
					os.write(buf4);
				}
			}	
		}
		catch (Exception e) 
		{
			Log.e("TEST", "writeBox ERROR");
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "matching interface building error " + e.getMessage(), e);
		}
	}
	
	private void checkOperationCode(byte[] operation) throws MAException 
	{
		if(OP_DNA_MATCHING[0] != operation[0] || OP_DNA_MATCHING[1] != operation[1] || OP_DNA_MATCHING[2] != operation[2] || OP_DNA_MATCHING[3] != operation[3])
		{
			throw new MAException(GeneralErrorCode.NOT_SUPPORTED_OPERATION, "not supported operation code. [" + new String(operation) + "]");
		}
	}
	
	/**
	 * 전체 box size 계산
	 * @throws MAException
	 */
	@Override
	public long calculateSize() throws MAException
	{		
		long eachData = 0;
		
		for(int i = 0; i < queryDnaDataList.length; i++)
		{
			eachData += queryDnaDataList[i].calculateSize();
		}
		
		// The 2 bytes are the entry count; each entry's size comes from
		// QueryDnaData.calculateSize.
		return super.calculateSize() + 2 + eachData;
	}
	
	/**
	 * queryDnaDataList 에 QueryDnaData 추가
	 * @param dnaData
	 */
	public void addQueryDnaData(QueryDnaData dnaData)
	{
		// Fills slots in call order; more calls than dnaTypeQty throw
		// ArrayIndexOutOfBoundsException. On a parsed request the position starts at 0, so a call
		// overwrites the first entry.
		this.queryDnaDataList[dnaTypeQtyPos++] = dnaData;
	}

	/**
	 * dnaTypeQty 반환 ex) 1, 2
	 */
	public int getDnaTypeQty() 
	{
		return dnaTypeQty;	
	}
	
	
	/**
	 * queryDnaDataList 배열에 저장된 QueryDnaData 를 index 로 검색
	 * @param index
	 * 
	 */
	public QueryDnaData getQueryDnaByIndex(int index) 
	{
		return queryDnaDataList[index];
	}

	
	/**
	 * queryDnaDataList 배열에 각각 저장된 QueryDnaData 값의 dnaType값을 기준으로 검색
	 * @param dnaType
	 * 
	 */
	public QueryDnaData getQueryDnaByType(int dnaType) 
	{
		// Linear scan that returns the first entry of that type or null; it needs every slot
		// filled, as a null slot throws before later entries are checked.
		for(int i = 0; i < queryDnaDataList.length; i++)
		{
			if(queryDnaDataList[i].getDnaType() == dnaType)
			{
				return queryDnaDataList[i];
			}
		}
		return null;
	}

}
