package com.talsara.tvut.equalizer;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * equalizer thread class
 *
 */
public class EqualizerThread extends Thread {

	/**
	 *
	 * 제일 높은 값에 대한 weight 값
	 */
	private static final int DEF_EQUALIZE_PEAK_WEIGHT = 0;

	private volatile boolean stopFlag;					// equalizer stop flag
	private volatile boolean pauseFlag; 					// equalizer pause flag
	private boolean isZero;								// 실시간(8밴드) 소리값이 0일경우 간격을 두기 위한 플래그
    private int peakWeight;								// 최고값의 weight
	private int peakFluctuation;						// 최고값의 변화율 ( 1회 변화에 대한 값 )
	private int steakFluctuation;						// 컬럼의 변화율  ( 1회 변화에 대한 값 )
	private int activeTime;								// equalize sleep time(컬럼의 변화값에 대한 원활함 조절)
	
	private int tvutDevideTime = 2000;
	
	private int[] peakVolumes;							//실시간 peak volume value array
	
	public Equalizer animEqualizer;
	
	/**
	 * Creates the Equalizer with the container's layout params and adds it to that container.
	 */
	public EqualizerThread(Context pContext, LinearLayout pEqualizView) throws Exception {
		peakVolumes = null;
		stopFlag = false;
		pauseFlag = false;
		isZero = false;
		
		peakWeight = DEF_EQUALIZE_PEAK_WEIGHT;
		peakFluctuation = 2;
		steakFluctuation = 2;
		activeTime = 25;
		
		animEqualizer = new Equalizer(pContext);
		animEqualizer.setLayoutParams(pEqualizView.getLayoutParams());
		pEqualizView.addView(animEqualizer);
	}

	/**
	 *
	 * 실시간 입력된 밴드에 대한 벡터 값을 설정한다.
	 *
	 * @param peakArray 실시간 입력된 밴드에 대한 벡터 값.
	 */
	public void setPeakVolumes(int[] peakArray) throws Exception {
		// Kept by reference: run() writes results back into this array at 8-15, 24-31 and 32, so
		// the caller sees it change. It must hold at least 33 values; null throws at the loop
		// below.
		peakVolumes = peakArray;
		
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < peakArray.length; i++) {
			sb.append(peakVolumes[i]).append(" ");
		}
	}

	/**
	 *
	 * 컬럼과 최고값의 변화율을 설정한다.
	 *
	 * @param steakFluctuation	컬럼의 변화율
	 * @param peakFluctuation  최고값의 변화율
	 */
	public void setFluctuation(int steakFluctuation, int peakFluctuation) {
		this.peakFluctuation = peakFluctuation;
		this.steakFluctuation = steakFluctuation;
	}

	/**
	 *
	 * 최고값의 Weight 값을 설정한다.
	 *
	 * @param peakWeight 최고값의 Weight
	 */
	public void setPeakWeight(int peakWeight) {
		this.peakWeight = peakWeight;
	}

	/**
	 *
	 * Active time 값을 설정한다.
	 *
	 * @param activeTime active time
	 */
	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	/**
	 *
	 * 이퀄라이저 스레드를 멈춘다.
	 */
	public void stopEqualizer() {
		stopFlag = true;
	}
	
	public void reStart() {
		pauseFlag = false;
	}

	public void pauseEqualizer() {
		pauseFlag = true;
	}
	
	public void setTimeOver(boolean bOver) {
		if(animEqualizer != null) {
			animEqualizer.finishAnimation(bOver);
		}
	}

	@Override
	public void run() {
		super.run();
		
		int[] equalizeValues = new int[Equalizer.BAND_SIZE];
		int[] equalizePeakValues = new int[Equalizer.BAND_SIZE];
		
		for (int i = 0; i < Equalizer.BAND_SIZE; i++) {
			equalizeValues[i] = 0;
			equalizePeakValues[i] = 0;
		}
		
		long loaderStartTime = System.currentTimeMillis();
		
		int peak_wait_loop = 0;
		int[] eqvalues = null;
		
		while (!stopFlag) {
			// While paused the loop keeps running on zeroed input, so bars and peaks fall to 0,
			// and the timer restarts so tvutCount begins at 0 on resume.
			if (pauseFlag) {
				//values init
				if (peakVolumes != null) {
					for (int i = 0; i < peakVolumes.length; i++) {
						peakVolumes[i] = 0;
					}
				}
				loaderStartTime = System.currentTimeMillis();
			}
			
			// Cycles 0-9 every tvutDevideTime ms: 4350 ms elapsed gives 4350 % 2000 = 350, /200 =
			// 1.
			int tvutCount = (int)((System.currentTimeMillis() - loaderStartTime) % tvutDevideTime / 200);
			
			try {
				sleep(activeTime);
				
				// A stop requested during the sleep ends the loop without another frame.
				if(stopFlag)
					break;
				
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			
			if (peakVolumes != null) {
				eqvalues = peakVolumes;
				
				for (int j = 0; j < Equalizer.BAND_SIZE; j++) {
					//step의 최고값과 현재값을 비교하여 설정한다.
					try {
					// Results are written back to 24-31 of the same array, so a bar rises only if
					// the caller stored a higher value since the last frame; otherwise it falls by
					// steakFluctuation per frame, floored at 0.
					if (peakVolumes[j+24] > equalizeValues[j]) {
						equalizeValues[j] = peakVolumes[j+24];
					} else {
						//step의 값이 보다 큰 경우 step의 값 변화율만큼 설정한다.
						equalizeValues[j] -= steakFluctuation;
						//0보다 작을 경우 0로 설정
						equalizeValues[j] = (equalizeValues[j] <= 0) ? 0 : equalizeValues[j];
					}
					} catch (Exception e1) {
						// Input shorter than 32 values ends this frame's band loop; later bands
						// keep their values.
						e1.printStackTrace();
						break;
					}

					if (peakVolumes[j+24] > equalizePeakValues[j]) {
						//peak의 최고값과 현재값을 비교하여 설정하며 값에 weight 값을 설정한다.
						equalizePeakValues[j] = peakVolumes[j+24] + peakWeight;
						//peak의 wait time 값을 설정한다.
						peak_wait_loop = (50 / activeTime);
					} else {
						if(peak_wait_loop <= 0) {
							//peak의 최고값과 현재값이 같거나 보다 작은 경우 peak의 값 변화율만큼 설정한다.
							equalizePeakValues[j] -= peakFluctuation;
							//0보다 작을 경우 0로 설정
							equalizePeakValues[j] = (equalizePeakValues[j] <= 0) ? 0 : equalizePeakValues[j];
							//peak Wait Time value update
							peak_wait_loop = 0;
						}
					}
				}//endfor
			} else {
				
				for (int j = 0; j < Equalizer.BAND_SIZE; j++) {
					//step의 값을 변화율만큼 설정한다.
					equalizeValues[j] -= steakFluctuation;
					//0보다 작을 경우 0로 설정
					equalizeValues[j] = (equalizeValues[j] <= 0) ? 0 : equalizeValues[j];
					if(peak_wait_loop <= 0) {
						//peak의 값을 변화율만큼 설정한다.
						equalizePeakValues[j] -= peakFluctuation;
						//0보다 작을 경우 0로 설정
						equalizePeakValues[j] = (equalizePeakValues[j] <= 0) ? 0 : equalizePeakValues[j];
						//peak wait time value init
						peak_wait_loop = 0;
					}
				}
			}
			
			peak_wait_loop--;
			
			if (animEqualizer != null && eqvalues != null) {
				for (int j = 0; j < Equalizer.BAND_SIZE; j++) {
					eqvalues[j+Equalizer.BAND_SIZE] = equalizePeakValues[j];
					eqvalues[j+24] = equalizeValues[j];
				}
				
				// Index 32 carries tvutCount only while some peak is above 0.
				eqvalues[32] = 0;
				boolean bZero = true;
				for(int k = 0; k < Equalizer.BAND_SIZE; k++) {
					if(equalizePeakValues[k] > 0) {
						eqvalues[32] = tvutCount;
						bZero = false;
						break;
					}
				}
				
				// The first all-zero frame is still sent so the display clears; further all-zero
				// frames are skipped until a peak rises again.
				if(!isZero) {
					animEqualizer.updateAnimation(eqvalues);
				}
				
				if(bZero) {
					isZero = true;
				} else {
					isZero  = false;
				}
			}
		}
		if (animEqualizer != null) {
			// Leaves the display empty after stopping.
			animEqualizer.updateAnimation(null);
		}
	}
}
