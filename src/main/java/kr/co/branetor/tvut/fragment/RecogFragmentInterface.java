/*
 * Declares the start and stop calls that implementers provide for recognition.
 */
package kr.co.branetor.tvut.fragment;

public interface RecogFragmentInterface {
	void onStartRecogize();
	void onStopRecogize();
}
