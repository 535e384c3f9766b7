/*
 * Holds the app's shared settings as public static final fields, with no methods and no state that
 * changes. It covers server addresses, the audio and video time windows in seconds stored as
 * decimal strings (audio 10 to 80 gives a 70 second span, video 300 to 420 gives 120),
 * SharedPreferences names, folder paths on the device, intent extra and metadata keys, handler and
 * dialog action codes, broadcast action names, Korean UI messages, and pairs of native error codes
 * with their Korean messages. Every field is a compile-time constant, so Java copies its value
 * into each class that uses it. After changing a value, rebuild every class that uses it.
 */
package com.talsara.dna;

/**
 * Holds only static fields, so callers read the values through the class name and never need an
 * instance.
 */
public class Constant {
	// DNA 서버 주소 
	public static final String TALSARA_DNA_SERVER_URL = "http://192.168.1.18:8080/dmdb/interface/matchDna.jsp";
	
	// 오디오 비디오 분리 시작 시간
	public static final String VIDEO_START_POS = "300"; 			// 5 * 60 --> 5분 00초
	
	// 오디오 비디오 분리 종료 시간
	public static final String VIDEO_END_POS = "420";				// 7 * 60 --> 7분 00초
	
	// 오디오 DNA 추출 시작 시간
	public static final String AUDIO_START_POS = "10";				// 10 sec.
	
	// 오디오 DNA 추출 종료 시간 유효한 값 (오디오 추출 시작 시간 : 10, 오디오 추출 최대 종료 시간 : 80, 비디오 추출 시작 시간 : 300, 비디오 추출 최대 종료 시간 : 420)
	public static final String AUDIO_END_POS = "80";				// 80 sec.
	
	// 비디오 추출 타입 기본 값
	public static final boolean DEFAULT_VIDEO_EXTRACT_TYPE = false;		// false : 1계열, true : 2계열
	
	// SharedPreference에 접근 하기 위한 SP_SETTING 이름.
	public static final String SHRAED_PREFERENCE_SETTING = "StoredSetting";
	
	// SharedPreference에 Settting에 저장된 ServerIp 이름.
	public static final String SERVER_IP = "ServerIp";
	
	// Key - SEED
	public static final String KEY = "B64-KEY-SEED-INFO";
	
	// Zavaware Server Default URL
	public static final String ZAVAWARE_DEFAULT_SERVER_URL = "http://203.0.113.27:8080/interfaceMgr/";
	
	// Zavaware 응답코드
	public static final String SEARCH_FAIL = 		"210";
	/**
	 * This second failure code sits beside SEARCH_FAIL, so there are two failure values and one
	 * success value. A response that matches none of the three is neither a success nor a known
	 * failure.
	 */
	public static final String SEARCH_FAIL2 = 		"500";
	/**
	 * The response codes are strings, not numbers, so compare them with equals. Using == on a
	 * string parsed from a response compares object identity and would fail even when the text is
	 * "100".
	 */
	public static final String SEARCH_SUCCESS = 	"100";
	
	// URL 다운로드 스레드 시작
	public static final int START_URL_DOWNLOAD_THREAD = 1;
	
	// 	파일 종류 별 Type 명시
	public static final int AUDIO_TYPE = 1;
	/**
	 * The file-type codes run from 1 to 5 with no repeats, so each code stands for exactly one
	 * kind of file. Video has two codes, 2 and 3.
	 */
	public static final int VIDEO_VIDEO_TYPE = 2;
	public static final int VIDEO_AUDIO_TYPE = 3;
	public static final int TEXT_TYPE  = 4;
	/**
	 * GAME_TYPE is the highest code. Any range check on file types must stop at 5, not 4.
	 */
	public static final int GAME_TYPE  = 5;
		
	//	로컬의 Root 디렉토리
	public static final String START_PATH_SDCARD = "/sdcard/LoenBmt";
	// Root 디렉토리의 Log 폴더
	public static final String LOG_PATH_SDCARD = START_PATH_SDCARD + "/Log";
	// 테스트 컨텐츠 디렉토리
	public static final String TEST_PATH_SDCARD = "/sdcard/AudioDnaTestContents";
	
	//	DNA 빙산아이콘 설정을 위한 설정 값 (String)
	public static final String CCL_ICON = "fileIcon";
	
	//	Setting에서 Broker, Formatter 모듈에 전달할 EXTRA 설정
	public static final String EXTRA_ALBUM							= "album";
	/**
	 * A sender and its receiver must use the same constant for each extra key. With Android
	 * intents, a misspelled key does not fail: the lookup just returns null or the default value.
	 */
	public static final String EXTRA_ARRANGER						= "arranger";
	public static final String EXTRA_ACTOR							= "actor";
	public static final String EXTRA_ADD_COMMENT					= "addcomment";
	public static final String EXTRA_AUTHOR							= "author";
	public static final String EXTRA_BARCODE						= "barcode";			// 바코드 번호
	/**
	 * This key is "ccl", while the icon setting CCL_ICON above is "fileIcon". They are different
	 * keys and are not interchangeable.
	 */
	public static final String EXTRA_CCL							= "ccl";				// 빙산아이콘 관련 값 (CCLInfo)
	public static final String EXTRA_COMMENTARY						= "commentary";
	public static final String EXTRA_COMPOSER						= "composer";
	public static final String EXTRA_COPYRIGHT						= "copyright";			// 배급사/제작사 (정보)
	public static final String EXTRA_COPY_COMPANY					= "copycompany";		// 배급사/제작사 (기업)
	public static final String EXTRA_COUNTRY_FLAG					= "countryflag";
	public static final String EXTRA_DELI_NO						= "delino";				// 배급번호 (DeliNo)
	public static final String EXTRA_DIRECTOR						= "director";			// 감독 (저작권자)
	public static final String EXTRA_DELEGATE						= "delegate";			// 권리자 (HC-제작업체)
	public static final String EXTRA_FRAME_NO						= "frameno";
	public static final String EXTRA_FILE_TYPE						= "filetype";			// 오디오, 비디오, 화상, 텍스트, 게임
	public static final String EXTRA_FILE_SIZE						= "filesize";
	public static final String EXTRA_FULLPATH_FILE_NAME				= "fullpathfilename";	// 파일PathName
	public static final String EXTRA_GENRE							= "genre";
	public static final String EXTRA_GRADE							= "grade";				// 관람등급
	public static final String EXTRA_ISFEATURE						= "isfeature";	// 자작 / 타작 체크
	public static final String EXTRA_OFFER							= "offer";
	public static final String EXTRA_PLAY_TIME						= "playtime";			// 재생시간
	public static final String EXTRA_RCID							= "rcid";
	public static final String EXTRA_REG_ID							= "regid";
	/**
	 * This holds how many files were selected, while EXTRA_TOTAL_FILE_NUMBER holds how many files
	 * the adapter has. With 3 of 20 files picked, the first is 3 and the second is 20.
	 */
	public static final String EXTRA_SELECTED_FILE_NUMBER			= "selectedfilenumber";	//	Setting에서 다중 선택된 파일의 총 갯수
	public static final String EXTRA_SINGER							= "singer";
	public static final String EXTRA_SONGWRITER						= "songwriter";	//	작사 (저작권자)
	public static final String EXTRA_TITLE							= "title";				// 타이틀
	public static final String EXTRA_TITLE_ENG						= "titleeng";
	public static final String EXTRA_TOTAL_FILE_NUMBER				= "totalfilenumber";	// Setting에서 어댑터의 Size 정보 (파일 전체 갯수)
	/**
	 * The field name says TOTAL, but the key string is just "whatfunction". Use the constant, not
	 * a string typed by hand, so the two cannot drift apart.
	 */
	public static final String EXTRA_TOTAL_WHAT_FUNCTION			= "whatfunction";		// Setting에서 어떤 기능을 수행할 지를 EXTRA로 표시
	/**
	 * This key carries the whole list of paths, while EXTRA_FULLPATH_FILE_NAME carries a single
	 * path.
	 */
	public static final String EXTRA_TOTAL_PATHNAME_LIST			= "totalpatharray";		// Setting에서 전체 파일 경로 목록
	public static final String EXTRA_TRACK_NO						= "trackno";
	public static final String EXTRA_TRANSLATOR						= "translator";
	public static final String EXTRA_URL							= "url";
	
	//	EXTRA 통신을 위한 META Tag
	public static final String META_TEXT1							= "DetailDisplayText1";
	/**
	 * The five META_TEXT keys are numbered 1 to 5, so a loop that builds the keys must cover 1 to
	 * 5 inclusive.
	 */
	public static final String META_TEXT2							= "DetailDisplayText2";
	public static final String META_TEXT3							= "DetailDisplayText3";
	public static final String META_TEXT4							= "DetailDisplayText4";
	public static final String META_TEXT5							= "DetailDisplayText5";

	//	 ##### DNA 아이콘 #####
		public static final String FILE_ICON							= "fileIcon";			// DNA 파일 아이콘 생성을 위함
		/**
		 * FILE_ICON above has the same "fileIcon" text as CCL_ICON. Either name therefore reads
		 * and writes the same stored value.
		 */
		public static final String FILE_PATH							= "filePath";			// DNA 파일 아이콘 생성을 위함
		public static final String FILE_NAME							= "fileName";			// DNA 파일 아이콘 생성을 위함
		
	//  개별 DNA 등록, 조회 및 삭제 액션 정의
		public static final int DIALOG_DNA_RESULT_MANAGE	 			= 11;
		
		// 핸들러 서브메뉴 정의
		public static final int SUB_MENU_ALLVIEW 						= 31;
		/**
		 * The submenu codes run from 31 to 36 with no gaps. They do not overlap the dialog and
		 * action codes from 11 to 15, so one handler can switch on both sets.
		 */
		public static final int SUB_MENU_AUDIOVIDEOVIEW					= 32;
		public static final int SUB_MENU_TEXTVIEW 						= 33;
		public static final int SUB_MENU_GAMEVIEW 						= 34;
		public static final int SUB_MENU_FOLDERVIEW						= 35;
		public static final int SUB_MENU_SETTINGVIEW 					= 36;
	
	// DNA 조회, 등록 및 삭제 액션 정의
		public static final int DIALOG_DNA_SEARCH_MANAGE	 			= 11;
		/**
		 * DIALOG_DNA_SEARCH_MANAGE above and DIALOG_DNA_RESULT_MANAGE both hold 11. A handler that
		 * receives 11 cannot tell which of the two names was used.
		 */
		public static final int ALL_DNA_SEARCH 							= 12;
		public static final int ONE_DNA_SEARCH 							= 13;
		public static final int ONE_DNA_REGISTER 						= 14;
		/**
		 * The four action codes 12 to 15 (search all, search one, register, delete) are distinct,
		 * so each maps to one case.
		 */
		public static final int ONE_DNA_DELETE 							= 15;
		
		/**
		 * This progress text is in Korean and the completion text below it follows the same
		 * pattern. Unlike Android resource strings, these are not localized by the device locale.
		 */
		public static final String ONGOING_WORK							= "잠시만 기다려 주세요...";
		public static final String DONE_WORK							= "조회 완료";
		
	//	다운로드 패스 설정 (고정 값)
	public static final String DOWNLOAD_PATH							= "/sdcard/download";
	
	/**
	 * This message is shown when a URL the user typed is rejected. DOWNLOAD_COMPLETED is its
	 * counterpart for a download that succeeds.
	 */
	public static final String WRONG_ADDRESS						= "잘못된 주소를 입력했습니다. 다시 입력해주세요.";
	public static final String DOWNLOAD_COMPLETED					= "다운로드가 완료되었습니다.";
	
	/**
	 * Toast 메시지 종류 정의
	 */
	public static final String VIDEO_EXTRACT_TYPE_SET = "VideoExtractTypeSet";
	
	/**
	 * Broadcast Receiver 정의
	 */
	public static final String AUDIO_EXTRACT_START = "AudioExtractStart";			// 오디오 추출 시작
	/**
	 * The start and end action strings are distinct for audio and for video. A receiver must
	 * register each action it wants to handle, because a broadcast only reaches filters that name
	 * the same string.
	 */
	public static final String AUDIO_EXTRACT_END = "AudioExtractEnd";				// 오디오 추출 종료
	public static final String VIDEO_EXTRACT_START = "VideoExtractStart";			// 비디오 추출 시작
	public static final String VIDEO_EXTRACT_END = "VideoExtractEnd";				// 비디오 추출 종료
	
	/* CPC Err Code */
	public final static long CPC_ERR_INVALID_PARAMETER                                  = -2147217405L;
	/**
	 * Each native error code is followed by a _STR field with its Korean message. All codes are
	 * negative and above Integer.MIN_VALUE, so they fit in an int even though they are declared as
	 * long.
	 */
	public final static String CPC_ERR_INVALID_PARAMETER_STR                            = "전달인자가 올바르지 않습니다.";
	public final static long CPC_ERR_NULL_POINTER                                       = -2147217407L;
	public final static String CPC_ERR_NULL_POINTER_STR                                 = "전달인자로 널포인터가 전달되었습니다.";
	public final static long CPC_ERR_OUT_OF_MEMORY                                      = -2147217406L;
	public final static String CPC_ERR_OUT_OF_MEMORY_STR                                = "메모리 할당에 실패하였습니다. 시스템을 확인하시기 바랍니다.";
	public final static long CPC_ERR_NOT_INIT                                           = -2147217404L;
	public final static String CPC_ERR_NOT_INIT_STR                                     = "초기화 함수를 호출하지 않았습니다.";
	public final static long CPC_ERR_NOT_EXIST_DNA                                      = -2147217403L;
	public final static String CPC_ERR_NOT_EXIST_DNA_STR                                = "DNA를 추출하지 못하였습니다.";
	public final static long CPC_ERR_OPEN_FILE                                          = -2147217376L;
	public final static String CPC_ERR_OPEN_FILE_STR                                    = "파일을 여는데 실패하였습니다. 파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_READ_FILE                                          = -2147217375L;
	public final static String CPC_ERR_READ_FILE_STR                                    = "파일을 읽는데 실패하였습니다. 파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_WRITE_FILE                                         = -2147217374L;
	public final static String CPC_ERR_WRITE_FILE_STR                                   = "파일을 쓰는데 실패하였습니다. 파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_TOO_LARGE_BUF_SIZE                                 = -2147217402L;
	public final static String CPC_ERR_TOO_LARGE_BUF_SIZE_STR                           = "입력 버퍼의 크기가 너무 큽니다.";
	/**
	 * This field keeps its CPP_ prefix, unlike the CPC_ fields around it. Its message sets a
	 * minimum video resolution of 120 by 100.
	 */
	public final static long CPP_ERR_VIDEO_SIZE_TOO_SMALL                               = -2147212799L;
	public final static String CPP_ERR_VIDEO_SIZE_TOO_SMALL_STR                         = "비디오 해상도가 너무 작습니다.(최소 120 x 100)";
	public final static long CPC_ERR_OUT_OF_ENDTIME_RANGE                               = -2147212798L;
	public final static String CPC_ERR_OUT_OF_ENDTIME_RANGE_STR                         = "DNA 추출 범위 설정에 문제가 있습니다.";
	public final static long CPC_ERR_CANNOT_GET_DNA                                     = -2147212797L;
	public final static String CPC_ERR_CANNOT_GET_DNA_STR                               = "비디오 DNA 추출에 실패하였습니다.";
	/**
	 * The audio and video size errors differ in their thresholds: per their messages, audio files
	 * need at least 1MB and video files at least 10MB.
	 */
	public final static long CPC_ERR_TOO_SMALL_AUDIO_FILE                               = -2147217401L;
	public final static String CPC_ERR_TOO_SMALL_AUDIO_FILE_STR                         = "오디오 파일이 너무 작아 해쉬를 추출할 수 없습니다. (1MB 이상이어야 함)";
	public final static long CPC_ERR_TOO_SMALL_VIDEO_FILE                               = -2147217400L;
	public final static String CPC_ERR_TOO_SMALL_VIDEO_FILE_STR                         = "비디오 파일이 너무 작아 해쉬를 추출할 수 없습니다. (10MB 이상이어야 함)";
	public final static long CPC_ERR_F_OPEN_FILE                                        = -2147213311L;
	/**
	 * This message differs from CPC_ERR_OPEN_FILE_STR only by an extra space. The two errors are
	 * told apart by their numeric codes.
	 */
	public final static String CPC_ERR_F_OPEN_FILE_STR                                  = "파일을 여는데 실패하였습니다.  파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_F_AUDIO_STREAM_NOT_FOUND                           = -2147213308L;
	public final static String CPC_ERR_F_AUDIO_STREAM_NOT_FOUND_STR                     = "오디오 스트림이 존재하지 않습니다.";
	public final static long CPC_ERR_F_AUDIO_DECODER_NOT_FOUND                          = -2147213306L;
	public final static String CPC_ERR_F_AUDIO_DECODER_NOT_FOUND_STR                    = "오디오 디코더를 찾을 수 없습니다. 지원하는 포맷인지 확인하시기 바랍니다.";
	public final static long CPC_ERR_F_OPEN_AUDIO_CODEC                                 = -2147213304L;
	public final static String CPC_ERR_F_OPEN_AUDIO_CODEC_STR                           = "오디오 코덱을 열 수 없습니다. 업체에 문의하시기 바랍니다.";
	public final static long CPC_ERR_F_VIDEO_STREAM_NOT_FOUND                           = -2147213309L;
	public final static String CPC_ERR_F_VIDEO_STREAM_NOT_FOUND_STR                     = "비디오 스트림이 존재하지 않습니다.";
	public final static long CPC_ERR_F_VIDEO_DECODER_NOT_FOUND                          = -2147213307L;
	public final static String CPC_ERR_F_VIDEO_DECODER_NOT_FOUND_STR                    = "비디오 디코더를 찾을 수 없습니다. 지원하는 포맷인지 확인하시기 바랍니다.";
	public final static long CPC_ERR_F_OPEN_VIDEO_CODEC                                 = -2147213305L;
	public final static String CPC_ERR_F_OPEN_VIDEO_CODEC_STR                           = "비디오 코덱을 열 수 없습니다. 업체에 문의하시기 바랍니다.";
	public final static long CPC_ERR_F_FIND_STREAM_INFO                                 = -2147213310L;
	public final static String CPC_ERR_F_FIND_STREAM_INFO_STR                           = "파일로부터 스트림 정보를 얻을 수 없습니다. 파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_F_ALLOC_MEMORY                                     = -2147213303L;
	public final static String CPC_ERR_F_ALLOC_MEMORY_STR                               = "메모리 할당에 실패하였습니다. 시스템을 확인하시기 바랍니다.";
	/**
	 * This message has the same text as CPC_ERR_F_FIND_STREAM_INFO_STR. Only the numeric code
	 * shows which of the two errors happened, so log the number as well as the message.
	 */
	public final static long CPC_ERR_F_DUMP_RUN                                         = -2147213296L;
	public final static String CPC_ERR_F_DUMP_RUN_STR                                   = "파일로부터 스트림 정보를 얻을 수 없습니다. 파일을 확인하시기 바랍니다.";
	public final static long CPC_ERR_INVALID_CHANNEL_NUM                                = -2147213050L;
	public final static String CPC_ERR_INVALID_CHANNEL_NUM_STR                          = "지원하지 않는 채널 수 입니다.";
	/**
	 * This buffer error is separate from CPC_ERR_TOO_LARGE_BUF_SIZE. It compares the input against
	 * the size that was set, while the other has no such limit in its message.
	 */
	public final static long CPC_ERR_INVALID_BUF_SIZE                                   = -2147213047L;
	public final static String CPC_ERR_INVALID_BUF_SIZE_STR                             = "입력 버퍼의 크기가 설정한 크기보다 큽니다.";
	public final static long CPC_ERR_INVALID_SAMPLERATE                                 = -2147213051L;
	public final static String CPC_ERR_INVALID_SAMPLERATE_STR                           = "지원하지 않는 샘플링 레이트입니다.";
	/**
	 * This error and CPC_ERR_NOT_SET_MAX_BUF_SIZE report a setting that was skipped, like
	 * CPC_ERR_NOT_INIT. Their messages point to a setup step that must come before extraction.
	 */
	public final static long CPC_ERR_NOT_SET_AUDIO_PROP                                 = -2147213052L;
	public final static String CPC_ERR_NOT_SET_AUDIO_PROP_STR                           = "오디오 속성을 설정하지 않았습니다.";
	public final static long CPC_ERR_INVALID_RESOLUTION                                 = -2147213049L;
	/**
	 * This message says "audio resolution". Read the code together with the message when deciding
	 * whether the error concerns audio or video.
	 */
	public final static String CPC_ERR_INVALID_RESOLUTION_STR                           = "지원하지 않는 오디오 해상도입니다.";
	public final static long CPC_ERR_NOT_SET_MAX_BUF_SIZE                               = -2147213048L;
	public final static String CPC_ERR_NOT_SET_MAX_BUF_SIZE_STR                         = "최대 입력 버퍼 크기를 설정하지 않았습니다.";
}
