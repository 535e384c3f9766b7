/*
 * Draws an eight-band equalizer animation onto a SurfaceView that this ViewGroup hosts as its only
 * child. surfaceCreated uses the size from the latest onMeasure to centre the layout. It decodes a
 * background and four parallel bitmap lists (index i is band i), draws once, and then starts a
 * polling draw thread. updateAnimation unpacks a flat value array into mAnimInfo and raises bDraw,
 * and the thread redraws through doDraw within about 50 ms. finishAnimation toggles a failure
 * overlay, and surfaceDestroyed stops and joins the thread.
 */
package com.talsara.tvut.equalizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.util.Log;

public class Equalizer extends ViewGroup implements SurfaceHolder.Callback{
	
	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	boolean mSurfaceCreated = false;
	
	private int				windowWidth;
	private int				windowHeight;
	
	private Context ctx; // Context 객체
	
	private static final String TAG = "Equalizer";
	
	/**
	 * Volatile because the caller's thread writes these flags while the draw thread reads them.
	 * bThreadRun keeps the loop alive, and bDraw is a one-shot redraw request.
	 */
	private volatile boolean bThreadRun = false;
	private volatile boolean bDraw = false;
	private Thread drawThread;
	
	/**
	 * Per-band values unpacked from the flat array given to updateAnimation. Each array holds one
	 * slot per band.
	 */
	public class Animation_Info {
		public int high_count[] = new int[BAND_SIZE];
		public int max_value[] = new int[BAND_SIZE];
		public int max_count[] = new int[BAND_SIZE];
		public int band_value[] = new int[BAND_SIZE];
		public int tvut_count;
		
		Animation_Info() {
			init();
		}
		
		public void init() {
			for(int i = 0; i < BAND_SIZE; i++) {
				high_count[i] = 0;
				max_value[i] = 0;
				max_count[i] = 0;
				band_value[i] = 0;
			}
			tvut_count = 0;
		}
		
		/**
		 * Expects at least 33 entries in four blocks of BAND_SIZE: 0-7 high_count, 8-15 max_value,
		 * 16-23 max_count, 24-31 band_value, then index 32 for tvut_count. A shorter array throws
		 * ArrayIndexOutOfBoundsException partway through, leaving some fields already overwritten.
		 */
		public void setValue(int []gDetect) {
		    for(int i = 0; i < BAND_SIZE; i++) {
		        high_count[i] = gDetect[i];
		        max_value[i] = gDetect[i+BAND_SIZE];
		        max_count[i] = gDetect[i+BAND_SIZE*2];
		        band_value[i] = gDetect[i+BAND_SIZE*3];
		    }
		    tvut_count = gDetect[32];
		}
	}
	
	private Animation_Info	mAnimInfo;
	/**
	 * A decoded bitmap plus its drawing position. pixels is filled only for the after-bar images.
	 */
	public class EqualizeImage {
		public Bitmap img;
		public int x;
		public int y;
		public int width;
		public int height;
		public int[] pixels;
	};
	EqualizeImage eqBackground;
	private ArrayList<EqualizeImage> eqBeforeList;
	private ArrayList<EqualizeImage> eqRightList;
	private ArrayList<EqualizeImage> eqAfterList;
	private ArrayList<EqualizeImage> eqHighestList;
	private ArrayList<EqualizeImage> notFoundList;
	
	private int start_pos_x;
	private int start_pos_y;
	private boolean notFound = false;
	
	/**
	 * Each image list must hold exactly this many entries, because the draw loops index 0 to
	 * BAND_SIZE-1 without checking size.
	 */
	public static final int BAND_SIZE = 8;
	
	/**
	 * Registering this object as the holder callback lets the surface lifecycle drive bitmap
	 * loading, the first draw and the thread's start and stop.
	 */
	public 	Equalizer(Context context) {
		super(context);
		
		ctx = context; // context 객체 얻기
		
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView);
		
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		
		mAnimInfo = new Animation_Info();
		
		setFocusable(true);
	}
	
    /**
     * resolveSize takes the suggested minimum or the spec's size according to the spec mode. The
     * stored size is used later for centring and background tiling.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        
        windowWidth = width;
        windowHeight = height;
        
        Log.d(TAG, "Equalizer onMeasure() width = " + width);
        Log.d(TAG, "Equalizer onMeasure() height = " + height);
    }
    
    /**
     * previewWidth and previewHeight equal width and height, so the aspect test compares equal
     * products and the else branch runs. For 400x300, scaledChildHeight = 300*400/400 = 300,
     * giving child.layout(0, 0, 400, 300): the surface fills the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
       if (getChildCount() > 0) {
           final View child = getChildAt(0);
 
           final int width = r - l;
           final int height = b - t;
           Log.d(TAG, "Equalizer onLayout() previewWidth = " + width);	
           Log.d(TAG, "Equalizer onLayout() previewHeight = " + height);
 
           int previewWidth = width;
           int previewHeight = height;
           
           // preview에 사이즈를 보정해야함.
           if (width * previewHeight > height * previewWidth) {         	
               final int scaledChildWidth = previewWidth * height / previewHeight;
               child.layout((width - scaledChildWidth) / 2, 0,
                   (width + scaledChildWidth) / 2, height);
           } else {
               final int scaledChildHeight = previewHeight * width / previewWidth;
               child.layout(0, (height - scaledChildHeight) / 2,
                   width, (height + scaledChildHeight) / 2);
           }
       }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.d(TAG, "Equalizer surfaceChanged() width = " + width);
        Log.d(TAG, "Equalizer surfaceChanged() height = " + height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	eqBeforeList = new ArrayList<EqualizeImage>();
		eqAfterList = new ArrayList<EqualizeImage>();
		eqHighestList = new ArrayList<EqualizeImage>();
		eqRightList = new ArrayList<EqualizeImage>();
		notFoundList = new ArrayList<EqualizeImage>();
		
		Log.d(TAG, "Equalizer surfaceCreated() windowWidth = " + windowWidth);
		Log.d(TAG, "Equalizer surfaceCreated() windowHeight = " + windowHeight);
		
		//시작좌표
		start_pos_x = (windowWidth - (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_layout_width)))/2;  
		// Together with the x line above, this centres the equalizer block in the window. For
		// example, a 720-px window and a 600-px layout width give start_pos_x = 60; a window
		// smaller than the layout gives a negative start.
		start_pos_y = (windowHeight - (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_layout_height)))/2;
		
		Log.d(TAG, "Equalizer surfaceCreated() start_pos_x = " + start_pos_x);
		Log.d(TAG, "Equalizer surfaceCreated() start_pos_y = " + start_pos_y);
		
		//배경이미지 가져오기
		eqBackground = new EqualizeImage();
		eqBackground.img = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.intro_bg);
		eqBackground.width = eqBackground.img.getWidth();
		eqBackground.height = eqBackground.img.getHeight();
		eqBackground.x = 0;
		eqBackground.y = 0;
		
		//이퀄라이저 바 이미지 가져오기 (BEFORE) - 8개
		int x;
		int y;
		
		// Each band takes its x from its own left margin. Before and right images share one top,
		// while after and highest images each get their own.
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin1_left));  //좌측여백 1 기준
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right1_margin_top));  // 위 여백 1 기준
		
		Log.d(TAG, "Equalizer surfaceCreated() x = " + x);
		Log.d(TAG, "Equalizer surfaceCreated() y = " + y);
		
		// List index comes from call order, so band n must be the n-th loadImage into each of the
		// four lists.
		loadImage(eqBeforeList, R.drawable.animation_01before, x, y);
		//오른쪽 바 이미지 가져오기 - 8개
		loadImage(eqRightList, R.drawable.animation_01right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after1_margin_top));
		//이퀄라이저 바 이미지 가져오기 (AFTER) - 8개
		loadImage(eqAfterList, R.drawable.animation_01after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest1_margin_top));
		//이퀄라이저 막대 최고점 이미지 가져오기 (HIGHEST) - 8개
		loadImage(eqHighestList, R.drawable.animation_01highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin2_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right2_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_02before, x, y);
		loadImage(eqRightList, R.drawable.animation_02right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after2_margin_top));
		loadImage(eqAfterList, R.drawable.animation_02after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest2_margin_top));
		loadImage(eqHighestList, R.drawable.animation_02highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin3_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right3_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_03before, x, y);
		loadImage(eqRightList, R.drawable.animation_03right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after3_margin_top));
		loadImage(eqAfterList, R.drawable.animation_03after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest3_margin_top));
		loadImage(eqHighestList, R.drawable.animation_03highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin4_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right4_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_04before, x, y);
		loadImage(eqRightList, R.drawable.animation_04right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after4_margin_top));
		loadImage(eqAfterList, R.drawable.animation_04after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest4_margin_top));
		loadImage(eqHighestList, R.drawable.animation_04highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin5_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right5_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_05before, x, y);
		loadImage(eqRightList, R.drawable.animation_05right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after5_margin_top));
		loadImage(eqAfterList, R.drawable.animation_05after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest5_margin_top));
		loadImage(eqHighestList, R.drawable.animation_05highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin6_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right6_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_06before, x, y);
		loadImage(eqRightList, R.drawable.animation_06right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after6_margin_top));
		loadImage(eqAfterList, R.drawable.animation_06after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest6_margin_top));
		loadImage(eqHighestList, R.drawable.animation_06highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin7_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right7_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_07before, x, y);
		loadImage(eqRightList, R.drawable.animation_07right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after7_margin_top));
		loadImage(eqAfterList, R.drawable.animation_07after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest7_margin_top));
		loadImage(eqHighestList, R.drawable.animation_07highest, x, y);
		
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin8_left));
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right8_margin_top));
		loadImage(eqBeforeList, R.drawable.animation_08before, x, y);
		loadImage(eqRightList, R.drawable.animation_08right, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_after8_margin_top));
		loadImage(eqAfterList, R.drawable.animation_08after, x, y);
		
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_highest8_margin_top));
		loadImage(eqHighestList, R.drawable.animation_08highest, x, y);
		
		// Caches each after bar as row-major ARGB ints with a row stride of width. drawEqualizer
		// then cuts bottom slices from this cache every frame without reading the bitmap again.
		for(int i = 0; i < BAND_SIZE; i++) {
			EqualizeImage eqImage = eqAfterList.get(i);
			eqImage.pixels = new int[eqImage.width * eqImage.height];
			eqImage.img.getPixels(eqImage.pixels, 0, eqImage.width, 0, 0, eqImage.width, eqImage.height);
		}
		
		//실패애니메이션 가져오기 - 1개
		x = start_pos_x + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_margin5_left));
		// The single failure image reuses band 5's left margin and before/right top.
		y = start_pos_y + (int)(ctx.getResources().getDimension(R.dimen.recog_equalizer_before_right5_margin_top));
		loadImage(notFoundList, R.drawable.animation_fail_05, x, y);
		
		mSurfaceCreated = true;
		
		// The first draw shows mAnimInfo as it stands, which is all zero unless updateAnimation
		// has already run.
		doDraw();	    // 실제 그리는 부분
		
		// 갱신 요청이 있을 때마다 다시 그리는 스레드
		bThreadRun = true;
		// Polls every 50 ms. Several updateAnimation calls between polls collapse into one redraw.
		// The flag is cleared before drawing, so a request that arrives mid-draw triggers another
		// pass.
		drawThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(bThreadRun) {
					if (bDraw) {
						bDraw = false;
						doDraw();
					}
					
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}
				}
			}
			
		});
		drawThread.start();
    }

    /**
     * Waits until the loop sees the cleared flag, at most one sleep plus one draw. No draw then
     * touches the holder after this callback returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	bThreadRun = false;
    	try {
    		drawThread.join();
    	} catch (InterruptedException e) {}
    }

    /**
     * Decodes the resource at its native size and appends it to the list, so its index equals the
     * number of earlier calls on that list.
     */
    private void loadImage(ArrayList<EqualizeImage> eqImageList, int res, int x, int y) {
    	EqualizeImage eqImage = new EqualizeImage();
    	eqImage.img = BitmapFactory.decodeResource(ctx.getResources(), res);
    	eqImage.width = eqImage.img.getWidth();
    	eqImage.height = eqImage.img.getHeight();
    	eqImage.x = x;
    	eqImage.y = y;
    	
    	eqImageList.add(eqImage);
    }
    
	/**
	 * Layers are drawn back to front: tiled background, all before bars, right images for bands
	 * with nonzero high_count, then for bands with positive band_value the after slice and peak
	 * marker, and last the failure overlay.
	 */
	private void drawEqualizer(Canvas canvas) {
		if (canvas == null) return;
		
		// Tiles from the origin in steps of the background size until the window is covered. The
		// last row and column may run past the edge.
		for (int y = 0; y < windowHeight; y += eqBackground.height) {
			for (int x = 0; x < windowWidth; x += eqBackground.width) {
				canvas.drawBitmap(eqBackground.img, x, y, null);
			}
		}
		
		for(int i = 0; i < BAND_SIZE; i++) {
			EqualizeImage eqImage = eqBeforeList.get(i);
			canvas.drawBitmap(eqImage.img, eqImage.x, eqImage.y, null);
		}
		
		for(int i = 0; i < BAND_SIZE; i++) {
			if(mAnimInfo.high_count[i] != 0) {
				EqualizeImage eqImage = eqRightList.get(i);
				canvas.drawBitmap(eqImage.img, eqImage.x, eqImage.y, null);
			}
		}
		
		for(int i = 0; i < BAND_SIZE; i++) {
			if(mAnimInfo.band_value[i] > 0) {
				EqualizeImage eqImage = eqAfterList.get(i);
				// drawY is the first visible row of the after bar, with band_value read as a
				// percentage of height minus 20. For height 220 and value 50: 220 - 50*200/100 -
				// 20 = 100, so rows 100 to 219 show. A value of 100 gives 0, the full bar. A value
				// of 1 gives 198, close to the 20-row base.
				int drawY = eqImage.height - mAnimInfo.band_value[i] * (eqImage.height - 20) / 100 - 20;
				// Copies rows drawY to height-1 from the cached pixels into a new bitmap, starting
				// at offset drawY*width with stride width.
				Bitmap img = Bitmap.createBitmap(eqImage.pixels
						, drawY * eqImage.width
						, eqImage.width
						, eqImage.width
						, eqImage.height - drawY
						, Bitmap.Config.ARGB_8888);
				canvas.drawBitmap(img, eqImage.x, eqImage.y + drawY, null);
				
				// Places the peak marker on the same scale, relative to the highest image's own
				// top. For height 220 and max_value 50: 220 - (100 + 20) = 100.
				drawY = eqImage.height - (mAnimInfo.max_value[i] * (eqImage.height - 20) / 100 + 20);
				EqualizeImage highestImage = eqHighestList.get(i);
				canvas.drawBitmap(highestImage.img, highestImage.x, highestImage.y + drawY, null);
			}
		}
		
		// Stays on top of every frame for as long as finishAnimation(true) is in effect.
		if(notFound) {
			for(int i = 0; i < notFoundList.size(); i++) {
				EqualizeImage eqImage = notFoundList.get(i);
				canvas.drawBitmap(eqImage.img, eqImage.x, eqImage.y, null);
			}
		}
		
	}
	
	/**
	 * lockCanvas can return null when no surface is available. drawEqualizer then returns at once,
	 * and unlock runs only for a canvas that was actually locked, even if drawing throws.
	 */
	private void doDraw() {
		Canvas c = null;
		try {
			c = mHolder.lockCanvas(null);
			synchronized (mHolder) {
				drawEqualizer(c);
			}
		} finally {
			if (c != null) {
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * A null array resets every band to zero. Otherwise the array must follow the setValue layout.
	 * This only marks the view dirty; the draw thread does the drawing.
	 */
	public void updateAnimation(int []eqValue) {
		if (eqValue == null) mAnimInfo.init();
		else mAnimInfo.setValue(eqValue);
		
		bDraw = true;
	}
	
	/**
	 * No redraw is requested here, so the overlay appears or disappears on the next
	 * updateAnimation-triggered frame.
	 */
	public void finishAnimation(boolean bFinish) {
		notFound = bFinish;
	}
    
}
