package co.galtalin.android;

/**
 * Attribute arrays of the custom views, read with literal indices. They are aapt's own arrays
 * (declared in res/values/attrs.xml), whose ids come sorted as obtainStyledAttributes needs:
 * MaterialProgressBar {color, thickness}, WifiIconView {color}, ArrowView {color, direction}.
 */
public final class Styleables {

    public static final int[] MaterialProgressBar = R.styleable.MaterialProgressBar;
    public static final int[] WifiIconView = R.styleable.WifiIconView;
    public static final int[] ArrowView = R.styleable.ArrowView;

    private Styleables() {
    }
}
