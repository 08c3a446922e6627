/*
 * Gives code outside the package access to NoteParameter's package-private fields through static
 * get and set pairs. Each method reads or assigns exactly one field, with no conversion, range
 * check or default. A null param throws NullPointerException.
 */
package beldevel.com.quicknoticeapp;

/**
 * Reads and writes the NoteParameter values that have no public field. ScreenToLayerScale is a
 * percentage, PenMode is 0 for the pen and 1 for the rubber, LoadDraftOnStart is 0 or 1.
 */
public class NoteParameterTranslator {

    public static String getParameterVersion(NoteParameter param) {
        return param.parameterVersion;
    }

    /**
     * The string is stored exactly as given; NoteActivityTest expects "6.1" here after a first
     * start.
     */
    public static void setParameterVersion(NoteParameter param, String value) {
        param.parameterVersion = value;
    }

    public static int getScreenSizeX(NoteParameter param) {
        return param.screenSizeX;
    }

    public static void setScreenSizeX(NoteParameter param, int value) {
        param.screenSizeX = value;
    }

    public static int getScreenSizeY(NoteParameter param) {
        return param.screenSizeY;
    }

    public static void setScreenSizeY(NoteParameter param, int value) {
        param.screenSizeY = value;
    }

    public static int getLayerSizeX(NoteParameter param) {
        return param.layerSizeX;
    }

    public static void setLayerSizeX(NoteParameter param, int value) {
        param.layerSizeX = value;
    }

    public static int getLayerSizeY(NoteParameter param) {
        return param.layerSizeY;
    }

    public static void setLayerSizeY(NoteParameter param, int value) {
        param.layerSizeY = value;
    }

    public static int getScreenToLayerScale(NoteParameter param) {
        return param.screenToLayerScale;
    }

    /**
     * Stored unchanged, so a caller passing a factor instead of a percentage gets no correction
     * here.
     */
    public static void setScreenToLayerScale(NoteParameter param, int value) {
        param.screenToLayerScale = value;
    }

    public static int getRubberSize(NoteParameter param) {
        return param.rubberSize;
    }

    public static void setRubberSize(NoteParameter param, int value) {
        param.rubberSize = value;
    }

    public static int getTouchOffsetXPixels(NoteParameter param) {
        return param.touchOffsetXPixels;
    }

    /**
     * After a calibration with taps averaging (442, 290) against the circle centre (444, 294),
     * NoteActivityTest expects 2 here and 4 for Y.
     */
    public static void setTouchOffsetXPixels(NoteParameter param, int value) {
        param.touchOffsetXPixels = value;
    }

    public static int getTouchOffsetYPixels(NoteParameter param) {
        return param.touchOffsetYPixels;
    }

    public static void setTouchOffsetYPixels(NoteParameter param, int value) {
        param.touchOffsetYPixels = value;
    }

    public static int getLoadDraftOnStart(NoteParameter param) {
        return param.loadDraftOnStart;
    }

    /**
     * Any int is stored, not just 0 or 1; readers have to handle other values themselves.
     */
    public static void setLoadDraftOnStart(NoteParameter param, int value) {
        param.loadDraftOnStart = value;
    }

    public static int getPenMode(NoteParameter param) {
        return param.penMode;
    }

    /**
     * As with LoadDraftOnStart, nothing limits the value to 0 or 1.
     */
    public static void setPenMode(NoteParameter param, int value) {
        param.penMode = value;
    }

    /**
     * Millimetres as typed in the options screen; at the test screen's 160 dpi, 10 mm are drawn 62
     * px apart.
     */
    public static int getHorizontalGridInMm(NoteParameter param) {
        return param.horizontalGridInMm;
    }

    public static void setHorizontalGridInMm(NoteParameter param, int value) {
        param.horizontalGridInMm = value;
    }

    public static int getVerticalGridInMm(NoteParameter param) {
        return param.verticalGridInMm;
    }

    public static void setVerticalGridInMm(NoteParameter param, int value) {
        param.verticalGridInMm = value;
    }
}
