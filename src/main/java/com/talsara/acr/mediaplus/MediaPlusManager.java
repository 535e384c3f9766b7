/*
 * Wraps a native DNA-extraction library behind a Java API. The static initializer loads the
 * library, and the constructor creates a native instance whose handle is kept in pointer; most
 * later calls pass that handle to a native method and turn a bad status into a MediaPlusException.
 * Callers feed audio either as a whole file or as successive PCM buffers, then call getDNA, or
 * getValue with a Bundle, to pull the offline (mDna) and online (pDna) arrays. Fields such as
 * setExtractType, extractType, isSetProperties, audioInfo, useMDNA and dnaMode carry state between
 * these calls and decide which counts are reported and which arrays are packed. reset recreates
 * the native instance when the audio format changes or a file is processed, and a separate lazily
 * created native equalizer handle serves band-data requests.
 */
package com.talsara.acr.mediaplus;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.talsara.fp.dmdb.binif.MADnaFileFormat;
import com.talsara.lib.MAException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

public class MediaPlusManager
{
    private static final boolean DEBUG_LOG = false;
    private static final boolean SAVE_LOG = false;

    private static final String TAG = "MediaplusManager";
    private static final String LIBRARY_NAME = "MAACRCore";

    /**
     * Values accepted for dnaType by setExtractType and kept in extractType; TYPE_BOTH (0) is also
     * the value extractType starts with.
     */
    private static final int TYPE_BOTH = 0;//MUSICDNA define
    private static final int TYPE_MDNA = 1;
    private static final int TYPE_PDNA = 2;
	
	private static final int DEF_EXTRACT_DURATION = 5000;
	private static final int DEF_EXTRACT_START_OFFSET = 15000;
	
    /**
     * Values accepted for the mode argument of setExtractType; MODE_FILE (0) is the value
     * extractMode starts with.
     */
    private static final int MODE_FILE = 0;
    private static final int MODE_PCM = 1;
    
    private static String androidSDKOSName = "Android";
    private static int androidSDKVersion = 0;
    
    /**
     * Stored in dnaMode to record which kind of input the last successful extraction used.
     */
    private static final int DEF_EXTRACT_MODE_PCM = 1;
    private static final int DEF_EXTRACT_MODE_FILE = 2;
    private static boolean isLoadLibrary = true;
    
    /**
     * Handle of the native DNA instance, copied from outPointer[0] after each initialize and
     * passed to every DNA-related native call.
     */
    private long pointer;
    /**
     * One-element out-parameter that the native initialize and createEqualizer write their new
     * handles into.
     */
    private long[] outPointer = { 0 };
    private String packageName;

    private int extractType;
    private int extractMode;
    
    /**
     * True once a PCM format has been accepted by the native instance; reset and unInitialize
     * clear it, which makes the next buffer call send a format again.
     */
    private boolean isSetProperties;
    /**
     * Last accepted PCM format, compared field by field with each new AudioPCMInfo to detect a
     * format change.
     */
    private AudioPCMInfo audioInfo = null;
    /**
     * Latch that stays true until the next buffer call stamps startExtractTime, then false until a
     * format change or setPropertiesForPCMBuffer sets it again.
     */
    private boolean firstFlag = true;
    private long startExtractTime = 0;
    private int extractPCMSize = 0;
    /**
     * Set by the public setExtractType; while false, the extraction methods and getDNA use the
     * default count rules instead of extractType.
     */
    private boolean setExtractType = false;
    /**
     * True after a buffer extraction and false after a file extraction; getDNA reads it when no
     * type has been set.
     */
    private boolean useMDNA = true;
    private int extractDuration = 0;
    private static long debugTime = 0;
    private int offlineDNACount = 0;
    private int onlineDNACount = 0;
    /**
     * -1 until an extraction succeeds, then DEF_EXTRACT_MODE_FILE or DEF_EXTRACT_MODE_PCM; getDNA
     * picks the arrays to pack from it when no type has been set.
     */
    private int dnaMode = -1;
	/**
	 * Handle of the lazily created equalizer; 0 means none exists yet or it was released.
	 */
	private long pEqualizerService = 0;
	private int LogCnt = 0;

    /**
     * Runs once when the class loads; isLoadLibrary stays true only if the SDK level is FROYO or
     * newer and System.loadLibrary succeeds, and most public methods check it before touching
     * native code.
     */
    static
    {
        isLoadLibrary = true;
        try
        {
            androidSDKVersion = Build.VERSION.SDK_INT;
        	if (androidSDKVersion >= Build.VERSION_CODES.FROYO) {
                Log.i(MediaPlusManager.TAG, "Trying to load lib" + LIBRARY_NAME + ".so");
        		System.loadLibrary(LIBRARY_NAME);
        	}
        	else {
        		Log.w(MediaPlusManager.TAG, "WARNING: Could not load MediaPlusManager's library");
        		isLoadLibrary = false;
        	}
        }
        catch (UnsatisfiedLinkError e)
        {
            isLoadLibrary = false;
            Log.e(MediaPlusManager.TAG, "WARNING: Could not load lib" + "" + ".so");
            e.printStackTrace();
        }
    }

    /***********************************************************************************
     * Initialization Interface
     **********************************************************************************/

    /*
     * API for Initialize MediaPlusManager Object
     * 
     * param: packageName(required) ==> the value of packet name
     */
    public MediaPlusManager(String packageName) throws MediaPlusException {

        // Without the library, FROYO and the three HONEYCOMB levels get a dedicated version error
        // code, and any other level gets the generic load-failure code.
        if (!isLoadLibrary) {
            if (androidSDKVersion == Build.VERSION_CODES.FROYO || androidSDKVersion == Build.VERSION_CODES.HONEYCOMB ||
                androidSDKVersion == Build.VERSION_CODES.HONEYCOMB_MR1 || androidSDKVersion == Build.VERSION_CODES.HONEYCOMB_MR2)
                throw new MediaPlusException(MAErrCode.MA_ANDROID_ERR_NATIVE_DECODER_NOT_SUPPORT_VERSION);
            else
                throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        if (packageName == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }
        if (packageName.equals("")) {
            throw new MediaPlusException(MAErrCode.MA_ERR_INVALID_PARAMETER);
        }

        this.packageName = packageName;
        
        // The native side writes the new handle into outPointer[0], and the handle is copied into
        // pointer before the status is checked.
        int ret = initialize(outPointer, androidSDKVersion, this.packageName, this.packageName.length());
        pointer = outPointer[0];

        if (ret != 0) {
            throw new MediaPlusException(ret);
        }
        isSetProperties = false;
    }
    
    /* 
     * Sets the PCM format used for buffer extraction
     * param : audio        channel, sample rate, bits per sample and float flag of the PCM data
     *         ignoreFlag   passed through to the native library
     */
    public void setPropertiesForPCMBuffer(AudioPCMInfo audio, boolean ignoreFlag) throws MediaPlusException {
    	int ret = 0;

    	if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        if (audio == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }

        // A type chosen through the public setExtractType is only stored; it reaches the native
        // instance here, in extractDNAFromFile or in the three-argument buffer call.
        if (setExtractType) {
            // called only if necessary
            ret = setExtractType(pointer, extractMode, extractType);
        }
        
        // With a format already set, the native format is sent again only if one of the four
        // fields differs, and then only after reset so the new format starts on a fresh instance.
        // An identical format leaves the native instance untouched.
        if (isSetProperties) {

            if ((audioInfo.getBitsSample() != audio.getBitsSample())
                    || (audioInfo.getChannel() != audio.getChannel())
                    || (audioInfo.getSampleRate() != audio.getSampleRate())
                    || (audioInfo.isFloating() != audio.isFloating()))
            {
                
                reset();
                
                ret = setPropertiesForPCMBuffer(pointer, audio.getChannel(), audio.getSampleRate(),
                        audio.getBitsSample(), audio.isFloating(), ignoreFlag);
            }
        }
        else {
            ret = setPropertiesForPCMBuffer(pointer, audio.getChannel(), audio.getSampleRate(),
                    audio.getBitsSample(), audio.isFloating(), ignoreFlag);
        }
        
        
        /* Reset to extracting DNA */
        startExtractTime = 0;
        // Re-arming the latch makes the next buffer call stamp startExtractTime afresh for the new
        // format.
        firstFlag = true;
        isSetProperties = true;
        audioInfo = audio;

        if (ret != 0) {
        	throw new MediaPlusException(ret);
        }
    }
    /*******************************************************************************/

    
    /***********************************************************************************
     * Media DNA Interface
     **********************************************************************************/

    /*
     * API for Extract DNA from File using defalut parameter
     * 
     * param: filePath(required) ==> DNA extract file path
     * return: the number of DNA structure return error : if you get
     * MediaPlusException, please get the value of errorCode
     */
    public int extractDNAFromFile(File filePath) throws MediaPlusException {
        // Uses DEF_EXTRACT_START_OFFSET and DEF_EXTRACT_DURATION (15000 and 5000) with ignoreFlag
        // true.
        return extractDNAFromFile(filePath, DEF_EXTRACT_START_OFFSET, DEF_EXTRACT_DURATION, true);
    }

    /*
     * API for Extract DNA from File using optional parameter
     * 
     * param: filePath(required) ==> DNA extract file path
     * param: startOffset(optional) ==> the start offset from which to start
     * DNA extract
     * param: extractDuration(optioanl) ==> the length of extract DNA
     * return: the number of DNA structure return error : if you get
     * MediaPlusException, please get the value of errorCode
     */
    public int extractDNAFromFile(File filePath, int startOffset, int extractDuration)
            throws MediaPlusException {
        // Same as the four-argument form with ignoreFlag false.
        return extractDNAFromFile(filePath, startOffset, extractDuration, false);
    }
    
    
    public int extractDNAFromFile(File filePath, int startOffset, int extractDuration, boolean ignoreFlag)
            throws MediaPlusException {
    	
        int ret;

        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];

        if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        
        // Each file extraction starts on a fresh native instance, so DNA from earlier buffers or
        // files is dropped before the checks below run.
        reset();
        
        if (filePath == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }
        if (!filePath.isFile() || !filePath.canRead()) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_OPEN_FILE);
        }
        if (startOffset < 0) {
            throw new MediaPlusException(MAErrCode.MA_ERR_INVALID_PARAMETER, " startOffset is [" + startOffset + "]");
        }
        if (filePath.length() == 0) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_READ_FILE);
        }

        // -1 skips both duration limits; any other value must lie in 1500..600000 inclusive, so
        // 1499 throws the too-short code and 600001 the too-long code.
        if (extractDuration != -1 && extractDuration < 1500) {
            throw new MediaPlusException(MAErrCode.MAAFP_ERR_TOO_SHORT_DURATION, " duration is [" + extractDuration + "]");
        }
        if (extractDuration != -1 && extractDuration > 600000) {
            throw new MediaPlusException(MAErrCode.MAAFP_ERR_TOO_LONG_DURATION);
        }

        dnaMode = MediaPlusManager.DEF_EXTRACT_MODE_FILE;

        if (setExtractType) {
            // called only if necessary
            ret = setExtractType(pointer, extractMode, extractType);
        }

        ret = extractDNAFromFile(pointer, filePath.getAbsolutePath(), startOffset,
                extractDuration, ignoreFlag);

        // Native statuses 0 and 1 both count as success; any other status is thrown after this
        // branch.
        if (ret == 0 || ret == 1) {
            useMDNA = false;

            ret = getDNACount(pointer, offlineCount, onlineCount);

            if (ret != 0) {
                throw new MediaPlusException(ret);
            }

            this.extractDuration = extractDuration;
            // With a type set, TYPE_BOTH returns the sum only when both counts are positive, and
            // otherwise 0 with the stored counts unchanged; TYPE_MDNA returns the offline count
            // and TYPE_PDNA the online count. Without a type only the online count is reported,
            // e.g. offline 4 and online 7 returns 7.
            if (setExtractType) {
                if (MediaPlusManager.TYPE_BOTH == extractType) {
                    if (offlineCount[0] > 0 && onlineCount[0] > 0) {
                        onlineDNACount = onlineCount[0];
                        offlineDNACount = offlineCount[0];
                        return offlineCount[0] + onlineCount[0];
                    }
                } else if (MediaPlusManager.TYPE_MDNA == extractType) {
                    offlineDNACount = offlineCount[0];
                    onlineDNACount = 0;
                    return offlineCount[0];
                } else if (MediaPlusManager.TYPE_PDNA == extractType) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = 0;
                    return onlineCount[0];
                }
                return 0;
            } else {
                onlineDNACount = onlineCount[0];
                offlineDNACount = 0;
                return onlineCount[0];
            }
        }
        throw new MediaPlusException(ret);
    }

    /*
     * API for Extract DNA from buffer using the properties already set
     *											   
     * param: data(required) ==> array of sample
     * return: the number of DNA structure return error : if
     * you get MediaPlusException, please get the value of errorCode
     */
    public int extractDNAFromBuffer(byte[] data) throws MediaPlusException {

        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];

        // Buffer input clears the file duration recorded by extractDNAFromFile.
        extractDuration = 0;

        if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        if (data == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }
        if (data.length <= 0) {
            throw new MediaPlusException(MAErrCode.MAFF_ERR_FIND_AUDIO_STREAM);
        }

        // Only the first buffer after a format change stamps startExtractTime. extractPCMSize
        // keeps adding lengths across calls until unInitialize or a format change in the
        // three-argument form clears it.
        if (firstFlag) {
            startExtractTime = System.currentTimeMillis();
            firstFlag = false;
        }
        extractPCMSize += data.length;

        // Relies on the format already held by the native instance; this overload does not look at
        // isSetProperties.
        int ret = extractDNAFromBuffer(pointer, data, data.length);

        if (ret == 0 || ret == 1) {
            useMDNA = true;
            dnaMode = MediaPlusManager.DEF_EXTRACT_MODE_PCM;

            ret = getDNACount(pointer, offlineCount, onlineCount);

            if (ret != 0) {
                throw new MediaPlusException(ret);
            }

            // Here TYPE_BOTH returns the sum when either count is positive, e.g. offline 3 and
            // online 0 gives 3. Without a type both counts must be positive; otherwise 0 is
            // returned and the stored counts keep their earlier values.
            if (setExtractType) {
                if (MediaPlusManager.TYPE_BOTH == extractType) {
                    if (offlineCount[0] > 0 || onlineCount[0] > 0) {
                        onlineDNACount = onlineCount[0];
                        offlineDNACount = offlineCount[0];
                        return offlineCount[0] + onlineCount[0];
                    }
                } else if (MediaPlusManager.TYPE_MDNA == extractType) {
                    offlineDNACount = offlineCount[0];
                    onlineDNACount = 0;
                    return offlineCount[0];
                } else if (MediaPlusManager.TYPE_PDNA == extractType) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = 0;
                    return onlineCount[0];
                }
            } else {
                if (offlineCount[0] > 0 && onlineCount[0] > 0) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = offlineCount[0];
                    return offlineCount[0] + onlineCount[0];
                }
            }
            return 0;
        }
        throw new MediaPlusException(ret);
    }

    /*
     * API for Extract DNA from buffer with the given PCM properties
     * (the native instance is reset when the properties change)
     *											   
     * param: data(required) ==> array of sample
     * return: the number of DNA structure return error : if
     * you get MediaPlusException, please get the value of errorCode
     */
    public int extractDNAFromBuffer(byte[] data, AudioPCMInfo audio, boolean ignoreFlag) throws MediaPlusException {
        
        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];
        int ret;

        extractDuration = 0;

        if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        if (data == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }
        if (data.length <= 0) {
            throw new MediaPlusException(MAErrCode.MAFF_ERR_FIND_AUDIO_STREAM);
        }

        /* writted if called 'first' */
        if (!isSetProperties) {

            if (setExtractType) {
                // called only if necessary
                setExtractType(pointer, extractMode, extractType);
            }

            // On the first call the format and the data go to the native instance in one call, and
            // the format is remembered only when the status is 0 or 1. This path neither stamps
            // startExtractTime nor adds to extractPCMSize.
            ret = extractDNAFromBuffer(pointer, data, data.length, audio.getChannel(),
                    audio.getSampleRate(), audio.getBitsSample(), audio.isFloating(), ignoreFlag);

            if (ret == 0 || ret == 1) {
                audioInfo = audio;
                isSetProperties = true;
            }
            else {
            	throw new MediaPlusException(ret);
            }
        }
        /* data comparison */
        else if (audioInfo != null
                && (audioInfo.getBitsSample() == audio.getBitsSample())
                && (audioInfo.getChannel() == audio.getChannel())
                && (audioInfo.getSampleRate() == audio.getSampleRate()) 
                && (audioInfo.isFloating() == audio.isFloating())) {
            // The format matches the stored one, so the data is appended to the running extraction
            // without any format call.
            if (firstFlag) {
                startExtractTime = System.currentTimeMillis();
                firstFlag = false;
            }
            extractPCMSize += data.length;
            ret = extractDNAFromBuffer(pointer, data, data.length);
        	if (ret != 0 && ret != 1) {
            	throw new MediaPlusException(ret);
            }
        } else {
            // The format changed: the native instance is recreated, the stored type is applied
            // again, and the byte count restarts at this buffer's length, e.g. a 4096-byte buffer
            // leaves extractPCMSize at 4096.
            reset();

            if (setExtractType) {
                setExtractType(pointer, extractMode, extractType);
            }
            
            startExtractTime = 0;
            firstFlag = true;
            extractPCMSize = 0;
            extractPCMSize += data.length;

            ret = setPropertiesForPCMBuffer(pointer, audio.getChannel(),
                    audio.getSampleRate(), audio.getBitsSample(), audio.isFloating(),
                    ignoreFlag);
            
            if (ret == 0 || ret == 1) {
                audioInfo = audio;
                isSetProperties = true;
            }
            else {
            	throw new MediaPlusException(ret);
            }
            
            // firstFlag was set to true a few lines above, so startExtractTime is always stamped
            // on this path.
            if (firstFlag) {
                startExtractTime = System.currentTimeMillis();
                firstFlag = false;
            }

            ret = extractDNAFromBuffer(pointer, data, data.length);
            
        	if (ret != 0 && ret != 1) {
            	throw new MediaPlusException(ret);
            }
        }

        useMDNA = true;
        dnaMode = MediaPlusManager.DEF_EXTRACT_MODE_PCM;

        ret = getDNACount(pointer, offlineCount, onlineCount);

        if (ret != 0) {
            throw new MediaPlusException(ret);
        }

        // The count rules match the one-argument buffer overload: TYPE_BOTH needs either count
        // positive, while no type needs both counts positive.
        if (setExtractType) {
            if (MediaPlusManager.TYPE_BOTH == extractType) {
                if (offlineCount[0] > 0 || onlineCount[0] > 0) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = offlineCount[0];
                    return offlineCount[0] + onlineCount[0];
                }
            } else if (MediaPlusManager.TYPE_MDNA == extractType) {
                offlineDNACount = offlineCount[0];
                onlineDNACount = 0;
                return offlineCount[0];
            } else if (MediaPlusManager.TYPE_PDNA == extractType) {
                onlineDNACount = onlineCount[0];
                offlineDNACount = 0;
                return onlineCount[0];
            }
        } else {
            if (offlineCount[0] > 0 && onlineCount[0] > 0) {
                onlineDNACount = onlineCount[0];
                offlineDNACount = offlineCount[0];
                return offlineCount[0] + onlineCount[0];
            }
        }
        return 0;
    }
    
    /*
     * API for Extract DNA from the first len bytes of buffer
     * 
     * param: data(required) ==> array of sample, len ==> number of bytes to use
     * return: the number of DNA structure
     */
    public int extractDNAFromBuffer(byte[] data, int len) throws MediaPlusException {

        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];

        extractDuration = 0;

        if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }
        if (data == null) {
            throw new MediaPlusException(MAErrCode.MA_ERR_NULL_POINTER);
        }
        if (data.length <= 0) {
            throw new MediaPlusException(MAErrCode.MAFF_ERR_FIND_AUDIO_STREAM);
        }

        if (firstFlag) {
            startExtractTime = System.currentTimeMillis();
            firstFlag = false;
        }
        // Only len is added to extractPCMSize and handed to the native call, so a partly filled
        // buffer can be passed, e.g. an 8192-byte array with len 3000 adds 3000.
        extractPCMSize += len;

        int ret = extractDNAFromBuffer(pointer, data, len);

        if (ret == 0 || ret == 1) {
            useMDNA = true;
            dnaMode = MediaPlusManager.DEF_EXTRACT_MODE_PCM;

            ret = getDNACount(pointer, offlineCount, onlineCount);

            if (ret != 0) {
                throw new MediaPlusException(ret);
            }

            // Unlike the other two buffer overloads, TYPE_BOTH here needs both counts positive
            // before their sum is returned.
            if (setExtractType) {
                if (MediaPlusManager.TYPE_BOTH == extractType) {
                    if (offlineCount[0] > 0 && onlineCount[0] > 0) {
                        onlineDNACount = onlineCount[0];
                        offlineDNACount = offlineCount[0];
                        return offlineCount[0] + onlineCount[0];
                    }
                } else if (MediaPlusManager.TYPE_MDNA == extractType) {
                    offlineDNACount = offlineCount[0];
                    onlineDNACount = 0;
                    return offlineCount[0];
                } else if (MediaPlusManager.TYPE_PDNA == extractType) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = 0;
                    return onlineCount[0];
                }
            } else {
                if (offlineCount[0] > 0 && onlineCount[0] > 0) {
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = offlineCount[0];
                    return offlineCount[0] + onlineCount[0];
                }
            }
            return 0;
        }
        throw new MediaPlusException(ret);
    }
        
    private int extractDNAFromFile(File originFile, File targetFile) throws MediaPlusException {
    	return 0;
    }

    /*
     * API for Get the DNA message once extraction has been done
     * 
     * return: the DNA message as a byte array
     */
    public byte[] getDNA() throws MediaPlusException, MAException {
        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];
        
        DNAMessageManager dnaMgr = null;
        try {

            if (!isLoadLibrary) {
                throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
            }

            int ret = getDNACount(pointer, offlineCount, onlineCount);

            if (ret != 0) {
                throw new MediaPlusException(ret);
            }
            // Before fetching, at least one relevant count must be positive. A set type decides
            // which one; without a type, useMDNA decides: either count after buffer input, the
            // online count after file input.
            if (setExtractType) {
            	if (MediaPlusManager.TYPE_BOTH == extractType) {
            		if (offlineCount[0] <= 0 && onlineCount[0] <= 0) {
                        throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
            		}
            	}
            	else if (MediaPlusManager.TYPE_MDNA == extractType) {
            		if (offlineCount[0] <= 0) {
                        throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
            		}
            	}
            	else if (MediaPlusManager.TYPE_PDNA == extractType){
            		if (onlineCount[0] <= 0) {
                        throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
            		}
            	}
            } else {
            	if (useMDNA) {
            		if (offlineCount[0] <= 0 && onlineCount[0] <= 0) {
                        throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
            		}
            	}
            	else {
            		if (onlineCount[0] <= 0) {
                        throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
            		}
            	}
            }

            // mDna holds two ints per offline entry, so its length is twice the offline count;
            // pDna holds one int per online entry.
            int[] mDna = new int[offlineCount[0] * 2];
            int[] pDna = new int[onlineCount[0]];

            ret = getDNA(pointer, offlineCount, mDna, onlineCount, pDna);

            if (ret != 0) {
                throw new MediaPlusException(ret);
            }
            
            // make MDNA times relative to the first one
            if (offlineCount[0] > 0) {
	        	// The even slots are shifted by the first entry's value when that value is
	        	// positive, and clamped at 0; odd slots are untouched. Example: [1200, 9, 1500, 4]
	        	// becomes [0, 9, 300, 4].
	        	int iOffsetTime = 0;
	
	        	if (mDna[0] > 0)
	        		iOffsetTime = mDna[0];
	            for (int i = 0; i < offlineCount[0]; i++) {
	            	mDna[2 * i] = mDna[2 * i] - iOffsetTime <= 0 ? 0 : mDna[2 * i] - iOffsetTime;
	            }
            }
            
            // The native sample count is divided by 8 with integer division, e.g. 16004 gives
            // 2000, and that value goes to every AddSDna call below.
            int[] sampleCount = new int[1];
            getExtractedSampleCnt(pointer, sampleCount);
            int dataLength = sampleCount[0] / 8;
            
            // The first DNAMessageManager argument equals the number of AddSDna calls made on it:
            // 2 when both arrays are added, 1 when one is. With a type set the type picks the
            // arrays; without one dnaMode does, so file input packs only pDna and buffer input
            // packs both.
            if (setExtractType) {
                if( MediaPlusManager.TYPE_BOTH == extractType ) {
                    dnaMgr = new DNAMessageManager(2, androidSDKOSName, androidSDKVersion + ""); 
                    dnaMgr.AddSDna(dataLength, offlineCount[0], mDna, MADnaFileFormat.TYPE_MDNA);
                    dnaMgr.AddSDna(dataLength, onlineCount[0], pDna, MADnaFileFormat.TYPE_PDNA);
                            
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = offlineCount[0];
                }
                else {
                    dnaMgr = new DNAMessageManager(1, androidSDKOSName, androidSDKVersion + "");
                    
                    if( MediaPlusManager.TYPE_MDNA == extractType ) {
                        dnaMgr.AddSDna(dataLength, offlineCount[0], mDna, MADnaFileFormat.TYPE_MDNA);
                        offlineDNACount = offlineCount[0];
                    }
                    else if( MediaPlusManager.TYPE_PDNA == extractType ) {
                        dnaMgr.AddSDna(dataLength, onlineCount[0], pDna, MADnaFileFormat.TYPE_PDNA);
                        onlineDNACount = onlineCount[0];
                    }
                }
            }
            else {
                if( dnaMode == MediaPlusManager.DEF_EXTRACT_MODE_FILE ) {
                    dnaMgr = new DNAMessageManager(1, androidSDKOSName, androidSDKVersion + "");                        
                    dnaMgr.AddSDna(dataLength, onlineCount[0], pDna, MADnaFileFormat.TYPE_PDNA);
                
                    onlineDNACount = onlineCount[0];
                }
                else if( dnaMode == MediaPlusManager.DEF_EXTRACT_MODE_PCM ) {
                    dnaMgr = new DNAMessageManager(2, androidSDKOSName, androidSDKVersion + ""); 
                    dnaMgr.AddSDna(dataLength, offlineCount[0], mDna, MADnaFileFormat.TYPE_MDNA);
                    dnaMgr.AddSDna(dataLength, onlineCount[0], pDna, MADnaFileFormat.TYPE_PDNA);
                    
                
                    onlineDNACount = onlineCount[0];
                    offlineDNACount = offlineCount[0];                    
                }
            }
        } catch (Exception e) {
            // Prints the stack trace and rethrows the same exception object, so callers still
            // receive its original type.
            e.printStackTrace();
            throw e;
        }

        return dnaMgr.getByteMessage();
    }

    /**
     * Runs the same count checks and native fetch as getDNA(), but stores the raw arrays in the
     * Bundle under "mDna" and "pDna", without the relative-time shift and without building a
     * message.
     */
    private void getDNA(Bundle objParam) throws MediaPlusException, MAException, Exception {
        if (objParam == null) { throw new Exception("Object is null"); }

        int onlineCount[] = new int[1];
        int offlineCount[] = new int[1];

		if (!isLoadLibrary) {
			throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
		}

		int ret = getDNACount(pointer, offlineCount, onlineCount);

		if (ret != 0) {
			throw new MediaPlusException(ret);
		}
		
        if (setExtractType) {
        	if (MediaPlusManager.TYPE_BOTH == extractType) {
        		if (offlineCount[0] <= 0 && onlineCount[0] <= 0) {
                    throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
        		}
        	}
        	else if (MediaPlusManager.TYPE_MDNA == extractType) {
        		if (offlineCount[0] <= 0) {
                    throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
        		}
        	}
        	else if (MediaPlusManager.TYPE_PDNA == extractType){
        		if (onlineCount[0] <= 0) {
                    throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
        		}
        	}
        } else {
        	if (useMDNA) {
        		if (offlineCount[0] <= 0 && onlineCount[0] <= 0) {
                    throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
        		}
        	}
        	else {
        		if (onlineCount[0] <= 0) {
                    throw new MediaPlusException(MAErrCode.MAAFP_ERR_NOT_EXTRACT);
        		}
        	}
        }

        int[] mDna = new int[offlineCount[0] * 2];
        int[] pDna = new int[onlineCount[0]];

        ret = getDNA(pointer, offlineCount, mDna, onlineCount, pDna);

        if (ret != 0) {
            throw new MediaPlusException(ret);
        }

        objParam.putIntArray("mDna", mDna);
        objParam.putIntArray("pDna", pDna);
    
        int[] sampleCount = new int[1];
        getExtractedSampleCnt(pointer, sampleCount);
        int dataLength = sampleCount[0] / 8;
    }

    /*
     * Destroy the native instance of this MediaPlusManager
     * 
     * error : if you get MediaPlusException, please get the value of errorCode
     */

    public void unInitialize() throws MediaPlusException {

    	extractPCMSize = 0;
    	
    	if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }

        // The instance is destroyed through the stored handle, and isSetProperties is cleared only
        // when the native call returns 0.
        int ret = uninitialize(pointer);

        if (ret != 0) {
            throw new MediaPlusException(ret);
        }
        isSetProperties = false;
    }
    
    /*
     * Set DNA extract WindowSize
     * 
     * param: windowSize ==> passed to the native library
     */
    public void setDNAWindowSize(int windowSize) {
    	// The native status is not passed back to the caller.
    	setDNAWindowSize(pointer, windowSize);
    }

    /*
     * Set extract PCM's Type 
     * 
     * param: type(MODE_FILE | MODE_PCM), dnaType(TYPE_MDNA | TYPE_PDNA | TYPE_BOTH)
     */    
    public void setExtractType(int type, int dnaType) throws MediaPlusException {
    	if (!isLoadLibrary) {
            throw new MediaPlusException(MAErrCode.MA_ERR_FAIL_TO_LOAD_DLL);
        }     
    	// Out-of-range values leave the earlier mode or type in place, yet the setExtractType flag
    	// becomes true either way. The native instance receives the values only at the next file
    	// extraction, three-argument buffer call or setPropertiesForPCMBuffer call.
    	if( type == MediaPlusManager.MODE_FILE || type == MediaPlusManager.MODE_PCM )
    		extractMode = type;
    	if( dnaType == MediaPlusManager.TYPE_MDNA || dnaType == MediaPlusManager.TYPE_PDNA || dnaType == MediaPlusManager.TYPE_BOTH)
    		extractType = dnaType;
    	setExtractType = true;
    }

    /*
     * Get online DNA count of the last extraction
     */
    public int getOnlineDNACount() {
        // Holds the value stored by the last extraction or getDNA call that stored counts; a call
        // that returned 0 without storing leaves it unchanged.
        return onlineDNACount;
    }

    /*
     * Get offline DNA count of the last extraction
     */
    public int getOfflineDNACount() {
        // Updated under the same rules as the online count, and set to 0 when only online DNA was
        // reported.
        return offlineDNACount;
    }

    /*
     * Fills the given bundle with "mDna" and "pDna" arrays
     * 
     * param : key(Bundle key), value(data of bundle object) return : return
     * bundle object
     * 
     * Usage Sample : Bundle bundle = (Bundle) obj.getValue("getDna", b);
     */
    public Object getValue(String key, Object value) throws MediaPlusException, MAException, Exception {

        // Only the exact key "getDna" with a Bundle value is accepted; the same Bundle is filled
        // and returned, as in the usage sample.
        if (key == null || !key.equals("getDna")) { throw new Exception("Invlaid key"); }
        if (!(value instanceof Bundle)) { throw new Exception("Invalid Object"); }

        Bundle objParam = (Bundle) value;

        getDNA(objParam);
        
        return objParam;
    }

    private void reset() throws MediaPlusException {

    	// Recreates the native instance only when a handle exists: uninitialize, then initialize
    	// with the stored package name. isSetProperties is then cleared so the next buffer call
    	// sends a format again. The stored type is not applied here, so callers apply it again
    	// where they need it.
    	if (pointer != 0) {
	    	int ret = uninitialize(pointer);
	
	        if (ret != 0) {
	            throw new MediaPlusException(ret);
	        }
	        
	        ret = initialize(outPointer, androidSDKVersion, packageName, packageName.length());
	        
	        pointer = outPointer[0];
	        
	        if (ret != 0) {
	            throw new MediaPlusException(ret);
	        }
	    	isSetProperties = false;
    	}
    }
    
    /**
     * Writes mDna as one even/odd pair per line and pDna as one value per line into two files
     * under ACRLog on external storage. The names carry a second-resolution timestamp and the
     * incremented LogCnt, so two calls in the same second still get distinct names.
     */
    private void logGenerate(int[] mDna, int[] pDna) {
    	
    	StringBuilder strbufMDNA = new StringBuilder();
        StringBuilder strbufPDNA = new StringBuilder();
        FileOutputStream fos = null;
		Writer osw = null;
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
		String strCurrentTime = fmt.format(System.currentTimeMillis());   
			 
		for (int i = 0; i < mDna.length / 2; i++) {
			strbufMDNA.append(mDna[i * 2]);
			strbufMDNA.append(" ");
			strbufMDNA.append(mDna[i * 2 + 1]);
			strbufMDNA.append("\r\n");
		}

		for (int i = 0; i < pDna.length; i++) {
			strbufPDNA.append(pDna[i]);
			strbufPDNA.append("\r\n");
		}
		File mkDir = null;
	    mkDir = new File("/sdcard/ACRLog");
	    if (!mkDir.exists())
	           mkDir.mkdirs();
	    
	    LogCnt++;
	    String mDNAFile = Environment.getExternalStorageDirectory() + "/ACRLog/"+"MDNA_"+strCurrentTime+"_"+LogCnt + ".txt";
		String pDNAFile = Environment.getExternalStorageDirectory() + "/ACRLog/"+"PDNA_"+strCurrentTime+"_"+LogCnt + ".txt";
		
		// Both files are opened in append mode and encoded as EUC-KR. Any failure is logged and
		// not rethrown, and the pDna file is skipped when the mDna write fails.
		try {
			fos = new FileOutputStream(mDNAFile, true);
			osw = new OutputStreamWriter(fos, "EUC-KR");
			osw.append(strbufMDNA.toString());
			osw.flush();
			osw.close();
			fos.close();
			fos = null;
			
			fos = new FileOutputStream(pDNAFile, true);
			osw = new OutputStreamWriter(fos, "EUC-KR");
			osw.append(strbufPDNA.toString());
			osw.flush();
			osw.close();
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "Fail to " + "DnaManager" + "'s Log File writed ==> " + e.getMessage());
		}
    }
    
    public int getBandEqualizerService( short[] data, int offset, int[] mask, int maskSize ) {
    	// The equalizer is created on first use through the shared outPointer array and cached. A
    	// creation failure returns 1 and leaves the handle at 0, so the next call tries again.
    	if( pEqualizerService == 0 ) {
    		int ret = createEqualizer(outPointer);
    		if( ret != 0 ) {
    			return 1;
    		}
    		pEqualizerService = outPointer[0];
    	}    	
    	return getBandData(pEqualizerService, data, offset, mask, maskSize);
    }
    
    public int releaseEqualizerService() {
    	// Releases and clears the cached handle and returns the native status; with no handle it
    	// returns 1, so a second release after a successful one returns 1.
    	if( pEqualizerService != 0 ) {
    		int ret = releaseEqualizer(pEqualizerService);
    		pEqualizerService = 0;
    		return ret;
    	}
    	
    	return 1;
    }

    /**
     * Native entry points. Each returns a status that the callers above treat as success when 0,
     * with extraction calls also accepting 1; results come back through the one-element array
     * parameters.
     */
    private native int initialize(long[] outPointer, int version, String packageName, int packageLength);
    private native int uninitialize(long pointer);
    private native int setPropertiesForPCMBuffer(long pointer, int numChannel, int samplingRate, int bitsPerSample,
            boolean isFloat, boolean ignoreMandFields);
    private native int setExtractType(long pointer, int extractMode, int extractType);
    private native int extractDNAFromBuffer(long pointer, byte[] data, int dataLength, int numChannel, int samplingRate, int bitsPerSample,
            boolean isFloat, boolean ignoreMandFields);
    private native int extractDNAFromBuffer(long pointer, byte[] data, int dataLength);
    private native int extractDNAFromFile(long pointer, String pFilePath, int startOffset, int duration,
            boolean ignoreMandFields);
    private native int extractDNAFromFile(long pointer, String pFilePath);

    private native int getDNACount(long pointer, int[] offlineDnaCount, int[] onlineDnatCount);
    private native int getDNA(long pointer, int[] offlineDnaCount, int[] mdna, int[] onlineDnaCount, int[] pdna);
    private native int setDNAWindowSize(long pointer, int windowSize);
    private native int getExtractedSampleCnt(long pointer, int[] extractedSampleCount);
    
    private native int createEqualizer(long[] outPointer);
    private native int getBandData(long pointer, short[] data, int offset, int[] mask, int maskSize);
    private native int releaseEqualizer(long pointer);    

}
