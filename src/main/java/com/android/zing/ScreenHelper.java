/*
 * Snapshots the display metrics into public fields, and each getInstance call builds a new object.
 * Pixel sizes are converted to dp, the configuration's size bits are mapped to ScreenType, and the
 * dpi is mapped to DensityType. The physical diagonal in inches comes from the per-axis dpi. Field
 * initializers run before the constructor body, so if any step throws, the stack trace is printed,
 * fields already set keep their measured values, and the rest keep their declared defaults.
 */
package com.android.zing;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenHelper {

	private ScreenHelper(final Context context) {
		try {
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);

			this.widthPixels = metrics.widthPixels;
			this.heightPixels = metrics.heightPixels;
			this.densityDpi = metrics.densityDpi;
			this.density = metrics.density;
			
			// dp = px * 160 / dpi, so a 1080 px wide screen at 480 dpi gives 1080 * 160 / 480 =
			// 360 dp.
			this.widthDp = this.widthPixels * (Double.valueOf(DisplayMetrics.DENSITY_DEFAULT) / Double.valueOf(this.densityDpi));
			this.heightDp = this.heightPixels * (Double.valueOf(DisplayMetrics.DENSITY_DEFAULT) / Double.valueOf(this.densityDpi));
			
			final int screenLayout = context.getResources().getConfiguration().screenLayout;
			final int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// Any size value other than small, normal or large, including an undefined one, falls
			// through to XLARGE.
			this.screenType = (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) ? ScreenType.SMALL : (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? ScreenType.NORMAL : (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ? ScreenType.LARGE : ScreenType.XLARGE;
			
			DensityType densityType = DensityType.MEDIUM;
			// 120, 160, 240, 320 and 480 dpi are matched; every other density stays MEDIUM.
			switch (this.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					densityType = DensityType.LOW;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					densityType = DensityType.MEDIUM;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					densityType = DensityType.HIGH;
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					densityType = DensityType.XHIGH;
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					densityType = DensityType.XXHIGH;
					break;
			}
			this.densityType = densityType;

			// Width and height in physical inches are squared for the Pythagorean diagonal; for
			// example, 3 in by 4 in gives 5 in.
			final double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
			final double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
			this.inches = Math.sqrt(x + y);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public double inches = 0;
	public int widthPixels = 0;
	public int heightPixels = 0;
	public double widthDp = 0;
	public double heightDp = 0;
	public int densityDpi = 0;
	public float density = 0;
	public ScreenType screenType = ScreenType.NORMAL;
	public DensityType densityType = DensityType.MEDIUM;

	public static ScreenHelper getInstance(final Context context) {
		return new ScreenHelper(context);
	}
	
	public static enum ScreenType {
		SMALL,
		NORMAL,
		LARGE,
		XLARGE
	}
	
	public static enum DensityType {
		LOW,
		MEDIUM,
		HIGH,
		XHIGH,
		XXHIGH
	}

	/**
	 * Scale factors relative to 160 dpi, each matching a DensityType's dpi divided by 160; for
	 * example, 240 / 160 = 1.5 for HDPI and 120 / 160 = 0.75 for LDPI.
	 */
	public final class DensityScaleRatio {
		public static final double SCREEN_SCALE_MDPI = 1.0;
		public static final double SCREEN_SCALE_LDPI = 0.75;
		public static final double SCREEN_SCALE_HDPI = 1.5;
		public static final double SCREEN_SCALE_XHDPI = 2.0;
		public static final double SCREEN_SCALE_XXHDPI = 3.0;
	}
	
	public final String getAllInfo() {
		return "Inches: " + this.inches 
				+ "\nWidth (px): " + this.widthPixels
				+ "\nHeight (px): " + this.heightPixels
				+ "\nWidth (dp): " + this.widthDp
				+ "\nHeight (dp): " + this.heightDp
				+ "\nDensity (dpi): " + this.densityDpi
				+ "\nDensity type: " + this.densityType
				+ "\nScreen type: " + this.screenType;
	}
}
