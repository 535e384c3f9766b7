/*
 * Holds integer result codes, declared only as constants, for the DNA routines. Zero means plain
 * success, and the two CPC_OK codes are positive completion results. Every error code has its top
 * bit set, so as a Java int it is negative, and a caller can test result < 0 for failure. All
 * values are distinct, so they can serve as switch labels.
 */
package com.talsara.dna;

public class CPCDnaErrCode {

    /**
     * The two codes below are also non-negative, so a check of result >= 0 counts them as success
     * as well.
     */
    public static final int CPC_SUCCESS = 0;
    public static final int CPC_OK_DURATION_SHOTS = 0x00100000;
    public static final int CPC_OK_USER_STOP = 0x00200000;

    /**
     * Hex literals above Integer.MAX_VALUE are legal int literals and wrap to negative, e.g.
     * 0x80041004 equals -2147217404.
     */
    public static final int CPC_ERR_NOT_INIT = 0x80041004;
    public static final int CPC_ERR_INVALID_CHANNEL_NUM = 0x80042106;
    public static final int CPC_ERR_INVALID_SAMPLERATE = 0x80042105;
    public static final int CPC_ERR_INVALID_BUF_SIZE = 0x80042109;
    public static final int CPC_ERR_TOO_LARGE_BUF_SIZE = 0x80041006;
    public static final int CPC_ERR_INVALID_PARAMETER = 0x80041003;
    public static final int CPC_ERR_NOT_SET_MAX_BUF_SIZE = 0x80042108;
    public static final int CPC_ERR_OUT_OF_MEMORY = 0x80041002;
    public static final int CPC_ERR_INVALID_RESOLUTION = 0x80042107;
    public static final int CPC_ERR_NULL_POINTER = 0x80041001;
    public static final int CPC_ERR_NOT_SET_AUDIO_PROP = 0x80042104;
    public static final int CPC_ERR_NOT_EXIST_DNA = 0x80041005;
    public static final int CPC_ERR_CANNOT_GET_DNA = 0x80042203;
    public static final int CPC_ERR_OPEN_FILE = 0x80041020;
    public static final int CPC_ERR_READ_FILE = 0x80041021;
    public static final int CPC_ERR_WRITE_FILE = 0x80041022;
    public static final int CPC_ERR_OPEN_AUDIO_FILE = 0x80047001;
    public static final int CPC_ERR_AUDIO_STREAM_NOT_FOUND = 0x80047004;
    public static final int CPC_ERR_TOO_SMALL_AUDIO_FILE = 0x80041007;
    public static final int CPC_ERR_TOO_SMALL_VIDEO_FILE = 0x80041008;
    public static final int CPP_ERR_VIDEO_SIZE_TOO_SMALL = 0x80042201;
    public static final int CPC_ERR_OUT_OF_ENDTIME_RANGE = 0x80042202;

    public static final int CPC_ERR_F_OPEN_FILE = 0x80042001;
    public static final int CPC_ERR_F_FIND_STREAM_INFO = 0x80042002;
    public static final int CPC_ERR_F_VIDEO_STREAM_NOT_FOUND = 0x80042003;
    /**
     * This value, 0x80042004, is a different code from CPC_ERR_AUDIO_STREAM_NOT_FOUND, 0x80047004,
     * so compare against the one the call returns.
     */
    public static final int CPC_ERR_F_AUDIO_STREAM_NOT_FOUND = 0x80042004;
    public static final int CPC_ERR_F_VIDEO_DECODER_NOT_FOUND = 0x80042005;
    public static final int CPC_ERR_F_AUDIO_DECODER_NOT_FOUND = 0x80042006;
    public static final int CPC_ERR_F_OPEN_VIDEO_CODEC = 0x80042007;
    public static final int CPC_ERR_F_OPEN_AUDIO_CODEC = 0x80042008;
    public static final int CPC_ERR_F_ALLOC_MEMORY = 0x80042009;

    /**
     * In hex this code follows 0x80042009 directly, so values 0x8004200A to 0x8004200F are unused.
     */
    public static final int CPC_ERR_F_DUMP_RUN = 0x80042010;
}
