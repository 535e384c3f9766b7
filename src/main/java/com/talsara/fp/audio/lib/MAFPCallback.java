package com.talsara.fp.audio.lib;

import java.util.ArrayList;

/**
 * 이 인터페이스는 오디오 DNA 추출을 위해 Audio DNA session 설정 시 사용자가 구현해야 하는 인터페이스입니다.
 *
 */
public interface MAFPCallback {
	/**
	 * 이 콜백 함수는 Audio DNA가 단일 byte 버퍼로 추출된 경우 호출됩니다.
	 * @param byteBuffer 오디오 DNA 정보가 저장된 단일 버퍼입니다.
	 */
	public void onExtraction(byte[] byteBuffer);
	
	/**
	 * 이 콜백 함수는 Audio DNA 추출할 분석 구간 시간 리스트를 추출한 경우 호출됩니다.
	 * @param timeList 분석에 사용할 Audio DNA 버퍼의 시간 리스트 정보입니다.
	 */
	public void onExtraction(int[] timeList);
	
	/**
	 * 이 콜백 함수는 오디오 분석 데이터를 추출한 경우 호출됩니다.
	 * 분석 시간 리스트와 오디오 분석된 DNA 값이 전달됩니다.
	 * @param timeList 분석 시간 리스트
	 * @param dnaList 오디오 분석 데이터
	 */
	public void onExtraction(int[] timeList, int[] dnaList);

	/**
	 * 이 콜백 함수는 오디오 분석 데이터를 추출한 경우 호출됩니다.
	 * 채널 index, 데이터, Frame 개수 및 Frame index list가 전달됩니다.
	 * @param channelCount 오디오 분석 데이터의 채널 index
	 * @param dataList 오디오 분석 데이터의 데이터 배열
	 * @param eachFrameLength 오디오 분석 데이터의 Frame 개수
	 * @param frameIndexList 각 Frame별 Frame index list
	 */
	public void onExtraction(int channelCount, int[] dataList, int eachFrameLength, int[] frameIndexList);

	/**
	 * 이 콜백 함수는 Audio DNA가 여러 byte 버퍼로 추출된 경우 호출됩니다.
	 * @param byteList 오디오 DNA 버퍼 목록
	 */
	public void onExtraction(ArrayList<byte[]> byteList);

	/**
	 * 이 콜백 함수는 추출 중 예외가 발생한 경우 호출됩니다.
	 * @param exception 발생한 예외
	 */
	public void onException(Throwable exception);
}
