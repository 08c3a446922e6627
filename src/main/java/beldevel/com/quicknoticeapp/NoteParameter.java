/*
 * Bundles the drawing settings and the current screen command in one serializable object that the
 * activities hand to each other. Public fields are read and written directly, and the
 * package-private ones go through NoteParameterTranslator. clone makes a field-by-field copy,
 * which is enough because every field is a primitive or a String.
 */
package beldevel.com.quicknoticeapp;

import java.io.Serializable;

/**
 * The app's settings and the command passed between its screens. It is saved to
 * noteparameter.ser and travels as the "key" extra. The values without a public field are reached
 * through NoteParameterTranslator; they start at 0 or empty, so that NoteActivity's migrations
 * fill them.
 */
public class NoteParameter implements Serializable, Cloneable {

    /**
     * 0xFF000000 is opaque black as an ARGB int.
     */
    public int drawingColor = 0xFF000000;
    public int strokeWidth = 5;
    public int command = 0;
    public String filename = "";
    public String mailAdress = "";
    public int autoScrollHorizontal = 0;
    public int autoScrollVertical = 0;

    String parameterVersion = "";
    int screenSizeX = 0;
    int screenSizeY = 0;
    int layerSizeX = 0;
    int layerSizeY = 0;
    int screenToLayerScale = 0;
    int rubberSize = 0;
    int touchOffsetXPixels = 0;
    int touchOffsetYPixels = 0;
    int loadDraftOnStart = 0;
    int penMode = 0;
    int horizontalGridInMm = 0;
    int verticalGridInMm = 0;

    @Override
    public NoteParameter clone() {
        try {
            return (NoteParameter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
