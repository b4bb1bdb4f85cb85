/*
 * Reshapes each bitmap for Universal Image Loader: it first crops it square, then optionally turns
 * it gray and optionally rounds its corners.
 */
package com.lannonix.unicorn.image_loader.bitmap_processor;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.lannonix.unicorn.tools.BitmapUtils;

public class CircularBitmapProcessor implements BitmapProcessor {

	public boolean isGray;
	public boolean roundedCorner;



	/**
	 * The no-arg and one-arg constructors leave roundedCorner false, so only the two-arg form
	 * rounds.
	 */
	public CircularBitmapProcessor(){
		this(false);
	}

	public CircularBitmapProcessor(boolean isGray){

		this.isGray = isGray;
	}

	public CircularBitmapProcessor(boolean isGray, boolean roundedCorner){

		this.isGray = isGray;
		this.roundedCorner = roundedCorner;
	}


	@Override
	public Bitmap process(Bitmap srcBitmap) {

		Bitmap bitmap = BitmapUtils.cropSquareBimtap(srcBitmap);

		if(isGray){

			bitmap = BitmapUtils.grayBitmap(bitmap);
		}

		if(roundedCorner){

			// Integer division gives the radius: a width of 100 gives 50, and 101 also gives 50.
			int roundPx = bitmap.getWidth()/2 ;
			bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, roundPx);
		}

		return bitmap;
	}
}
