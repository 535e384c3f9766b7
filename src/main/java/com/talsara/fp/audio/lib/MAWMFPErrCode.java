package com.talsara.fp.audio.lib;

/**
 * 이 클래스는 오류 코드를 정의한 클래스입니다.
 *
 */

public class MAWMFPErrCode {
	/** off-line 오디오 FP 오류 발생 **/
	public static final int MAFF_ERR_OPEN_FILE = 0x80044501;			// 파일 열기 실패
	public static final int MAFF_ERR_FIND_STREAM_INFO = 0x80044502;	// 스트림 정보를 찾을 수 없음
	public static final int MAFF_ERR_FIND_AUDIO_STREAM = 0x80044503;	// 오디오 스트림 없음
	public static final int MAFF_ERR_FIND_VIDEO_STREAM = 0x80044504;	// 비디오 스트림 없음
	public static final int MAFF_ERR_FIND_AUDIO_DECODER = 0x80044505;	// 적절한 오디오 디코더가 없음
	public static final int MAFF_ERR_FIND_VIDEO_DECODER = 0x80044506;	// 적절한 비디오 디코더가 없음
	public static final int MAFF_ERR_OPEN_AUDIO_CODEC  = 0x80044507;	// 오디오 코덱 오픈 실패
	public static final int MAFF_ERR_OPEN_VIDEO_CODEC  = 0x80044508;	// 비디오 코덱 오픈 실패
	public static final int MAFF_ERR_ALLOC_FRAME       = 0x80044509;	// 프레임 메모리 할당 실패
  	public static final int MAFF_ERR_ALLOC_MEMORY	  = 0x80044510;	// 메모리 할당 실패
  	public static final int MAFF_ERR_GET_PIC_SIZE	  = 0x80044511;	// Picture size를 얻어오는데 실패
  	public static final int MAWM_ERR_INVALID_STRENGTH  = 0x80044201;	// Strength가 만족하지 않음

  	
  	/** no audio embedding/extraction module **/
	public static final int MA_ERR_FAIL_TO_OPEN_FILE	   = 0x80041020;	// 파일 열기 실패
	public static final int MA_ERR_FAIL_TO_READ_FILE	   = 0x80041021;	// 파일 읽어오기 실패
	public static final int MA_ERR_FAIL_TO_WRITE_FILE	   = 0x80041022; // 파일 쓰기 실패  

  	/** audio/video embedding/extraction module and multi-media **/
	public static final int MA_ERR_NOT_INIT				= 0x80044000;	// 초기화되지 않음
	public static final int MA_ERR_NOT_SET_MEDIA_PROP 		= 0x80044001;	// 미디어 속성이 설정되지 않음
	public static final int MA_ERR_NOT_SET_CALLBACK		= 0x80044002;	// 콜백 함수가 설정되지 않음
	public static final int MA_ERR_NOT_SET_SRC_PATH 		= 0x80044003;	// 입력 경로가 설정되지 않음
	public static final int MA_ERR_NOT_SET_TGT_PATH 		= 0x80044004;	// 출력 경로가 설정되지 않음
	public static final int MA_ERR_NOT_SUPPORT_MEDIA 		= 0x80044005;	// 지원하지 않는 미디어 포맷임
	public static final int MAWM_ERR_NOT_SET_WM_INFO 		= 0x80044200;	// 임베딩에 필요한 워터마크 설정이 되지 않음

	public static final int MA_ERR_FAIL_TO_LOAD_DLL	    = 0x80041010;	// common dll load 실패 (FP, Embedder, Extractor dll, library 등)
	public static final int MA_ERR_FAIL_TO_GET_FUNC_PTR	= 0x80041011; 	// common dll의 함수 주소를 얻어오지 못함 (FP, Embedder, Extractor dll, library 등)
	public static final int MA_ERR_INVALID_PARAMETER 		= 0x80041003; 	// invalid parameters
	public static final int MA_ERR_NULL_POINTER 			= 0x80041001; 	// invalid pointer
	public static final int MA_ERR_OUT_OF_MEMORY 			= 0x80041002; 	// 메모리가 할당 가능하지 않은 경우
	public static final int MA_ERR_TOO_LONG_PATH			= 0x80041004;	// 너무 긴 파일 경로명

	public static final int MA_ERR_NOT_REGISTERED			= 0x80042001; 	// 실행 라이센스 미등록 상태 -> 등록기 실행 필요 (회사명 불일치 포함)
	public static final int MA_ERR_LICENSE_EXPIRED			= 0x80042002;	// 실행 라이센스 파일 사용 기간 만료(expired license info)
	public static final int MA_ERR_LICENSE_FILE_INVALID		= 0x80042003;	// 라이센스 파일이 없거나 유효하지 않은 경우
	public static final int MA_ERR_DEBUGGER_DETECTED		= 0x80042010;	// 디버거 인식


  	/** off-line 미디어 FP 오류 발생 **/
	public static final int MAAWM_ERR_INVALID_SAMPLERATE	  = 0x80046002;	// 지원 불가 Sampling rate
	public static final int MAIWM_ERR_INVALID_WIDTH		  = 0x80045001; // 이미지의 너비가 적절하지 않습니다.
	public static final int MAIWM_ERR_INVALID_HEIGHT       = 0x80045002; // 이미지의 높이가 적절하지 않습니다.
	public static final int MAIWM_ERR_DIFF_FILE_FORMAT     = 0x80045010; // 소스와 타겟의 파일 포멧이 다를경우 에러

	/** off-line 비디오 FP 오류 발생 **/
	public static final int MAVWM_ERR_VIDEO_HEADER	     = 0x80047005;	// Video header is damaged
	public static final int MAAWM_ERR_TOO_SHORT_DURATION  = 0x80046010;	// 컨텐츠의 길이가 너무 짧습니다.(횟수 설정으로 인한 FP감지 횟수보다 미디어 컨텐츠의 총 사운드 길이가 더 짧습니다.)
  
  	
  //////////////////////////////////////////////////////////////////////////////////

  	/** Embedder 오류 **/
	public static final int MAAWM_ERR_NOT_SET_MAX_BUF_SIZE	= 0x80046001;	// 이 오류는 클라이언트가 입력버퍼 최대 길이를 설정하지 않고 Init을 수행하였을 경우 발생합니다.
	public static final int MAAWM_ERR_INVALID_CHANNEL_NUM 	= 0x80046003;	// 지원 불가 Channel number

	public static final int MAVWM_ERR_INVALID_WIDTH	   	= 0x80047001;	// video의 너비가 적절하지 않습니다.
	public static final int MAVWM_ERR_INVALID_HEIGHT      	= 0x80047002;	// video의 높이가 적절하지 않습니다.
	public static final int MAVWM_ERR_INVALID_LINE_SIZE	= 0x80047003;	// video의 line size가 적절하지 않습니다.

	public static final int MAVWM_ERR_NOT_SET_VIDEO_PRESET	= 0x80047007;	// 이 오류는 클라이언트가 Video Preset을 설정하지 않고, Embedding을 수행하였을 경우 발생합니다.
	public static final int MAVWM_ERR_INVALID_PRESET		= 0x80047008;	// 지원 불가INVALID VIDEO PRESET

	
  	//////////////////////////////////////////////////////////////////////////////////

	/** 공통 오류 **/
	public static final int MA_FALSE	= 1;	// 성공 (결과 FALSE)
	public static final int MA_SUCCESS	= 0;	// 성공

	
	public static final int MAAWM_ERR_INVALID_RESOLUTION	  = 0x80046004;	// Resolution이 만족하지 않음

	public static final int MAAWM_ERR_TOO_LARGE_BUF_SIZE	  = 0x80046005;	// 최대 버퍼 길이가 10Mbytes를 초과할 수 없습니다.

	public static final int MAVWM_ERR_INVALID_FRAME_RATE   = 0x80047004;	// Frame rate가 적절하지 않습니다.
	
	public static final int MAVWM_NOT_SUPPORT_PIXEL_FORMAT	= 0x80047006;	// 사용할수 없는 픽셀형식


	public static String getErrMsg(long error) {
		String str_msg = "";
		
		switch((int)error)
        {
			/** no audio embedding/extraction module **/
			case MA_ERR_FAIL_TO_OPEN_FILE  : str_msg = "It has failed to open a file."; break;
			case MA_ERR_FAIL_TO_READ_FILE  : str_msg = "It has failed to read from a file."; break;
			case MA_ERR_FAIL_TO_WRITE_FILE : str_msg = "It has failed to write to a file."; break;
						
			/** audio/video embedding/extraction module and multi-media  **/
			// initialize related (Main module)
			case MA_ERR_NOT_INIT	   : str_msg = "This error occurs when the client calls a method without calling the Init() method."; break;
			case MA_ERR_NOT_SET_MEDIA_PROP	   : str_msg= "This error occurs when the client calls a method without setting the media property."; break;
			case MA_ERR_NOT_SET_CALLBACK	   : str_msg= "This error occurs when the client calls a method without setting the callback function."; break;
			case MA_ERR_NOT_SET_SRC_PATH	   : str_msg= "This error occurs when the client calls a method without setting the source file path."; break;
			case MA_ERR_NOT_SET_TGT_PATH	   : str_msg= "This error occurs when the client calls a method without setting the target file path."; break;
			case MA_ERR_NOT_SUPPORT_MEDIA:str_msg="This media file is not supported format.";break;
			case MAWM_ERR_NOT_SET_WM_INFO : str_msg= "This error occurs when the client does not set watermark information before calling embedding API."; break;
			
			case MA_ERR_FAIL_TO_LOAD_DLL   : str_msg = "It has failed to load a dll."; break;
			case MA_ERR_FAIL_TO_GET_FUNC_PTR: str_msg = "It has failed to get procedure address."; break;

			case MAFF_ERR_OPEN_FILE  : str_msg = "It has failed to open a file using ffmpeg."; break;
			case MAFF_ERR_FIND_STREAM_INFO : str_msg = "It can't find the stream information."; break;
			case MAFF_ERR_FIND_AUDIO_STREAM : str_msg = "There are no audio streams."; break;
			case MAFF_ERR_FIND_VIDEO_STREAM : str_msg = "There are no video streams."; break;
			case MAFF_ERR_FIND_AUDIO_DECODER : str_msg = "There is no appropriate audio decoder."; break;
			case MAFF_ERR_FIND_VIDEO_DECODER : str_msg = "There is no appropriate video decoder."; break;
			case MAFF_ERR_OPEN_AUDIO_CODEC  : str_msg = "It has failed to open the audio codec."; break;
			case MAFF_ERR_OPEN_VIDEO_CODEC  : str_msg = "It has failed to open the video codec."; break;
			case MAFF_ERR_ALLOC_FRAME       : str_msg = "It has failed to allocate frame memory using ffmpeg."; break;
		  	case MAFF_ERR_ALLOC_MEMORY	  : str_msg = "It has failed to allocate memory using ffmpeg."; break;
		  	case MAFF_ERR_GET_PIC_SIZE	  : str_msg = "It has failed to get the size of picture."; break;
		  	case MAWM_ERR_INVALID_STRENGTH  : str_msg = "Invalid watermark strength."; break;

			case MA_ERR_INVALID_PARAMETER	   : str_msg = "The parameter is invalid."; break;
			case MA_ERR_NULL_POINTER	   : str_msg= "The passed pointer is NULL."; break;
			case MA_ERR_OUT_OF_MEMORY	   : str_msg= "Memory allocation failed."; break;
			case MA_ERR_TOO_LONG_PATH	   : str_msg= "The file path is too long."; break;

			case MA_ERR_NOT_REGISTERED : str_msg= "Invalid company name and license."; break;
			case MA_ERR_LICENSE_EXPIRED : str_msg= "The license has expired."; break;
			case MA_ERR_LICENSE_FILE_INVALID: str_msg= "The license file is invalid."; break;
			case MA_ERR_DEBUGGER_DETECTED: str_msg= "There is an attempt to debug."; break;

						
			/** Embedder 오류 **/
			case MAAWM_ERR_NOT_SET_MAX_BUF_SIZE	   : str_msg= "This error occurs when the client does not set maximum input buffer size."; break;
			case MAAWM_ERR_INVALID_CHANNEL_NUM	: str_msg= "The channel number is not supported."; break;
			case MAAWM_ERR_INVALID_SAMPLERATE		: str_msg = "The sampling rate is not supported."; break;				

			case MAVWM_ERR_INVALID_WIDTH	   : str_msg= "The width of the video is invalid."; break;
			case MAVWM_ERR_INVALID_HEIGHT	   : str_msg= "The width of the video is invalid."; break;				
			case MAVWM_ERR_NOT_SET_VIDEO_PRESET	   : str_msg= "This error occurs when the client does not set\tvideo preset before calling embedding API."; break;

			case MAVWM_ERR_INVALID_PRESET    : str_msg= "The video preset xml is invalid."; break;
			case MAAWM_ERR_INVALID_RESOLUTION:str_msg = "The resolution is not supported."; break;
			case MAIWM_ERR_INVALID_WIDTH : str_msg = "The width of the image is invalid.";break; 
			case MAIWM_ERR_INVALID_HEIGHT: str_msg = "The width of the image is invalid."; break;

			case MAAWM_ERR_TOO_SHORT_DURATION: str_msg = "The duration of the content is too short.";break;
					
			case MAVWM_ERR_INVALID_FRAME_RATE :str_msg= "The frame rate is invalid."; break;
			case MA_FALSE:	str_msg = "Success (Result : FALSE)"; break;
			case MA_SUCCESS: str_msg = "Success"; break;

			case MAAWM_ERR_TOO_LARGE_BUF_SIZE : str_msg= "Maximum buffer size should be less than or same to 10 Mbytes(10485760)."; break;						
			case MAIWM_ERR_DIFF_FILE_FORMAT: str_msg= "The file format of the source and target file must be the same."; break;						

			case MAVWM_NOT_SUPPORT_PIXEL_FORMAT : str_msg = "Video PixelFormat is not supported in this algorithm.";break;
			case MAVWM_ERR_INVALID_LINE_SIZE : str_msg = "The line size of the video is invalid."; break;
			case MAVWM_ERR_VIDEO_HEADER : str_msg = "Video header is damaged."; break;
		}
		
		return str_msg;
	}
}
