/*
 * Runs a listen-and-recognise screen. Starting recognition launches three threads: a WaveRecorder
 * feeding PCM into a RealTimeDNAExtractorT, a ProgressThread that fills a time bar and drives the
 * equalizer, and a RequestThread for each extracted DNA block, which posts it to a recognition
 * server. The worker threads reach the UI only through Handlers: requestHandler starts requests,
 * progressHandler moves the bar and handles time-out, and resultLogHandler reacts to replies and
 * opens the result screen on success. threadStop is the shared teardown. querySequence,
 * receiveSequence and result_thread_flag decide which server replies still count.
 */
package kr.co.branetor.tvut.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talsara.acr.mediaplus.AudioPCMInfo;
import com.talsara.acr.mediaplus.MediaPlusException;
import com.talsara.acr.mediaplus.MediaPlusManager;
import com.talsara.audio.dna.recorder.OnWaveRecodingListener;
import com.talsara.audio.dna.recorder.WaveRecorder;
import com.talsara.dna.DNAConfirmRequest;
import com.talsara.fp.audio.lib.MAAFPErrCode;
import com.talsara.fp.audio.lib.MAFPCallback;
import com.talsara.fp.audio.lib.RealTimeDNAExtractorT;
import com.talsara.tvut.equalizer.EqualizerThread;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.RecogResultActivity;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTMappingData;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.PermissionChecker;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTMessageManager;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * 인식 탭 Fragment
 */
public class RecogFragment extends Fragment {
	/**
	 * ローグ出力
	 */
	private static final boolean DEBUG_LOG_VIEW = false;

    public final static int ONE_SEC_DNA = 90;
    
	private static final String TAG = "RecogFragment";

	private View view = null;

	private Context ctx = null;

	private LinearLayout inflateLayout;

	public EqualizerThread equalizer;

	// 녹음을 담당할 객체(WaveRecorder Thread)
	private WaveRecorder recorder = null;

	// 取消するToast
	private Toast cancelToast;

	// 슬라이드 되는 인식 Progressbar
	private ProgressBar progress = null;

	// Progressbar の大きさ値を保存
	private int progressViewWidth = 0;

	// 인식 대기창
	private ProgressDialog progressDialog;

	// ステータスバーコンテナ
	private LinearLayout titleBarLayout = null;

	// 音声認識Timeover표시
	private ImageView recogFailNotice = null;

	/**
	 * Every RequestThread started since the last threadStop, kept so threadStop can disconnect
	 * each in-flight request.
	 */
	private ArrayList<RequestThread> requestList;

	// Native code source Class
	public final static int DEFAULT_CHANNEL_NUM = 1;
	public final static int BITS_PER_SAMPLE = 16;
	/**
	 * Both lookup lists are emptied by startRecog at the start of each recognition.
	 */
	private ArrayList<Long> sDnalookupList = new ArrayList<Long>();
	private ArrayList<Long> pDnalookupList = new ArrayList<Long>();
	private RealTimeDNAExtractorT realTimeExt = null;
	private MediaPlusManager mediaPlusManager = null;
	/**
	 * Gates writePCM: PCM is dropped until initDnaExtractor finishes and again once stopRecog or
	 * uninitDnaExtractor clears it.
	 */
	private boolean extractorInit = false;

	/**
	 * Hand-off between threads: writePCM copies up to 512 samples into animPcmData and sets
	 * bPcmDataLoaded; ProgressThread turns them into 33 band levels in animBandInfo and clears the
	 * flag.
	 */
	public int animBandInfo[] = new int[33];
	public short animPcmData[] = new short[512];
	public boolean bPcmDataLoaded = false;
	public int speadCheck = 0;
	public int speadCheckCnt = 0;
	/**
	 * Each RequestThread increments both counters. Each reply decrements receiveSequence, floored
	 * at 0, and threadStop resets querySequence to 0. After a restart with 2 replies pending
	 * (query 0, receive 2), a new request makes them 1 and 3, so replies are dropped while query <
	 * receive.
	 */
	private int querySequence = 0;
	private int receiveSequence = 0;

	/**
	 * recMinDuration goes to the extractor as its minimum extract duration; recMaxDuration is how
	 * many seconds the bar takes to fill before time-out.
	 */
	private int recMinDuration = 1;
	private int recMaxDuration = 15;

	/**
	 * 初回抽出チェック
	 */
	private boolean bFirstExtract = true;

	private Date mDate = null;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss", Locale.KOREA);
	private String mSavedDate = null;

	private StringBuffer logStringBuffer = null;

	/**
	 * Result of the last successful recognition, cleared at each startRecog.
	 */
	private TVUTData mTvutData = null;
	private TVUTMappingData mTvutMappingData = null;

	/**
	 * インスタンスの新規 Fragment 作成
	 *
	 * @return 新規 Fragment
	 */
	public static RecogFragment newInstance(String answer, String trueAnswer, String eventId, String requestUrl) {
		// The four strings are stored in the argument bundle under their own names.
		RecogFragment fragment = new RecogFragment();
        Bundle args = new Bundle();
		args.putString("answer", answer);
		args.putString("trueAnswer", trueAnswer);
		args.putString("eventId", eventId);
		args.putString("requestUrl", requestUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_recog, container, false);
        return view;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Keeps the hosting Activity rather than the passed context; resultLogHandler later casts
		// ctx to Activity to finish it.
		this.ctx = this.getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The title bar, fail notice and progress bar are looked up in the Activity's views, not
		// the fragment's, so the activity layout must contain them.
		this.titleBarLayout = (LinearLayout) getActivity().findViewById(R.id.main_top_bar);
		inflateLayout = (LinearLayout) view.findViewById(R.id.recog_inflate_layout);
		if(inflateLayout != null) {
			Log.e(TAG, "inflateLayout is not null");
			inflateLayout.setOnClickListener(touchListener);
		} else {
			Log.e(TAG, "inflateLayout is null");
		}
		recogFailNotice = (ImageView) getActivity().findViewById(R.id.recog_fail);
		progress = (ProgressBar) getActivity().findViewById(R.id.recog_progress_tvut);

		// The bar's maximum is the layout width in pixels, so ProgressThread reports progress in
		// pixels and reaching the width means time-out.
		this.progressViewWidth = (int) this.ctx.getResources().getDimension(R.dimen.recog_progress_layout_width);
		this.progress.setMax(this.progressViewWidth);

		requestList = new ArrayList<RequestThread>();

		// Built once here; startRecog shows it and stopRecog cancels it.
		cancelToast = makeToast();
	}

	/**
	 * 권한 부여에 대한 확인
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e(TAG, "[onRequestPermissionsResult] requestCode: " + requestCode);
		// Only request code 1 is handled: a grant starts recognition, anything else shows the
		// permission dialog.
		if(requestCode == 1) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "[onRequestPermissionsResult] grant: " + grantResults[0]);
				startRecog();
			} else {
				Log.e(TAG, "[onRequestPermissionsResult] grant denied: " + (grantResults.length > 0 ? grantResults[0] : -1));
				AlertDialogManager.permissionDissmisDialog(ctx,
						R.string.recog_popup_permission,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	/** 메인화면의 프로그레스바  && 등록 */
	@Override
	public void onStart() {
		super.onStart();
		// A running recorder and extractor mean recognition is already active, so layout and
		// auto-start are skipped.
		if (realTimeExt != null && recorder != null) return;
		if (bFirstExtract) {
			Log.e(TAG, "FirstExtract");

			DisplayMetrics display = ctx.getResources().getDisplayMetrics();
			int screenWidth = display.widthPixels;
			Log.d(TAG, "screenWidth : " + screenWidth);
			int screenHeight = display.heightPixels;
			Log.d(TAG, "screenHeight : " + screenHeight);

			int statusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			Log.d(TAG, "statusBarHeight : " + statusBarHeight);

			int equalizerWidth = (int) ctx.getResources().getDimension(R.dimen.recog_equalizer_layout_width);
			int equalizerHeight = (int) ctx.getResources().getDimension(R.dimen.recog_equalizer_layout_height);

			// 画面の中央に位置配置
			float x_pos = (screenWidth - equalizerWidth) / 2;
			// Centres the bar, then shifts it down by the top margin. Example: screen 1080×2000,
			// status bar 60, equalizer 600×600 gives x = 240 and y = 670 plus the margin. The int
			// divisions happen before the float conversion.
			float y_pos = (screenHeight - statusBarHeight - equalizerHeight) / 2 + (int) ctx.getResources().getDimension(R.dimen.recog_progress_tvut_margin_top);
			// プログレスの下に失敗表示を配置
			Log.e(TAG, "Margin top: " + ctx.getResources().getDimension(R.dimen.recog_progress_fail_speechbubble_margin_top));
			// The fail notice sits below the bar, offset by the speech-bubble margin passed
			// through SupportUtil.dpToPx.
			float y_pos_t = y_pos + SupportUtil.dpToPx(ctx, ctx.getResources().getDimension(R.dimen.recog_progress_fail_speechbubble_margin_top));

			// Newer platforms move views with setX/setY; older ones get RelativeLayout margins
			// instead.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				progress.setX(x_pos);
				progress.setY(y_pos);
				recogFailNotice.setY(y_pos_t);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.progress.getLayoutParams();
				params.setMargins((int) x_pos, (int) y_pos, 0, 0);
				this.progress.setLayoutParams(params);
				RelativeLayout.LayoutParams paramst = (RelativeLayout.LayoutParams) recogFailNotice.getLayoutParams();
				params.setMargins(0, (int) y_pos_t, 0, 0);
				recogFailNotice.setLayoutParams(paramst);
			}

			// ネットワーク状態点検
			if (TVUTState.getNetworkState(ctx)) {
				// 認識開始
				startRecog();
				bFirstExtract = false;
			} else {
				stopRecog();
				AlertDialogManager.getAlartNetworkStatusDialog(ctx).show();
			}
		}
	}

	@Override
	public void onStop() {
		// onPause and onStop both tear down. The second call finds the threads already null and
		// only repeats the equalizer pause and the title-bar restore.
		threadStop();
		super.onStop();
	}

	@Override
	public void onPause() {
		this.threadStop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unlike threadStop, this ends the equalizer thread for good and dismisses the dialog. The
		// equalizer service is released outside the try, so it still runs if a join is
		// interrupted.
		try {
			if (recorder != null) {
				recorder.stopRecording();
				recorder.join();
				recorder = null;
			}

			if (realTimeExt != null) {
				realTimeExt.setProcess(false);
				realTimeExt.join();
				realTimeExt = null;
			}

			if (equalizer != null) {
				equalizer.stopEqualizer();
				equalizer.join();
				equalizer = null;
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (mediaPlusManager != null) {
			mediaPlusManager.releaseEqualizerService();
		}

		super.onDestroy();
	}

	/** 인식 영역 Click 이벤트 */
	public View.OnClickListener touchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.w(TAG, "RecordActivity Click");

			// Recognition starts only when all four pieces are null; any leftover piece makes the
			// tap a stop.
			if (recorder == null && realTimeExt == null && progressThread == null && mediaPlusManager == null) {
				startRecog();
			} else {
				stopRecog();
			}
		}
	};

	/** 認識を開始 */
	public void startRecog() {
		// On a failed permission check recognition stops; onRequestPermissionsResult calls
		// startRecog again if a grant arrives.
		if (!PermissionChecker.checkPermission(getActivity(), PermissionChecker.Permission.RECORD_AUDIO, true)) {
			stopRecog();
			return;
		}

		Log.w(TAG, "[RecogFragment]startRecog");

		// ネットワーク状態点検
		if(!TVUTState.getNetworkState(ctx)) {
			AlertDialogManager.getAlartNetworkStatusDialog(ctx).show();
			return;
		}
		// A non-null recorder means a session is running, so no second recorder is created.
		if (recorder != null)
			return;

		//イコライザ復旧 or 初回作成および実施
		if(equalizer != null) {
			Log.w(TAG, "[RecogFragment]equalizer reStart");
			equalizer.setTimeOver(false);
			equalizer.reStart();
		} else {
			try {
				Log.w(TAG, "[RecogFragment]equalizer start");
				equalizer = new EqualizerThread(ctx, inflateLayout);
				equalizer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		recogFailNotice.setVisibility(View.INVISIBLE);

		cancelToast.show();

		Log.e(TAG, "=========> LOOKUP SIZE :: ["+ sDnalookupList.size() +"]");

		// Empties both lookup lists by removing the head once per element.
		int lookUpDeleteIndex = sDnalookupList.size();
		for(int i=0; i<lookUpDeleteIndex; i++) {
			sDnalookupList.remove(0);
		}

		lookUpDeleteIndex = pDnalookupList.size();
		for(int i=0; i<lookUpDeleteIndex; i++) {
			pDnalookupList.remove(0);
		}

		Log.e(TAG, "=========> LOOKUP SIZE :: ["+ sDnalookupList.size() +"]");

		Log.w(TAG, "[RecogFragment]new WaveRecorder");
		this.recorder = new WaveRecorder(waveListener);

		// A failed initDnaExtractor shows an error toast but the method goes on. The manager is
		// then null and extractorInit is false, so writePCM drops the PCM.
		try {
			this.initDnaExtractor();
			Log.e(TAG, "initDnaExtractor");
		} catch (Exception e) {
			Toast.makeText(ctx, MAAFPErrCode.getErrMsg(MAAFPErrCode.SI_ERR_SYSTEM_ERROR), Toast.LENGTH_SHORT).show();
		}

		Log.w(TAG, "[RecogFragment]new RealTimeDNAExtractorT");
		// Created after initDnaExtractor so it receives the configured manager; extracted DNA
		// arrives at onDnaListener.
		realTimeExt = new RealTimeDNAExtractorT(onDnaListener, this.mediaPlusManager);
		realTimeExt.setExtractMinDuration(recMinDuration);

		Log.w(TAG, "[RecogFragment]recorder start");
		// realTimeExt is already assigned here, so the first writePCM callbacks find the extractor
		// in place.
		recorder.start();

		Log.w(TAG, "[RecogFragment]realTimeExt start");
		realTimeExt.start();

		// Re-enables reply handling (turned off by threadStop) and lets requestHandler start
		// requests again.
		result_thread_flag = false;
		progressRunFlag = true;

		Log.w(TAG, "[RecogFragment]new ProgressThread");
		progressThread = new ProgressThread(progressHandler);

		Log.w(TAG, "[RecogFragment]progressThread start");
		progressThread.start();

		// 인식 시작 시간 지정
		mDate = new Date();
		mSavedDate = mDateFormat.format(mDate);

		// Hidden while listening; threadStop makes it visible again.
		titleBarLayout.setVisibility(View.GONE);
		mTvutData = null;
		mTvutMappingData = null;
	}

	public boolean isRecog() {
		return (recorder != null || realTimeExt != null);
	}
	/**
	 * 認識を終了し、各種 Thread を停止
	 */
	public void stopRecog() {
		// Teardown runs only when a recorder exists. extractorInit is cleared first so writePCM
		// stops feeding the extractor while threads shut down.
		cancelToast.cancel();
		if (recorder != null) {
			this.extractorInit = false;
			this.threadStop();

			try {
				this.uninitDnaExtractor();
			} catch (MediaPlusException e) {
				e.printStackTrace();
			}
			if (progressDialog != null) progressDialog.dismiss();
		}
	}

	/**
	 * Configures the manager for 16-bit (2 bytes per sample), mono, integer PCM at 8000 Hz before
	 * extraction starts. On failure it releases the manager and rethrows to startRecog.
	 */
	private void initDnaExtractor() throws MediaPlusException {
		try {
			String bundleID = getActivity().getPackageName();
			this.mediaPlusManager = new MediaPlusManager(bundleID);

			AudioPCMInfo pcm = new AudioPCMInfo();
			pcm.setBitsSample(2);
			pcm.setChannel(1);
			pcm.setFloating(false);
			pcm.setSampleRate(8000);

			this.mediaPlusManager.setPropertiesForPCMBuffer(pcm, true);
			this.mediaPlusManager.setExtractType(1, 0);
			this.mediaPlusManager.setDNAWindowSize(10);
			this.extractorInit = true;
		} catch (MediaPlusException e) {
			this.uninitDnaExtractor();
			throw e;
		}
	}

	/**
	 * Does nothing when no manager exists, so repeated calls from stopRecog, threadStop and
	 * resultLogHandler are harmless.
	 */
	private void uninitDnaExtractor() throws MediaPlusException {
		if (this.mediaPlusManager != null) {
			mediaPlusManager.releaseEqualizerService();
			mediaPlusManager.unInitialize();
			this.mediaPlusManager = null;
			this.extractorInit = false;
		}
	}

	/**
	 * Stops in order: the recorder is joined first so no more PCM arrives, then the extractor,
	 * then open requests are disconnected, then the progress thread is joined and the equalizer
	 * only paused. An exception skips the remaining steps, but the title bar is still restored.
	 */
	private void threadStop() {
		try {
			if (recorder != null) {
				recorder.stopRecording();
				recorder.join();
				recorder = null;
			}

			if (this.realTimeExt != null) {
				this.realTimeExt.setProcess(false);
				this.realTimeExt.join();
				this.realTimeExt = null;
			}

			if (requestList != null && requestList.size() > 0) {
				for (int i = 0; i < requestList.size(); i++) {
					requestList.get(i).disconnectServer();
				}

				requestList.clear();
			}

			if (progressThread != null) {
				progressThread.Stop();
				progressThread.join();
				progressThread = null;
			}

			if (equalizer != null) {
				equalizer.pauseEqualizer();
			}

			this.uninitDnaExtractor();

			// Makes resultLogHandler ignore replies that arrive after the stop.
			result_thread_flag = true;
			this.querySequence = 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (MediaPlusException e) {
			e.printStackTrace();
		}

		if (null != this.titleBarLayout) {
			this.titleBarLayout.setVisibility(View.VISIBLE);
		}
	}

	// 録音イベント処理
	public OnWaveRecodingListener waveListener = new OnWaveRecodingListener() {

		@Override
		public void onRecordingStop() {
			Log.e(TAG, "onRecordingStop");
			try {
				// 録音完了後 DNA 추출終了
				realTimeExt.setProcess(false);
				realTimeExt.join();
				realTimeExt = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (progressThread != null) {
					progressThread.Stop();
					progressThread.join();
					progressThread = null;
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onRecordingStart() {
			Log.e(TAG, "onRecordingStart");
		}

		@Override
		public void onException(Throwable e) {
			Log.e(TAG, e.getMessage());
		}

		@Override
		public void writePCM(short[] pcm, int offset, int len) {
			if (!extractorInit) {
				Log.d(TAG, "extractorInit = false");
				return;
			}

			try {
				realTimeExt.addPcm(pcm, len);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "writePCM Error : " + e);

				if (recorder != null) {
					recorder.stopRecording();
					String msg = "Ready!! ......" + e.getMessage();

					Message m = overflowHandler.obtainMessage();
					m.getData().putString("msg", msg);
					overflowHandler.sendMessage(m);
				}
			}

			// Copies at most 512 samples from the start of pcm. With len 1024 only the first 512
			// are kept; with len 300 the rest of animPcmData keeps older samples.
			if (len > 512) {
				System.arraycopy(pcm, 0, animPcmData, 0, 512);
			} else {
				System.arraycopy(pcm, 0, animPcmData, 0, len);
			}
			bPcmDataLoaded = true;
		}
	};

	// For overflow error
	private Handler overflowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				threadStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// DNA 추출直後に呼び出される
	// 요청 Thread를 실행시킨다.
	public MAFPCallback onDnaListener = new MAFPCallback() {
		@Override
		public void onExtraction(byte[] dnaArray) {
			Log.e(TAG, "onExtraction");
			Message msg = requestHandler.obtainMessage();
			msg.getData().putByteArray("dnaArray", dnaArray);
			requestHandler.sendMessage(msg);
		}

		@Override
		public void onException(Throwable e) {
			Log.d(TAG, "Extract Exception --> " + e.getMessage());
			realTimeExt.setProcess(false);
			try {
				// The join is skipped when the callback runs on the extractor thread itself,
				// because a thread joining itself would wait forever.
				if (Thread.currentThread() != realTimeExt) realTimeExt.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// These overloads are empty; only the byte[] form starts requests.
		@Override
		public void onExtraction(ArrayList<byte[]> dnaArray) {
		}

		@Override
		public void onExtraction(int[] dnaArray1, int[] dnaArray2) {
		}

		@Override
		public void onExtraction(int originSize, int[] originDna,
				int peakSize, int[] peakDna) {
		}

		@Override
		public void onExtraction(int[] dna) {
		}
	};

	/**
	 * 추출된 DNA 값으로 인식을 요청한다
	 */
	private class RequestThread extends Thread {
		private byte[] dnaArray = null;
		private DNAConfirmRequest dnaReq;
		public RequestThread(byte[] dnaArray) {
			this.dnaArray = dnaArray;
		}

		@Override
		public void run() {
			Date tvut_timestamp = new java.util.Date();
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA);
			Log.e(TAG, "dnaArray.len=["+dnaArray.length+"]");
			Log.e(TAG, "dnaArray=["+Base64.encodeToString(dnaArray, Base64.NO_WRAP)+"]");

			TVUTMessageManager tvutServer = new TVUTMessageManager();
			tvutServer.setUserAgent("Android" + android.os.Build.VERSION.RELEASE + ";app1.0.1");
			tvutServer.setMethod("CORE");
			tvutServer.setTimeStamp(format1.format(tvut_timestamp));
			tvutServer.setDnaQuery(dnaArray);
			// Both counters are raised before the request is sent; resultLogHandler lowers
			// receiveSequence once per reply.
			querySequence++;
			receiveSequence++;

			this.dnaReq = new DNAConfirmRequest(
					resultLogHandler,
					tvutServer.generateQueryData(ctx),
					"https://recog.example/ws/interface/recogContent.do");
			this.dnaReq.setContext(ctx);
			this.dnaReq.run();
			super.run();
		}

		/**
		 * dnaReq is only set once run reaches the request, so an earlier call does nothing.
		 */
		public void disconnectServer() {
			if (null != this.dnaReq)
				this.dnaReq.disconnect();
		}
	}

	private Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Log.e(TAG, "requestHandler");
			byte[] dnaArray = bundle.getByteArray("dnaArray");
			// progressRunFlag turns false after a stop or time-out message, so DNA extracted after
			// that never becomes a request.
			if (progressRunFlag) {
				RequestThread requestThread = new RequestThread(dnaArray);

				if (requestList == null)
					requestList = new ArrayList<RequestThread>();
				requestList.add(requestThread);

				// INFO: 認識の要求にかかる部分：許可
				requestThread.start();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 認識 ProgressBar を制御する Thread
	 */
	private class ProgressThread extends Thread {
		private final boolean THREAD_STOP = true;
		private boolean stopFlag = false;
		private Handler progressHandler;

		public ProgressThread(Handler handler) {
			progressHandler = handler;
		}

		@Override
		public void run() {
			super.run();
			float accTime = 0;
			while (true) {
				long time = System.currentTimeMillis();
				// arg1 tells progressHandler what happened: 1 for a requested stop, 0 for a tick
				// with the pixel position in arg2, 2 for time-out.
				if (THREAD_STOP && stopFlag) {
					Message msg = Message.obtain();
					msg.arg1 = 1;
					progressHandler.sendMessage(msg);
					return;
				} else if (accTime <= progressViewWidth) {

					try {
						sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					long checkTime1 = System.currentTimeMillis();

					accTime += (progressViewWidth / recMaxDuration)
							* ((float) (checkTime1 - time) / 1000);

					Message msg = Message.obtain();
					msg.arg1 = 0;
					msg.arg2 = (int) accTime;
					progressHandler.sendMessage(msg);

					// Bands are computed only when writePCM has delivered new samples; clearing
					// the flag makes each snapshot count once.
					if (bPcmDataLoaded && mediaPlusManager != null) {
						int ret = mediaPlusManager.getBandEqualizerService(animPcmData, 512, animBandInfo, 33);

						// レベルゲージ表示
						if (ret == 0 && equalizer != null) {
							try {
								equalizer.setPeakVolumes(animBandInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						bPcmDataLoaded = false;
					}
				} else {
					Message msg = Message.obtain();
					msg.arg1 = 2;
					progressHandler.sendMessage(msg);

					return;
				}
			}
		}

		public boolean isRun() {
			return !stopFlag;
		}

		public void Stop() {
			this.stopFlag = true;
		}
	}

	private ProgressThread progressThread;
	private boolean progressRunFlag = true;

	/**
	 * Thread상의 Progress Bar 제어를 위한 Handler
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.arg1;
			int len = msg.arg2;
			progress.setProgress(len);

			// Progress Thread stop msg
			if (state == 1) {
				progressRunFlag = false;
				threadStop();
			}

			// timeOver
			else if (state == 2) {
				progressRunFlag = false;
				recogFailNotice.setVisibility(View.VISIBLE);

				if (equalizer != null) {
					equalizer.setTimeOver(true);
				}

				threadStop();
			} else
				progressRunFlag = true;
		}
	};
	// ==================================================
	// Response 처리 シンク共通変数/客体/Message 識別子
	// ==================================================
	static private boolean result_thread_flag = false;

	private Handler resultLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Log.e(TAG, "call resultLogHandler");

			// 既に停止済みの場合は応答を無視
			if (result_thread_flag) {
				// Ignored replies still count down the pending counter, floored at 0.
				receiveSequence--;
				if (receiveSequence < 0) {
					receiveSequence = 0;
				}

				return;
			}

			long status = bundle.getLong("status");
			TVUTData tvutData = bundle.getParcelable("tvutData");
			TVUTMappingData tvutMappingData = bundle.getParcelable("tvutMappingData");

			Log.e(TAG, "querySequence=[" + querySequence + "], querySeq=["+receiveSequence+"]");

			// Extra replies left from before a restart are dropped here, as traced at the counter
			// fields.
			if (querySequence < receiveSequence) {
				receiveSequence--;

				if (receiveSequence < 0) {
					receiveSequence = 0;
				}

				return;
			}


			// Any of these ends recognition: HTTP status not 200, a status other than the two
			// accepted codes, or a JSON or HTTP error string.
			if ((bundle.getInt("retState") != HttpURLConnection.HTTP_OK) || ((status != 1006100) && (status != 1006101))
					|| bundle.getString("jsonErr")!= null
					|| bundle.getString("httpError")!= null) {
				threadStop();

				try {
					uninitDnaExtractor();
				} catch (MediaPlusException e) {
					e.printStackTrace();
				}

				String errMsg = null;

				// The message is picked in priority order, so a non-Success "message" is shown in
				// preference to jsonErr.
				if (bundle.getInt("retState") != HttpURLConnection.HTTP_OK) {
					errMsg = "Server connection is not well.";
				} else if ((status != 1006100) && (status != 1006101)) {
					errMsg = "Server responsed \"Interface Error\". Code=[" + status + "]";
				}else if (bundle.getString("message") != null && !bundle.getString("message").equals("Success")) {
					errMsg = "Server responsed ["+bundle.getString("message")+"].";
				}else if (bundle.getString("jsonErr")!= null) {
					errMsg = "Server responsed ["+bundle.getString("jsonErr")+"].";
				}else if (bundle.getString("httpError")!= null) {
					errMsg = "Please check network state.";
				}

				if (errMsg != null) {
					Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
				}

				result_thread_flag = true;
				receiveSequence--;
				if (receiveSequence < 0) {
					receiveSequence = 0;
				}

				return;
			}

			// INFO: Server からの「成功」受信
			if (recorder != null && recorder.isAlive() && (tvutData != null) && (status == 1006100)) {
				mTvutData = tvutData;
				mTvutMappingData = tvutMappingData;

				threadStop();

				try {
					uninitDnaExtractor();
				} catch (MediaPlusException e) {
					e.printStackTrace();
				}

				//INFO: 認識結果画面移動
				Intent intent = new Intent(ctx, RecogResultActivity.class);
				// Opens the result screen with both parcels, then finishes the hosting Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tvutData", mTvutData);
				intent.putExtra("tvutMappingData", mTvutMappingData);
				startActivity(intent);
				((Activity)ctx).finish();
			}

			// Each handled reply lowers the pending count, floored at 0.
			receiveSequence--;
			if (receiveSequence < 0) {
				receiveSequence = 0;
			}
		}
	};

	/*
	 * Toastのキャンセルメッセージ
	 */
	@SuppressLint("ShowToast")
	private Toast makeToast(){
	     // Uses ctx, so it must run after onAttach; onActivityCreated calls it.
	     return Toast.makeText(ctx, getResources().getText(R.string.recog_toast_cancel), Toast.LENGTH_SHORT);
	}
}
