/*
 * Encrypts text with AES in CBC mode without cipher padding and returns lowercase hex, and
 * reverses that. Encryption URL-encodes the text, zero-fills it to whole 16-byte blocks and
 * hex-encodes the ciphertext. Decryption parses the hex, decrypts, strips trailing control and
 * zero bytes, then URL-decodes as UTF-8. One key string supplies both the AES key and the IV, so
 * its bytes must number 16 or Cipher.init fails.
 */
package kr.calsania.and.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File Name  : AESUtil.java
 * Description: AES128 암호화/복호화 클래스
 *
 */
public class AESUtil {
	/**
	 * Lookup table indexed by a nibble value (0..15), used by getHexCode.
	 */
	private static final String[] chByte = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
	/**
	 * Default key for the one-argument encrypt and decrypt; it is also their IV.
	 */
	private static String key  = "CHANGE_ME_16BYTE"; // 16Byte

	public static String encrypt(String plainVal) throws Exception {
		return encrypt(plainVal, key);
	}

	public static String encrypt(String plainVal, String keyVal) throws Exception {
		// The key bytes double as the IV, so decrypt must rebuild the same IV from the same key
		// string.
		byte[] ivBytes = keyVal.getBytes();
		IvParameterSpec iv = new IvParameterSpec(ivBytes);

		String plain = null;
		SecretKeySpec keySpec = null;

		try {
			// The URL-encoded result is pure ASCII with no zero bytes, which lets deletePadding
			// find the end of the text at the first zero after decryption.
			plain = URLEncoder.encode(plainVal).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			keySpec = new SecretKeySpec(keyVal.getBytes(), "AES");
	   }catch(Exception e) {
	   	throw e;
	   }

	   byte[] encrypted = null;

	   try {
		   Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, keySpec, iv);
			// NoPadding needs input in whole blocks; getPlainBytes supplies that.
			encrypted = c.doFinal(getPlainBytes(plain));

		}catch(Exception e) {
	   	throw e;
	   }

	   return byteToHexString(encrypted);

	}

	public static String decrypt(String encVal)  throws Exception {
		return decrypt(encVal, key);
	}

	public static String decrypt(String encVal, String keyVal)  throws Exception {
		keyVal.getBytes();
		SecretKeySpec keySpec = null;
		IvParameterSpec iv = null;

		byte[] decodedBytes = null;

		try {
			keySpec = new SecretKeySpec(keyVal.getBytes(), "AES");
			iv = new IvParameterSpec(keyVal.getBytes());
		}catch(Exception e) {
			throw e;
		}

		// Parses the hex text back into cipher bytes.
		decodedBytes = stringToHex(encVal);

		byte[] outputBytes = null;
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, keySpec, iv);
			outputBytes = c.doFinal(decodedBytes);

		}catch(Exception e) {
			throw e;
		}

		// clear trailing control bytes (1..15) left by the padding
		if(outputBytes[outputBytes.length-1] > 0 && outputBytes[outputBytes.length-1] < 16) {
      	for (int i = outputBytes.length-1; i > 0; i--) {
      		if(outputBytes[i]> 0 && outputBytes[i]< 16)
      			outputBytes[i] = 0;
      		else
      			break;
      	}
		}

		// Cuts at the first zero byte, removing the zero fill added by getPlainBytes.
		byte[] result = deletePadding(outputBytes);
		String outputStr = new String(result, "UTF-8");
		Arrays.fill(outputBytes, (byte)0);

		return URLDecoder.decode(outputStr, "UTF-8");

	}

	/**
	 * Returns the bytes before the first zero, or the whole array if none is zero; e.g.
	 * [0x41,0x42,0,0] gives [0x41,0x42].
	 */
	private static byte[] deletePadding(byte[] output) {
		boolean loopFlag = true;
      int count = 0;

      while(loopFlag) {
      	if(count == output.length){
       		break;
       	}

      	if(output[count] == 0)
       		break;

       	count++;
      }

      byte[] result = new byte[count];
      System.arraycopy(output, 0, result, 0, count);
      return result;

	}

	public static byte[] getPlainBytes(String plain) {

		byte[] input = plain.getBytes();
		// Rounds up to the next multiple of 16 and always adds at least one zero byte: 5 bytes
		// give 16, 16 bytes give 32.
		int len = (input.length/16+1)<<4;
		byte[] plainbytes = new byte[len];
		System.arraycopy(plain.getBytes(), 0, plainbytes, 0, plain.getBytes().length);

		return plainbytes;

	}

	/**
	 * Each byte becomes two lowercase hex digits, so the output is twice the input length.
	 */
	public static String byteToHexString(byte[] buf) {
		if(buf==null || buf.length==0)
			return "";

		StringBuffer StrBuf = new StringBuffer();
		int i = 0;

		for (i = 0; i < buf.length; i++) {
			StrBuf.append(getHexCode(buf[i])).append("");
		}
		return StrBuf.toString().trim();

	}

	private static String getHexCode(byte ch) {
		String stmp = null;

		// Masking with 0x0f drops sign extension, so byte -1 gives "ff".
		stmp = chByte[(ch>>4)&0x0f] + chByte[ch&0x0f];

		return stmp;

	 }

   private static byte[] stringToHex(String strHex) {

   	int iIdx = 0;
	   // Spaces and %2B become '+' only to test whether the input is '+'-separated; the split
	   // itself uses the original upper-cased text.
	   String strChk = ReplaceAll(strHex.toUpperCase().replace(' ','+'),"%2B", "+");
	   int iChk = strChk.indexOf("+");
		byte btRet[] = null;
		int iLen = 0;

		// A '+' at index 0 does not count as a separator.
		if(iChk>0) {
			String strSplit[] = stringSplit(strHex.toUpperCase(), "+");
			btRet = new byte[strSplit.length];
			iLen = strSplit.length;
			for(iIdx = 0 ; iIdx < iLen ; iIdx++) {
		  		btRet[iIdx] = getByteFromHex(strSplit[iIdx]);
		  	}
		} else {
			btRet = new byte[strHex.length() / 2];
			iLen = btRet.length;
			for(iIdx = 0 ; iIdx < iLen ; iIdx++) {
		  		btRet[iIdx] = getByteFromHex(strHex.substring(iIdx * 2, (iIdx * 2) + 2));
			}
		}

	 return btRet;
	}

	/**
	 * The first character adds its value times 16 and the second adds its value, with byte
	 * wraparound: "FF" gives 240 (wraps to -16) plus 15, which is -1. Three or more characters
	 * reset the result to 0.
	 */
	private static byte getByteFromHex(String strHexData) {
		int iIdx ;
		byte btRet= 0x00;
		char[] chRet;

		chRet = strHexData.toUpperCase().toCharArray();

		for(iIdx = 0 ; iIdx < chRet.length ; iIdx++) {

	    	switch(iIdx) {

	       	case 0: if(chRet[iIdx] >= 'A') {
	       		 			btRet += ((chRet[iIdx] - 'A' + 10) * 16);
	       			} else {
	       				btRet += (chRet[iIdx] - '0') * 16;
	       			}
	       			break;
	       	case 1: if(chRet[iIdx] >= 'A') {
	       				btRet += (chRet[iIdx] - 'A' + 10);
	       			} else {
	       				btRet += (chRet[iIdx] - '0');
	       			}
	       			break;
	      	default: btRet = 0x00;
		    	 		break;
	   }
	}

	return btRet;

	}

	/**
	 * Replaces every match, resuming after the inserted text so replacements are never rescanned;
	 * any null argument gives null.
	 */
	private static String ReplaceAll(String sStringData, String sFindData, String sChangeData)
	{
		if(sStringData==null || sFindData==null || sChangeData==null)
			return null;

		int iPos = 0;

		while(iPos < sStringData.length() && (iPos = IndexOf(sStringData, sFindData, iPos)) !=-1)
		{
			sStringData = ReplaceData(sStringData, iPos, sFindData.length(), sChangeData);
			if(sStringData==null)
				return null;
			iPos += sChangeData.length();
		}

		return sStringData;
	}

	private static int IndexOf(String sStringData, String sFindData) { return IndexOf(sStringData, sFindData, 0); }

	private static int IndexOf(String sStringData, String sFindData, int iPosition)
	{
		if(sStringData==null)
			return -1;

		try {
			return sStringData.indexOf(sFindData, iPosition);
		}
		catch(NullPointerException e) { return -1; }
	}

	private static String ReplaceData(String sStringData, int iPosition, int iLength, String sChangeData)
	{
		if(sStringData==null)
			return null;

		return (Substring(sStringData, 0, iPosition)+sChangeData+Substring(sStringData, iPosition+iLength, sStringData.length()));
	}

	/**
	 * Returns null instead of throwing when the indexes are out of range.
	 */
	public static String Substring(String sStringData, int iStartIndex, int iEndIndex)
	{
		if(sStringData==null)
			return null;

		try {
			return sStringData.substring(iStartIndex, iEndIndex);
		}
		catch(StringIndexOutOfBoundsException e2) { return null; }
		catch(IndexOutOfBoundsException e3) { return null; }
	}

	/**
	 * Parses two hex digits per byte; an odd last character is ignored, and null or empty input
	 * gives null.
	 */
	public static byte[] hexToByteArray(String hexStr) {

		if(hexStr==null || hexStr.length()==0)
			return null;

		byte[] data = new byte[hexStr.length()/2];

		for(int i=0; i<data.length; i++) {
			data[i] = (byte)Integer.parseInt(hexStr.substring(2*i, 2*i+2), 16);
		}

		return data;

	}

	/**
	 * Grows the result by one slot per piece and keeps the text after the last separator, so "A+"
	 * gives ["A",""] and text without the separator gives a single element.
	 */
	public static String[] stringSplit(String value, String key) {

		if(value==null || key==null)
			return null;

		String[] strRet = new String[0];
		int iPos = 0;
		int iStart = 0;
		int iKeyLe = key.length();

		for(int i=0;;i++)
		{
			String[] strTmp = new String[strRet.length+1];
			for(int j=0; j<i; j++)
			strTmp[j] = new String(strRet[j]);
			iPos = value.indexOf(key, iStart);
			if (iPos==-1)
			{
				strTmp[i] = value.substring(iStart);
				strRet = strTmp;
				return strRet;
			}
			else
			{
				strTmp[i] = value.substring(iStart, iPos);
				iStart = iPos + iKeyLe;
			}
			strRet = strTmp;
		}

	}

}
