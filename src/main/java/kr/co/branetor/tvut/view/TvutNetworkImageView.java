/*
 * Makes Volley's NetworkImageView available under this app's class, with only the two-argument
 * constructor that layout inflation calls.
 */
package kr.co.branetor.tvut.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 레이아웃에서 쓰는 Volley NetworkImageView
 */
public class TvutNetworkImageView extends NetworkImageView {

	public TvutNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
