package com.talsara.acr.mediaplus;

/**
 * @ingroup MediaPlus
 * @class MAErrCode
 * @brief Complied error code for internal error
 * */
public class MAErrCode {
	/** Success */
	public static final int MA_SUCCESS = 0;
	/** Success (Result : FALSE) */
	public static final int MA_FALSE = 1;
	
	/** The passed pointer is NULL. */
	public static final int MA_ERR_NULL_POINTER = 0x80041001;
    /** Memory allocation failed. */
	public static final int MA_ERR_FAIL_TO_ALLOC_MEMORY = 0x80041002;
	/** It has failed to load a Library. */
	public static final int MA_ERR_FAIL_TO_LOAD_DLL = 0x80041010;
	/** It has failed to get procedure address. */
	public static final int MA_ERR_FAIL_TO_GET_FUNC_PTR = 0x80041011;
	/** The file path is too long. */
	public static final int MA_ERR_TOO_LONG_PATH = 0x80041004;
	/** The parameter is invalid. */
	public static final int MA_ERR_INVALID_PARAMETER = 0x80041003;
	/** It has failed to open a file. */
	public static final int MA_ERR_FAIL_TO_OPEN_FILE = 0x80041020;
	/** It has failed to read from a file. */
	public static final int MA_ERR_FAIL_TO_READ_FILE = 0x80041021;
	/** It has failed to write to a file. */
	public static final int MA_ERR_FAIL_TO_WRITE_FILE = 0x80041022;

	/** There is an attempt to debug. */
	public static final int MA_ERR_DEBUGGER_DETECTED = 0x80042010;
	/** Invalid company name and license. */
	public static final int MA_ERR_NOT_REGISTERED = 0x80042001;
	/** The license has expired. */
	public static final int MA_ERR_LICENSE_EXPIRED = 0x80042002;
	/** The license file is invalid. */
	public static final int MA_ERR_LICENSE_FILE_INVALID = 0x80042003;
	/** This API is not implemented. */
	public static final int MA_ERR_NO_IMPLEMENTED = 0x80042011;

	/** This error occurs when the client calls a method without calling the Init() method. */
	public static final int MA_ERR_NOT_INIT = 0x80044000;
	/** This error occurs when the client calls a method without setting the media property. */
	public static final int MA_ERR_NOT_SET_MEDIA_PROP = 0x80044001;
	/** This error occurs when the client calls a method without setting the callback function. */
	public static final int MA_ERR_NOT_SET_CALLBACK = 0x80044002;

	/** The source file path is invalid. */
	public static final int MA_ERR_INVALID_SRC_PATH = 0x80044003;
	/** The target file path is invalid. */
	public static final int MA_ERR_INVALID_TGT_PATH = 0x80044004;
	/** This media file is not supported format. */
	public static final int MA_ERR_NOT_SUPPORT_MEDIA = 0x80044005;
	/** The buffer size is insufficient. */
	public static final int MA_ERR_INSUFFICIENT_BUFFER_SIZE = 0x80044006;
	/** The source file and target file are in the same path. */
	public static final int MA_ERR_SAME_FILE_PATH = 0x80044008;

	/** This error occurs when the client does not set watermark information before calling embedding API. */
	public static final int MAWM_ERR_NOT_SET_WM_INFO = 0x80044200;
	/** Invalid watermark strength. */
	public static final int MAWM_ERR_INVALID_STRENGTH = 0x80044201;
	
	/** It has failed to create connection. */
	public static final int MA_ERR_FAIL_TO_CONNECT = 0x80044400;
	/** It has failed to open request. */
	public static final int MA_ERR_FAIL_TO_OPEN_REQUEST = 0x80044401;
	/** It has failed to request. */
	public static final int MA_ERR_FAIL_TO_SEND_REQUEST = 0x80044402;
	/** It has failed to response. */
	public static final int MA_ERR_FAIL_TO_RESPONSE = 0x80044403;

	/** It has failed to open a file using ffmpeg. */
	public static final int MAFF_ERR_OPEN_FILE = 0x80044501;
	/** It can't find the stream information. */
	public static final int MAFF_ERR_FIND_STREAM_INFO = 0x80044502;
	/** There are no audio streams. */
	public static final int MAFF_ERR_FIND_AUDIO_STREAM = 0x80044503;
	/** There are no video streams. */
	public static final int MAFF_ERR_FIND_VIDEO_STREAM = 0x80044504;
	/** There is no appropriate audio decoder. */
	public static final int MAFF_ERR_FIND_AUDIO_DECODER = 0x80044505;
	/** There is no appropriate video decoder. */
	public static final int MAFF_ERR_FIND_VIDEO_DECODER = 0x80044506;
	/** It has failed to open the audio codec. */
	public static final int MAFF_ERR_OPEN_AUDIO_CODEC = 0x80044507;
	/** It has failed to open the video codec. */
	public static final int MAFF_ERR_OPEN_VIDEO_CODEC = 0x80044508;
	/** It has failed to allocate frame memory using ffmpeg. */
	public static final int MAFF_ERR_ALLOC_FRAME = 0x80044509;
	/** It has failed to allocate memory using ffmpeg. */
	public static final int MAFF_ERR_ALLOC_MEMORY = 0x80044510;
	/** It has failed to get the size of picture. */
	public static final int MAFF_ERR_GET_PIC_SIZE = 0x80044511;
	/** It has failed to get the sampling rate. */
	public static final int MAFF_ERR_GET_SAMPLINGRATE = 0x80044512;
	/** It has failed to get the channel of contents. */
	public static final int MAFF_ERR_GET_CHANNEL = 0x80044513;
	/** It has failed to allocate memory for resampling. */
	public static final int MAFF_ERR_RESAMPLE_BUFFER_ALLOC = 0x80044514;
	/** It has failed to call Resample_Open(). */
	public static final int MAFF_ERR_RESAMPLE_OPEN = 0x80044515;
	/** It has failed to resampling. */
	public static final int MAFF_ERR_FAIL_TO_RESAMPLING = 0x80044516;
	/** This sample format is not supported. */
	public static final int MAFF_ERR_UNKNOWN_SAMPLE_FORMAT = 0x80044517;
	/** It has failed to decoding. */
	public static final int MAFF_ERR_FAIL_TO_DECODING = 0x80044518;
	/** The Decoding buffer has been exceeded. */
	public static final int MAFF_ERR_DECODING_BUFFER_EXCEEDED = 0x80044519;
	/** It has failed to get the duration of contents. */
	public static final int MAFF_ERR_FAIL_TO_GET_DURATION = 0x80044520;
	/** This sampling rate is not supported. */
	public static final int MAFF_ERR_UNSUPPORTED_SAMPLINGLATE = 0x80044521;
	
	/** At the begin, client does not set maximum input buffer size. */
	public static final int MAAWM_ERR_NOT_SET_MAX_BUF_SIZE = 0x80046001;
	/** This sampling rate is not supported. */
	public static final int MAAWM_ERR_INVALID_SAMPLERATE = 0x80046002;
	/** This channel number is not supported. */
	public static final int MAAWM_ERR_INVALID_CHANNEL_NUM = 0x80046003;
	/** It has failed to get an appropriate resolution. */
	public static final int MAAWM_ERR_INVALID_RESOLUTION = 0x80046004;
	/** Maximum buffer size should be less than or same to 10M bytes. */
	public static final int MAAWM_ERR_TOO_LARGE_BUF_SIZE = 0x80046005;
	/** It has failed to get an appropriate bit per sample. */
	public static final int MAAWM_ERR_INVALID_BIT_PER_SAMPLE = 0x80046006;
	
	/** This error occurs when the client calls a method without setting the Decoder callback. */
	public static final int MA_ANDROID_ERR_NATIVE_DECODER_NOT_SET_CALLBACK = 0x80061107;
	/** This API is not supported version. */
	public static final int MA_ANDROID_ERR_NATIVE_DECODER_NOT_SUPPORT_VERSION = 0x80061108;
	/** Invalid buffer size. */
	public static final int MAAVWM_ERR_INVALID_BUFFER_SIZE = 0x80061105;
	/** Not enough buffer size. */
	public static final int MAAVWM_ERR_NOT_ENOUGH_BUFFER = 0x80061106;
	/** Failed to decode stop. */
	public static final int MA_ANDROID_ERR_NATIVE_MEDIASOURCE_STOP = 0x80061104;
	/** Unknown audio format. */
	public static final int MA_ANDROID_ERR_NATIVE_UNKNOWN_AUDIO_FORMAT = 0x80061103;
	/** It has failed to create a MediaExtractor. */
	public static final int MA_ANDROID_ERR_NATIVE_MEDIAEXTRACTOR_CREATE = 0x80061102;
	/** It has failed to initialize a DataSource. */
	public static final int MA_ANDROID_ERR_NATIVE_DATASOURCE_INITIALIZE = 0x80061101;
	/** Fail to decoding. */
	public static final int MA_ANDROID_ERR_NATIVE_DECODER_NOT_ENOUGH_DECODED_SIZE = 0x80061109;
	/** OMXClient Connect Failed.	*/
	public static final int MA_ANDROID_ERR_NATIVE_OMX_CLIENT_CONNECT = 0x80061100;

	/** This error occurs when the client does not set video preset before calling embedding API. */
	public static final int MAVWM_ERR_NOT_SET_VIDEO_PRESET = 0x80047007;
	/** The video preset xml is invalid. */
	public static final int MAVWM_ERR_INVALID_PRESET = 0x80047008;
	/** The frame rate is invalid. */
	public static final int MAVWM_ERR_INVALID_FRAME_RATE = 0x80047004;
	/** The width of the video is invalid. */
	public static final int MAVWM_ERR_INVALID_WIDTH = 0x80047001;
	/** The height of the video is invalid. */
	public static final int MAVWM_ERR_INVALID_HEIGHT = 0x80047002;
	/** The line size of the video is invalid. */
	public static final int MAVWM_ERR_INVALID_LINE_SIZE = 0x80047003;
	/** Video header is damaged. */
	public static final int MAVWM_ERR_VIDEO_HEADER = 0x80047005;
	/** Video PixelFormat is not supported in this algorithm. */
	public static final int MAVWM_NOT_SUPPORT_PIXEL_FORMAT = 0x80047006;

	/** The width of the image is invalid. */
	public static final int MAIWM_ERR_INVALID_WIDTH = 0x80045001;
	/** The height of the image is invalid. */
	public static final int MAIWM_ERR_INVALID_HEIGHT = 0x80045002;
	/** The duration of the content is too short. */
	public static final int MAAWM_ERR_TOO_SHORT_DURATION = 0x80046010;
	/** The file format of the source and target file must be the same. */
	public static final int MAIWM_ERR_DIFF_FILE_FORMAT = 0x80045010;

	/** Audio duration is too short. */
	public static final int MAAFP_ERR_TOO_SHORT_DURATION = 0x80048500;
	/** Audio duration is too long. */
	public static final int MAAFP_ERR_TOO_LONG_DURATION = 0x80048501;
	/** Audio volume is small. */
	public static final int MAAFP_ERR_NO_SOUND = 0x80048502;
	/** It has fail to extract compressed file. */
	public static final int MAAFP_ERR_FAIL_TO_UNCOMPRESS_FILE = 0x80048503;
	/** It has failed to make a file header. */
	public static final int MAAFP_ERR_FAIL_TO_MAKE_HEADER = 0x80048504;
	/** It has not extracted audio dna. */
	public static final int MAAFP_ERR_NOT_EXTRACT = 0x80048505;
	/** Start offset exceed file duration. */
	public static final int MAAFP_ERR_EXCEED_FILE_DURATION = 0x80048506;
	/** There is no extracted dna. */
	public static final int MAAFP_ERR_NO_DNA = 0x80048507;
	/** The count of Audio DNA is not enough. */
	public static final int MAAFP_ERR_NOT_ENOUGH_DNA = 0x80048508;
	
	/**
	 * Maps a status code to a fixed English message. Only the low 32 bits of the code are
	 * compared, so the signed int form and the unsigned long form of a code give the same text. A
	 * code with no case below yields the empty string rather than null, so callers can concatenate
	 * the result without a null check.
	 */
	public static String getErrMsg(final long errCode) {
		
		// This initial value is what an unmatched code returns, since the switch has no default
		// branch.
		String errMsg = "";
		
		// Java cannot switch on a long, and the constants are int. The narrowing cast keeps only
		// the low 32 bits: 2147749889L (0x80041001 read as unsigned) becomes -2147217407, which
		// equals MA_ERR_NULL_POINTER. A long with upper bits set also collapses, e.g. 0x100000000L
		// becomes 0 and reads as "Success".
		int err = (int) errCode; 
		
		// Every case label must be a distinct compile-time constant, so giving two constants the
		// same value stops this switch from compiling. Case order has no effect on matching; cases
		// are grouped by code range, not sorted.
		switch(err) {
		// 0 and 1 are the only non-failure codes. Every other constant has the top bit set
		// (0x8xxxxxxx), so as an int it is negative.
		case MA_SUCCESS: 
			errMsg = "Success"; 
			break;			
		case MA_FALSE: 
			errMsg = "Success (Result : FALSE)"; 
			break;
			
		// 0x80041xxx: general runtime failures for pointers, memory, library loading and file I/O.
		case MA_ERR_NULL_POINTER: 
			errMsg = "The passed pointer is NULL."; 
			break;
		case MA_ERR_FAIL_TO_ALLOC_MEMORY:
			errMsg = "Memory allocation failed.";
			break;
		case MA_ERR_TOO_LONG_PATH:
			errMsg = "The file path is too long.";
			break;
		case MA_ERR_INVALID_PARAMETER:
			errMsg =  "The parameter is invalid.";
			break;
		case MA_ERR_FAIL_TO_LOAD_DLL:
			errMsg = "It has failed to load a Library.";
			break;
		case MA_ERR_FAIL_TO_GET_FUNC_PTR:
			errMsg = "It has failed to get procedure address.";
			break;
		case MA_ERR_FAIL_TO_OPEN_FILE:
			errMsg = "It has failed to open a file.";
			break;
		case MA_ERR_FAIL_TO_READ_FILE:
			errMsg = "It has failed to read from a file.";
			break;
		case MA_ERR_FAIL_TO_WRITE_FILE:
			errMsg = "It has failed to write to a file.";
			break;
			
		// 0x80042xxx: debugger detection and license checks.
		case MA_ERR_DEBUGGER_DETECTED:
			errMsg = "There is an attempt to debug.";
			break;
			
		case MA_ERR_NOT_REGISTERED:
			errMsg = "Invalid company name and license.";
			break;
		case MA_ERR_LICENSE_EXPIRED:
			errMsg = "The license has expired.";
			break;
		case MA_ERR_LICENSE_FILE_INVALID:
			errMsg = "The license file is invalid.";
			break;
			
		// 0x80044000 to 0x80044008: call-order and argument errors, raised when the client skips
		// Init(), the media property or the callback, or passes bad paths or buffers.
		case MA_ERR_NOT_INIT:
			errMsg = "This error occurs when the client calls a method without calling the Init() method.";
			break;
		case MA_ERR_NOT_SET_MEDIA_PROP:
			errMsg = "This error occurs when the client calls a method without setting the media property.";
			break;
		case MA_ERR_NOT_SET_CALLBACK:
			errMsg = "This error occurs when the client calls a method without setting the callback function.";
			break;	
		case MA_ERR_INVALID_SRC_PATH:
			errMsg = "The source file path is invalid.";
			break;
		case MA_ERR_INVALID_TGT_PATH:
			errMsg = "The target file path is invalid.";
			break;
		case MA_ERR_NOT_SUPPORT_MEDIA:
			errMsg = "This media file is not supported format.";
			break;
		case MA_ERR_INSUFFICIENT_BUFFER_SIZE:
			errMsg = "The buffer size is insufficient.";
			break;
		case MA_ERR_SAME_FILE_PATH:
			errMsg = "The source file and target file are on the same path.";
			break;
			
		// 0x800442xx: MAWM errors for watermark information and strength.
		case MAWM_ERR_NOT_SET_WM_INFO:
			errMsg = "This error occurs when the client does not set watermark information before calling embedding API.";
			break;
		case MAWM_ERR_INVALID_STRENGTH:
			errMsg = "Invalid watermark strength.";
			break;
			
		// 0x800445xx: MAFF errors for opening, stream and codec lookup, decoding and resampling.
		// The connection codes (0x800444xx) are listed inside this block, which has no effect on
		// matching.
		case MAFF_ERR_OPEN_FILE:
			errMsg = "It has failed to open a file using ffmpeg.";
			break;
		case MA_ERR_FAIL_TO_CONNECT:
			errMsg = "It has failed to create connection.";
			break;
		case MA_ERR_FAIL_TO_OPEN_REQUEST:
			errMsg = "It has failed to open request.";
			break;
		case MA_ERR_FAIL_TO_SEND_REQUEST:
			errMsg = "It has failed to request.";
			break;
		case MA_ERR_FAIL_TO_RESPONSE:
			errMsg = "It has failed to response.";
			break;
		case MAFF_ERR_FIND_STREAM_INFO:
			errMsg = "It can't find the stream information.";
			break;
		case MAFF_ERR_FIND_AUDIO_STREAM:
			errMsg = "There are no audio streams.";
			break;
		case MAFF_ERR_FIND_VIDEO_STREAM:
			errMsg = "There are no video streams.";
			break;
		case MAFF_ERR_FIND_AUDIO_DECODER:
			errMsg = "There is no appropriate audio decoder.";
			break;
		case MAFF_ERR_FIND_VIDEO_DECODER:
			errMsg = "There is no appropriate video decoder.";
			break;
		case MAFF_ERR_OPEN_AUDIO_CODEC:
			errMsg = "It has failed to open the audio codec.";
			break;
		case MAFF_ERR_OPEN_VIDEO_CODEC:
			errMsg = "It has failed to open the video codec.";
			break;
		case MAFF_ERR_ALLOC_FRAME:
			errMsg = "It has failed to allocate frame memory using ffmpeg.";
			break;
		case MAFF_ERR_ALLOC_MEMORY:
			errMsg = "It has failed to allocate memory using ffmpeg.";
			break;
		case MAFF_ERR_GET_PIC_SIZE:
			errMsg = "It has failed to get the size of picture.";
			break;
		case MAFF_ERR_GET_SAMPLINGRATE:
			errMsg = "It has failed to get the sampling rate.";
			break;
		case MAFF_ERR_GET_CHANNEL:
			errMsg = "It has failed to get the channel of contents.";
			break;
		case MAFF_ERR_RESAMPLE_BUFFER_ALLOC:
			errMsg = "It has failed to allocate memory for resampling.";
			break;
		case MAFF_ERR_RESAMPLE_OPEN:
			errMsg = "It has failed to call Resample_Open()";
			break;
		case MAFF_ERR_FAIL_TO_RESAMPLING:
			errMsg = "It has failed to resampling.";
			break;
		case MAFF_ERR_UNKNOWN_SAMPLE_FORMAT:
			errMsg = "This sample format is not supported.";
			break;
		case MAFF_ERR_FAIL_TO_DECODING:
			errMsg = "It has failed to decoding.";
			break;
		case MAFF_ERR_DECODING_BUFFER_EXCEEDED:
			errMsg = "The Decoding buffer has been exceeded.";
			break;
		case MAFF_ERR_FAIL_TO_GET_DURATION:
			errMsg = "It has failed to get the duration of contents.";
			break;
		case MAFF_ERR_UNSUPPORTED_SAMPLINGLATE:
			errMsg = "This sampling rate is not supported.";
			break;
			
		// 0x80046xxx: MAAWM errors for the maximum input buffer size, sample rate, channel count,
		// resolution and bits per sample.
		case MAAWM_ERR_NOT_SET_MAX_BUF_SIZE:
			errMsg = "This error occurs when the client does not set maximum input buffer size.";
			break;
		case MAAWM_ERR_INVALID_SAMPLERATE:
			errMsg = "The sampling rate is not supported.";
			break;
		case MAAWM_ERR_INVALID_CHANNEL_NUM:
			errMsg = "The channel number is not supported.";
			break;
		case MAAWM_ERR_INVALID_RESOLUTION:
			errMsg = "The resolution is not supported.";
			break;
		// The limit in the message is 10 × 1024 × 1024 = 10485760 bytes, not 10,000,000.
		case MAAWM_ERR_TOO_LARGE_BUF_SIZE:
			errMsg = "Maximum buffer size should be less than or same to 10 Mbytes(10485760).";
			break;
		case MAAWM_ERR_INVALID_BIT_PER_SAMPLE:
			errMsg = "The bit per sample is not supported.";
			break;
			
			
		// 0x80061xxx: MA_ANDROID and MAAVWM errors from the native decoding path (MediaExtractor,
		// DataSource, OMX client, decoder callback and buffers).
		case MA_ANDROID_ERR_NATIVE_DECODER_NOT_SET_CALLBACK:
			errMsg = "This error occurs when the client calls a method without setting the Decoder callback.";
			break;
		case MA_ANDROID_ERR_NATIVE_DECODER_NOT_SUPPORT_VERSION:
			errMsg = "This API is not supported version.";
			break;
		case MAAVWM_ERR_INVALID_BUFFER_SIZE:
			errMsg = "Invalid buffer size.";
			break;
		case MAAVWM_ERR_NOT_ENOUGH_BUFFER:
			errMsg = "Not enough buffer size.";
			break;
		case MA_ANDROID_ERR_NATIVE_MEDIASOURCE_STOP:
			errMsg = "Failed to decode stop.";
			break;
		case MA_ANDROID_ERR_NATIVE_UNKNOWN_AUDIO_FORMAT:
			errMsg = "Unknown audio format.";
			break;
		case MA_ANDROID_ERR_NATIVE_MEDIAEXTRACTOR_CREATE:
			errMsg = "It has failed to create a MediaExtractor.";
			break;
		case MA_ANDROID_ERR_NATIVE_DATASOURCE_INITIALIZE:
			errMsg = "It has failed to initialize a DataSource.";
			break;
		case MA_ANDROID_ERR_NATIVE_DECODER_NOT_ENOUGH_DECODED_SIZE:
			errMsg = "Fail to decoding.";
			break;
		case MA_ANDROID_ERR_NATIVE_OMX_CLIENT_CONNECT:
			errMsg = "OMXClient connect failed.";
			break;
			
		// 0x80047xxx: MAVWM errors for the preset, width, height, line size, frame rate, header
		// and pixel format.
		case MAVWM_ERR_NOT_SET_VIDEO_PRESET:
			errMsg = "This error occurs when the client does not set\tvideo preset before calling embedding API.";
			break;
		case MAVWM_ERR_INVALID_PRESET:
			errMsg = "The video preset xml is invalid.";
			break;
		case MAVWM_ERR_INVALID_FRAME_RATE:
			errMsg = "The frame rate is invalid.";
			break;
		case MAVWM_ERR_INVALID_WIDTH:
			errMsg = "The width of the video is invalid.";
			break;
		case MAVWM_ERR_INVALID_HEIGHT:
			errMsg = "The width of the video is invalid.";
			break;
		case MAVWM_ERR_INVALID_LINE_SIZE:
			errMsg = "The line size of the video is invalid.";
			break;
		case MAVWM_ERR_VIDEO_HEADER:
			errMsg = "Video header is damaged.";
			break;
		case MAVWM_NOT_SUPPORT_PIXEL_FORMAT:
			errMsg = "Video PixelFormat is not supported in this algorithm.";
			break;
			
		// 0x80045xxx: MAIWM errors for image size and file format. MAAWM_ERR_TOO_SHORT_DURATION
		// (0x80046010) is listed here but belongs to the 0x80046xxx range.
		case MAIWM_ERR_INVALID_WIDTH:
			errMsg = "The width of the image is invalid.";
			break;
		case MAIWM_ERR_INVALID_HEIGHT:
			errMsg = "The width of the image is invalid.";
			break;
		case MAAWM_ERR_TOO_SHORT_DURATION:
			errMsg = "The duration of the content is too short.";
			break;	
		case MAIWM_ERR_DIFF_FILE_FORMAT:
			errMsg = "The file format of the source and target file must be the same.";
			break;
			
		// 0x800485xx: MAAFP errors for duration bounds, silent input, file handling and the
		// extracted audio DNA.
		case MAAFP_ERR_TOO_SHORT_DURATION:
			errMsg = "Audio duration is too short.";
			break;
		case MAAFP_ERR_TOO_LONG_DURATION:
			errMsg = "Audio duration is too long.";
			break;
		case MAAFP_ERR_NO_SOUND:
			errMsg = "Audio volume is small.";
			break;
		case MAAFP_ERR_FAIL_TO_UNCOMPRESS_FILE:
			errMsg = "It has fail to extract compressed file.";
			break;
		case MAAFP_ERR_FAIL_TO_MAKE_HEADER:
			errMsg = "It has failed to make a file header.";
			break;	
		case MAAFP_ERR_NOT_EXTRACT:
			errMsg = "It has not extracted audio dna.";
			break;
		case MAAFP_ERR_EXCEED_FILE_DURATION:
			errMsg = "Start offset exceed file duration.";
			break;
		case MAAFP_ERR_NO_DNA:
			errMsg = "There is no extracted dna.";
			break;
		case MAAFP_ERR_NOT_ENOUGH_DNA:
			errMsg = "The count of Audio DNA is not enough.";
			break;
			
		}
		
		// Never null; an unlisted code returns "".
		return errMsg;
	}
}
