/*
 * Takes one snapshot of the default display's metrics in the private constructor and stores it in
 * public fields. getInstance builds a fresh snapshot on every call, so values reflect the display
 * at that moment. From the raw pixels and dpi it derives dp sizes, a density bucket, a size class
 * and a physical diagonal. If reading the metrics throws, the fields keep their defaults.
 */
package com.android.zing.dbg;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Acquire some information of screen such as inches, density and so on
 */
public final class ScreenHelper {

    /** Density level of the screen */
    public enum DensityType {
        LOW, MEDIUM, HIGH, XHIGH, XXHIGH
    }

    /** Screen type, divided into 4 different kinds: small, normal, large, xlarge*/
    public enum ScreenType {
        SMALL, NORMAL, LARGE, XLARGE
    }

    public double inches = 0.0f;
    public int widthPixels = 0;
    public int heightPixels = 0;
    public double widthDp = 0.0f;
    public double heightDp = 0.0f;
    public int densityDpi = 0;
    public float density = 0.0f;

    public ScreenType screenType = ScreenType.NORMAL;
    public DensityType densityType = DensityType.MEDIUM;

    public final class DensityScaleRatio {

        /**
         * Scale of each density bucket relative to mdpi, such as xhdpi drawing 2 pixels per dp.
         */
        public static final double SCREEN_SCALE_LDPI = 0.75f;
        public static final double SCREEN_SCALE_MDPI = 1f;
        public static final double SCREEN_SCALE_HDPI = 1.5f;
        public static final double SCREEN_SCALE_XHDPI = 2f;
        public static final double SCREEN_SCALE_XXHDPI = 3f;
    }

    private ScreenHelper(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
            densityDpi = dm.densityDpi;
            density = dm.density;

            // dp = px * 160 / dpi, for example 1080 px at 480 dpi gives 360 dp; a densityDpi of 0
            // gives Infinity through double division instead of throwing.
            widthDp = widthPixels * (Double.valueOf(DisplayMetrics.DENSITY_DEFAULT) / Double.valueOf(densityDpi));
            heightDp = heightPixels * (Double.valueOf(DisplayMetrics.DENSITY_DEFAULT) / Double.valueOf(densityDpi));
            screenType = appraiseScreenLevel(context);
            densityType = appraiseDensityLevel(densityDpi);

            // inch
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            // Diagonal from the physical dpi on each axis, for example 1080 / 440 and 1920 / 440
            // give sqrt(6.02 + 19.04), about 5.0 inches; int divided by float keeps the fraction.
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            inches = Math.sqrt(x + y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ScreenHelper getInstance(Context context) {
        return new ScreenHelper(context);
    }

    /**
     * Leaves out the density scale field; values use default Java number formatting.
     */
    public String getAllInfo() {
        StringBuilder info = new StringBuilder();
        info.append("Inches: ");
        info.append(inches).append("\n");
        info.append("Width (px): ").append(widthPixels).append("\n");
        info.append("Height (px): ").append(heightPixels).append("\n");
        info.append("Width (dp): ").append(widthDp).append("\n");
        info.append("Height (dp): ").append(heightDp).append("\n");
        info.append("Density (dpi): ").append(densityDpi).append("\n");
        info.append("Density type: ").append(densityType).append("\n");
        info.append("Screen type: ").append(screenType);

        return info.toString();
    }

    /**
     * Determine rational level of DENSITY_TYPE based on current
     * density (dpi)
     */
    private DensityType appraiseDensityLevel(int densityDpi) {
        // Any dpi outside the five listed buckets, such as 420, stays MEDIUM.
        DensityType level = DensityType.MEDIUM;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                level = DensityType.LOW;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                level = DensityType.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                level = DensityType.HIGH;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                level = DensityType.XHIGH;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                level = DensityType.XXHIGH;
                break;
        }

        return level;
    }

    /**
     * Determine screen type based on the screen layout size
     */
    private ScreenType appraiseScreenLevel(Context context) {
        ScreenType ret;

        final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ret = ScreenType.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ret = ScreenType.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ret = ScreenType.LARGE;
                break;
            // Covers XLARGE and also an undefined size, which is reported as XLARGE too.
            default:
                ret = ScreenType.XLARGE;
        }

        return ret;
    }
}
