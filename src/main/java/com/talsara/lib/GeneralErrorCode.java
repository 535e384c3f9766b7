/*
 * Integer error codes carried by MAException, grouped by range: 1001xx for request method, 1002xx
 * for XML and box parsing and building, 1003xx for stream and file access, 1004xx for the database
 * and 1005xx for internal errors. Every value is distinct.
 */
package com.talsara.lib;

public class GeneralErrorCode {
	/**
	 * Zero lies outside every 100xxx range, so it cannot collide with an error.
	 */
	public static final int SUCCESS = 0;
	
	public static final int NOT_SUPPORT_GET_METHOD = 100100;
	public static final int NOT_SUPPORT_POST_METHOD = 100101;
	
	public static final int XML_PARSING_ERROR = 100201;
	public static final int XML_BUILDING_ERROR = 100202;
	public static final int XML_SERIALIZE_ERROR = 100203;
	public static final int NOT_FOUND_ELEMENT = 100204;
	public static final int NOT_FOUND_ATTRIBUTE = 100205;
	public static final int VALUE_IS_NULL = 100206;
	public static final int INVALID_VALUE = 100207;
	public static final int INVALID_DATE_FORMAT = 100208;
	public static final int MUST_BE_DIGIT = 100209;
	public static final int NOT_SUPPORTED_OPERATION = 100210;
	public static final int INVALID_SOURCE_SYSTEM = 100211;
	public static final int INVALID_DEST_SYSTEM = 100212;
	public static final int TIMESTAMP_IS_NULL = 100257;
	
	/**
	 * The 10025x codes belong to the binary box classes, which wrap caught exceptions in
	 * BOX_PARSING_ERROR or BOX_BUILDING_ERROR.
	 */
	public static final int INPUT_XML_IS_NULL = 100200;
	public static final int INVALID_BOX_TYPE = 100253;
	public static final int BOX_PARSING_ERROR = 100250;
	public static final int BOX_BUILDING_ERROR = 100251;
	public static final int BOXTYPE_IS_NULL = 100252;
	public static final int NOT_SUPPORTED_BOXTYPE = 100254;
	public static final int INVALID_FLAG_SIZE = 100255;
	public static final int INVALID_OPERATION_CODE = 100256;
	
	public static final int STREAM_READ_ERROR = 100300;
	public static final int NOT_FOUND_DIRECTORY = 100301;
	public static final int NOT_FOUND_FILE = 100302;
	
	public static final int INTERNAL_ERROR = 100500;
	public static final int DB_ERROR = 100400;
}
