/*
 * Runs a landscape drawing screen for handwritten notes: it fixes reverse landscape, keeps the
 * display on, and turns touches into pen strokes, eraser sweeps, scrolling of a larger layer and
 * taps on five bottom-right pictograms. setupEnvironment runs once from onResume. It loads and
 * migrates the stored NoteParameter, builds a DrawingEngine, and then either starts a touch
 * calibration or draws the frame, grids and position minimap. Each touch is corrected by
 * calibrateX/calibrateY and routed by screen region. A drag in the drawing area is drawn live on
 * the screen canvas, then on lift smoothed into a B-spline that the engine turns into drawing
 * objects. The param object is handed to the dialogs and the options activity, and onDestroy
 * writes it back to file, saving the draft image first when enabled.
 */
package beldevel.com.quicknoticeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import beldevel.com.quicknoticeapp.dialogs.ColorDialog;
import beldevel.com.quicknoticeapp.dialogs.FragmentDialogBase;
import beldevel.com.quicknoticeapp.dialogs.PenDialog;
import beldevel.com.quicknoticeapp.dialogs.PictogramHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Owns all drawing state for one note session: the engine, the canvas over its screen bitmap, the
 * pen, gesture coordinates and calibration progress. It also receives callbacks from the pen and
 * color dialogs.
 */
public class NoteActivity extends Activity implements FragmentDialogBase.OnFragmentInteractionListener
{
    // ============== instance variables ============================================================

    private String version = "6.1";
    private int versionValue = 61;

    /**
     * Canvas over the engine's screen bitmap shown in imgView; live strokes, bounds, grids,
     * calibration screen and pictograms are all painted here. Replaced whenever initObjects builds
     * a new engine.
     */
    private Canvas canvasBm;

    private NoteParameter param = null;
    /**
     * Makes freeResources run its work only once.
     */
    private boolean resourcesFreed = false;

    /**
     * True while the zoom pictogram's view is shown; the next tap anywhere ends it instead of
     * drawing.
     */
    private boolean showFullScreen = false;

    /**
     * Screen-to-layer factor. The parameter file stores it as a whole percent, so 25 means 0.25,
     * and both axes always get the same value.
     */
    private float screenToLayerScaleX = 0.25f;
    private float screenToLayerScaleY = 0.25f;

    private Paint pDraw;

    /**
     * Pixels per inch from the display metrics, -1 until setupEnvironment runs; used to space the
     * millimetre grids.
     */
    private float yDpi = -1;
    private float xDpi = -1;

    private float screenWidth;
    private float screenHeight;
    private float worldWidth;
    private float worldHeight;

    /**
     * Previous point of the running gesture. -1 means no gesture is in progress, and then
     * handleActionMove ignores moves.
     */
    private float oldX = -1;
    private float oldY = -1;

    private float lastDownX = -1;
    private float lastDownY = -1;
    private float lastUpX = -1;
    private float lastUpY = -1;
    /**
     * Last lift point inside the drawing area; drawDrawingBounds uses it to place the marker in
     * the position minimap.
     */
    private float lastUpXDraw = -1;
    private float lastUpYDraw = -1;
    private float lastMoveX = -1;
    private float lastMoveY = -1;

    /**
     * Largest x and y reached by live pen segments.
     */
    private float maxValueX = 0.0f;
    private float maxValueY = 0.0f;

    private ImageView imgView = null;

    /**
     * Fractions that split the screen into regions: below bottomScale of the height lies the
     * bottom strip, and left of leftScale of the width lies the left scroll strip. At 1920x1080
     * with leftScale 0.075 the borders are x 144 and y 972.
     */
    private float bottomScale = 0.9f;
    private float leftScale = 0.1f;

    /**
     * Points of the stroke being drawn. The first move also adds the start point, so a stroke has
     * at least two points before the lift.
     */
    private List<MyPointF> pointList = new ArrayList<>();

    /**
     * Records that the start point of the current stroke is already in pointList.
     */
    private boolean pointStartSet = false;

    private DrawingEngine engine = null;

    private PictogramHandler pictogramHandler;

    /**
     * While true, every touch goes to the calibration screen instead of drawing or scrolling.
     */
    private boolean needCalibration = false;
    /**
     * Counts calibration screens drawn. It starts at -1, so the first draw, made before any tap,
     * brings it to 0, and each tap adds one.
     */
    private int calibrationTime;

    // ============== lifecycle callbacks ===========================================================

    @Override   // Android
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);

        // Orientation is fixed; setupEnvironment makes the width the long side to match.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        // Cleared again in freeResources.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override   // Android
    protected void onResume()
    {
        super.onResume();
        // The engine exists after the first setup, so returning from the options activity or a
        // dialog keeps the current drawing instead of rebuilding it.
        if (engine != null)
            return;

        setupEnvironment();
    }

    /**
     * Set by setupEnvironment. It is false when no parameter file could be read, and
     * needsInitialCalibration then forces calibration.
     */
    boolean paramFileWasExisting = false;

    private void setupEnvironment()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        yDpi = metrics.ydpi;
        xDpi = metrics.xdpi;

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        ///////////////////// correct screen values /////////////////

        if (screenHeight > screenWidth) {
            // If the metrics describe portrait, width and height are swapped together with xDpi
            // and yDpi, so the width is the long side as in the requested landscape orientation.
            float tmp = yDpi;
            yDpi = xDpi;
            xDpi = tmp;

            tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        ///////////////////// read existing NoteParameter /////////////////

        paramFileWasExisting = true;
        // A null result means no usable file, and a fresh NoteParameter is used instead.
        param = NoteEnv.noteEnvParameterFromFile(
                NoteEnv.getNoteEnvParameterFullName(this));
        if (param == null) {
            paramFileWasExisting = false;
            param = new NoteParameter();
        }

        ///////////////////// adjust NoteParameter /////////////////

        NoteParameterTranslator.setScreenSizeX(param, (int) screenWidth);
        // Screen sizes are stored before migration because the 3.6 step derives the touch offsets
        // from them.
        NoteParameterTranslator.setScreenSizeY(param, (int) screenHeight);

        migrateNoteParameter();

        // Read after migration, which fills missing layer sizes with the screen size and a missing
        // scale with 25 percent.
        worldWidth = NoteParameterTranslator.getLayerSizeX(param);
        worldHeight = NoteParameterTranslator.getLayerSizeY(param);

        screenToLayerScaleX = NoteParameterTranslator.getScreenToLayerScale(param) / 100.0f;
        screenToLayerScaleY = screenToLayerScaleX;

        ///////////////////// correct left scroll bounds /////////////////

        if (screenWidth >= 1000) {
            // Wide screens get a narrower left strip: 1920 px gives 144 px instead of 192.
            leftScale = 0.075f;
        }

        ///////////////////// init objects /////////////////

        initObjects(null, null);

        ///////////////////// draw the draft /////////////////

        needCalibration = needsInitialCalibration();
        // During calibration the bounds are not drawn and the draft is not loaded on this start.
        if (needCalibration) {
            initTouchCoordinatesCalibration();
            calibrateTouchCoordinates(-1,-1);
            return;
        }

        drawDrawingBounds();

        // Only the first setup loads the saved draft screen.png, and only when load-draft-on-start
        // is set; the 3.8 migration switches it on for older files.
        if (isFirstOnResume
                && NoteParameterTranslator.getLoadDraftOnStart(param) != 0) {

            isFirstOnResume = false;

            handleLoadFile("screen.png");
        }
    }

    /**
     * Calibration is needed for a fresh parameter set, or for one whose version number is below
     * versionValue. A file migrated only up to 4.0 gives 40 < 61.
     */
    private boolean needsInitialCalibration()
    {
        if (! paramFileWasExisting) return true;

        return getNoteParameterVersion() < versionValue;
    }

    /**
     * Each step reads the current version and returns if it is already at or past its target;
     * otherwise it stamps its own target. The steps must therefore run oldest first to carry a
     * file with no version up to 4.0.
     */
    private void migrateNoteParameter()
    {
        if (NoteActivity.this.param == null)
            return;
        ///////////////////// generate 3.5, if necessary /////////////////

        migrateNoteParameterTo_3_5();

        migrateNoteParameterTo_3_6();

        migrateNoteParameterTo_3_7();

        migrateNoteParameterTo_3_8();

        migrateNoteParameterTo_3_9();

        migrateNoteParameterTo_4_0();
    }

    private void migrateNoteParameterTo_3_5()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        // Strips the dots and parses the rest: "3.5" gives 35, and a null or empty string counts
        // as 0.
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                    Integer.valueOf(versionString.replaceAll("\\.", ""));
        // Runs for stored versions up to and including 3.5.
        if (version > 35) // String 3.5 -> int 35
            return;

        NoteParameterTranslator.setParameterVersion(param, "3.5");

        // A rubber size of 0 becomes 40, which gives a 40 px erase square around the touch.
        if (NoteParameterTranslator.getRubberSize(param) == 0)
            NoteParameterTranslator.setRubberSize(param, 40);

        // A missing or non-positive layer size defaults to the screen size; both the field and the
        // parameter are set.
        int tmp = NoteParameterTranslator.getLayerSizeX(param);
        if (tmp <= 0) {
            worldWidth = screenWidth;
            NoteParameterTranslator.setLayerSizeX(param, (int) worldWidth);
        }
        else
            worldWidth = tmp;

        tmp = NoteParameterTranslator.getLayerSizeY(param);
        if (tmp <= 0) {
            worldHeight = screenHeight;
            NoteParameterTranslator.setLayerSizeY(param, (int) worldHeight);
        }
        else
            worldHeight = tmp;

        // A missing scale becomes 0.25, stored as 25.
        tmp = NoteParameterTranslator.getScreenToLayerScale(param);
        if (tmp <= 0) {
            screenToLayerScaleX = 0.25f;
            screenToLayerScaleY = screenToLayerScaleX;
            NoteParameterTranslator.setScreenToLayerScale(param, (int)(screenToLayerScaleX * 100));
        }
        else {
            screenToLayerScaleX = tmp / 100.0f;
            screenToLayerScaleY = screenToLayerScaleX;
        }
    }

    private void migrateNoteParameterTo_3_6()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));
        if (version >= 36)
            return;

        NoteParameterTranslator.setParameterVersion(param, "3.6");

        // A zero offset is replaced by an estimate. X gets 2.5 percent of half the screen width
        // and Y 2.5 percent of the height, so 1920x1080 gives 24 and 27 pixels.
        int tmp = NoteParameterTranslator.getTouchOffsetXPixels(param);
        if (tmp == 0) {
            tmp = (int)(NoteParameterTranslator.getScreenSizeX(param) / 2.0f * 0.025f);
            NoteParameterTranslator.setTouchOffsetXPixels(param, tmp);
        }

        tmp = NoteParameterTranslator.getTouchOffsetYPixels(param);
        if (tmp == 0) {
            tmp = (int)(NoteParameterTranslator.getScreenSizeY(param) * 0.025f);
            NoteParameterTranslator.setTouchOffsetYPixels(param, tmp);
        }
    }

    private void migrateNoteParameterTo_3_7()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));
        if (version >= 37)
            return;

        // Only stamps the version; no fields change in this step or in the 3.9 and 4.0 steps.
        NoteParameterTranslator.setParameterVersion(param, "3.7");
    }

    private void migrateNoteParameterTo_3_8()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));
        if (version >= 38)
            return;

        // Files older than 3.8 get load-draft-on-start switched on.
        NoteParameterTranslator.setLoadDraftOnStart(param, 1);

        NoteParameterTranslator.setParameterVersion(param, "3.8");
    }

    private void migrateNoteParameterTo_3_9()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));
        if (version >= 39)
            return;

        NoteParameterTranslator.setParameterVersion(param, "3.9");
    }

    private void migrateNoteParameterTo_4_0()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));
        if (version >= 40)
            return;

        NoteParameterTranslator.setParameterVersion(param, "4.0");
    }

    /**
     * Uses the same dot-stripping parse as the migration steps.
     */
    private int getNoteParameterVersion()
    {
        String versionString = NoteParameterTranslator.getParameterVersion(param);
        int version =
                ((versionString == null) || "".equals(versionString)) ? 0 :
                        Integer.valueOf(versionString.replaceAll("\\.", ""));

        return version;
    }

    /**
     * Resets the gesture state, attaches the touch listener and builds a new engine. With no
     * bitmap the engine is empty at the current sizes; otherwise it is built from orgBitmap and
     * metaPath. Every call, including each file load, replaces the whole drawing state.
     */
    private void initObjects(Bitmap orgBitmap, String metaPath)
    {
        showFullScreen = false;

        oldX = -1;
        oldY = -1;

        lastDownX = -1;
        lastDownY = -1;

        lastUpX = -1;
        lastUpY = -1;

        // Zero rather than -1, so drawPositionInfo draws a marker before the first lift; with -1
        // it would draw only the frame.
        lastUpXDraw = 0;
        lastUpYDraw = 0;

        lastMoveX = -1;
        lastMoveY = -1;

        maxValueX = 0.0f;
        maxValueY = 0.0f;

        ////////////////////// init ImageSurface //////////////////////

        imgView = findViewById(R.id.imageView);
        imgView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                handleMotionEvent(event);
                // Important: return false would make further processing. return true stops it again.
                return true;
            }
        });

        imgView.setBackgroundColor(Color.BLACK);

        ////////////////////// init drawing tool //////////////////////

        pDraw = new Paint();
        // The pen takes its color and width from param, and the dialogs and options result refresh
        // it later.
        pDraw.setColor(param.drawingColor);
        pDraw.setStrokeWidth(param.strokeWidth);

        ////////////////////// init drawing objects //////////////////////

        if (orgBitmap == null)
            engine = new DrawingEngine(screenWidth, screenHeight, worldWidth, worldHeight,
                    screenToLayerScaleX, screenToLayerScaleY);
        else
            engine = new DrawingEngine(orgBitmap, metaPath,
                    screenWidth, screenHeight, worldWidth, worldHeight,
                    screenToLayerScaleX, screenToLayerScaleY);

        // Must follow the engine creation, because the canvas and the displayed bitmap belong to
        // the new engine.
        canvasBm = engine.getCanvasScreen();
        imgView.setImageBitmap(engine.getBitmapScreen());

        /////////////////////////////////////////////////////////////////

        createPictogramHandler();
        engine.drawDrawingObjects();

        imgView.invalidate();
    }

    /**
     * Cleared once the draft has been loaded, so the draft loads at most once per activity.
     */
    boolean isFirstOnResume = true;

    /**
     * Builds the bar only once per activity. It is 10 percent of the screen height tall and five
     * of those heights wide, flush right: at 1920x1080 it spans x 1380 to 1920 and y 972 to 1080.
     * handleMotionEvent treats returned values 0 to 4 as pen, color, zoom, clear and menu, the
     * order of the pictures array.
     */
    private void createPictogramHandler()
    {
        if (pictogramHandler != null)
            return;

        float yPixels = screenHeight * bottomScale;
        float heightPictogram = screenHeight - yPixels;
        int leftBorderPictogram = (int)(screenWidth - 5 * heightPictogram);

        int yPix = (int)yPixels;

        pictogramHandler = new PictogramHandler(leftBorderPictogram, (int)screenWidth, (int)screenHeight, yPix);
        pictogramHandler.setCanvas(canvasBm);
        Bitmap[] pictures = new Bitmap[5];
        pictures[0] = BitmapFactory.decodeResource(getResources(), R.raw.stift);
        pictures[1] = BitmapFactory.decodeResource(getResources(), R.raw.color);
        pictures[2] = BitmapFactory.decodeResource(getResources(), R.raw.zoom);
        pictures[3] = BitmapFactory.decodeResource(getResources(), R.raw.clearscreen);
        pictures[4] = BitmapFactory.decodeResource(getResources(), R.raw.menu);
        pictogramHandler.setPictograms(pictures);
    }

    /**
     * Only index 1 is handled. It opens NoteOption01 with param as the "key" extra under request
     * code 1001, which onActivityResult matches.
     */
    public void startActivityForResult(int ix)
    {
        switch(ix)
        {
            case 1:
                Intent intent = new Intent(NoteActivity.this, NoteOption01.class);
                intent.putExtra("key", param);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override // Android
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                this.param.clone();
                // The returned parameter set replaces the current one, and the pen is refreshed
                // from it.
                this.param = (NoteParameter)intent.getSerializableExtra("key");

                pDraw.setStrokeWidth(param.strokeWidth);
                pDraw.setColor(param.drawingColor);

                // A nonzero command asks for a file or calibration action. It is cleared
                // afterwards so the parameter file written on shutdown does not carry it. Without
                // a command, the screen is redrawn with the new settings.
                if (param.command != 0) {
                    handleParamCommand();
                    param.command = 0;
                    param.filename = "";
                }
                else {
                    engine.drawDrawingObjects();
                    drawDrawingBounds();
                    imgView.invalidate();
                }
            }
        }
    }

    /**
     * Command codes: 2 loads the draft, 3 saves the draft, 5 saves a time-stamped copy, 6 loads
     * the file named in param.filename, and 9 restarts the touch calibration.
     */
    private void handleParamCommand()
    {
        if (param.command == 2)
            handleLoadFile("screen.png");
        else if (param.command == 3)
            handleSaveFile();
        else if (param.command == 5)
            handleSaveNamedFile();
        else if (param.command == 6)
            handleLoadFile(param.filename);
        else if (param.command == 9) {
            needCalibration = true;
            initTouchCoordinatesCalibration();
            calibrateTouchCoordinates(-1,-1);
        }
    }

    /**
     * Stamps this code's version before writing the parameter file, which is why the next start
     * skips calibration, then lets the screen sleep again.
     */
    private void freeResources()
    {
        if (resourcesFreed)
            return;
        resourcesFreed = true;

        NoteParameterTranslator.setParameterVersion(param, version);

        NoteEnv.noteEnvParameterToFile(
                NoteEnv.getNoteEnvParameterFullName(this),
                param);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy()
    {
        // With draft loading enabled, the current drawing is saved as screen.png so the next start
        // can reload it.
        if (NoteParameterTranslator.getLoadDraftOnStart(param) != 0)
            handleSaveFile();

        freeResources();

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    // ============== handle events =================================================================

    private float calibrateX(float x)
    {
        // Shifts x by an amount that grows linearly across the width: x + offset * (2x/width - 1).
        // With width 1920 and offset 24, x 0 becomes -24, x 960 is unchanged and x 1440 becomes
        // 1440 + 18 - 6 = 1452.
        float xScreenOffset = NoteParameterTranslator.getTouchOffsetXPixels(param);
        float half = (x / screenWidth) * xScreenOffset;
        float calX = x + half;
        calX = calX - (xScreenOffset - half);

        return calX;
    }

    private float calibrateY(float y)
    {
        // Adds a share of the offset proportional to y: at the top nothing, at the bottom the full
        // offset. With height 1080 and offset 27, y 540 becomes 553.5.
        float yScreenOffset = NoteParameterTranslator.getTouchOffsetYPixels(param);
        float calY = y + (y / screenHeight) * yScreenOffset;

        return calY;
    }

    /**
     * Coordinates are corrected before routing. Calibration mode instead uses the raw event
     * position, because it measures the offsets that the correction applies.
     */
    private void handleMotionEvent(MotionEvent event)
    {
        // adjust calibX, calibY about angular offset
        float x = calibrateX(event.getX());
        float y = calibrateY(event.getY());

        if (needCalibration) {
            float xM = event.getX();
            float yM = event.getY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                calibrateTouchCoordinates(xM, yM);

            // Reset so that a move after the calibration screen closes does not continue a stroke.
            oldX = -1;
            oldY = -1;
            return;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Any tap while the zoom view is shown only returns to the normal view.
            if (showFullScreen) {
                showFullScreen = false;
                handleToggleScreen(x, y);
                return;
            }

            // A pictogram tap opens its dialog or action and returns without starting a gesture.
            int pictogramNumber = pictogramHandler.getTouchedBitmap((int)x, (int)y);
            if (pictogramNumber == 0) {
                startPenDialog();
                return;
            }
            else if (pictogramNumber == 1) {
                startColorDialog();
                return;
            }
            else if (pictogramNumber == 2) {
                showFullScreen = true;
                handleToggleScreen(-1, -1);
                return;
            }
            else if (pictogramNumber == 3) {
                showClearScreenDialog();
                return;
            }
            else if (pictogramNumber == 4) {
                startActivityForResult(1);
                return;
            }
            else if (isDrawingActionBound(x, y)) {
                drawOnScreen(x, y, x, y, pDraw, true);
            }

            lastDownX = x;
            lastDownY = y;

            // Set for every non-pictogram tap, so handleActionMove can scroll or draw from here.
            oldX = x;
            oldY = y;

            return;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastUpX = x;
            lastUpY = y;

            if (showFullScreen)
                return;

            // The marker moves only when both the last move point and the lift lie in the drawing
            // area.
            if (isDrawingActionBoundWithOld(x, y)) {
                // paint last position
                lastUpXDraw = x;
                lastUpYDraw = y;

                drawPositionInfo(x, y);
            }

            // The stroke is finished on every lift outside zoom view, even one that ended in a
            // scroll strip.
            handleActionMoveDrawSpline();

            if (isDrawingActionBoundWithOld(x, y)) {
                // auto scroll right
                autoMoveX(x, y);
            }

            // Ends the gesture, so moves are ignored until the next down.
            oldX = -1;
            oldY = -1;

            return;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            lastMoveX = x;
            lastMoveY = y;

            handleActionMove(x, y);
        }
    }

    /**
     * Acts only when the previous and current points lie in the same region. oldX/oldY keep the
     * last point that acted, so a drag that leaves a region stops acting until it returns.
     */
    private void handleActionMove(float x, float y)
    {
        if (oldX == -1 || oldY == -1)
            return;

        if (isLeftActionBoundWithOld(x, y)) {
            handleActionMoveBitmapY(x, y);

            drawDrawingBounds();

            oldX = x;
            oldY = y;
        }
        else if (isBottomActionBoundWithOld(x, y)) {
            handleActionMoveBitmapX(x, y);

            drawDrawingBounds();

            oldX = x;
            oldY = y;
        }
        else if (isDrawingActionBoundWithOld(x, y)) {
            handleActionMoveDraw(x, y);

            oldX = x;
            oldY = y;
        }
    }

    List<Float> calibListX = new ArrayList<>();
    List<Float> calibListY = new ArrayList<>();

    /**
     * Starts a calibration round with empty offset lists; calibrationTime -1 becomes 0 on the
     * first screen draw.
     */
    private void initTouchCoordinatesCalibration()
    {
        needCalibration = true;
        calibrationTime = -1;
        calibListX = new ArrayList<>();
        calibListY = new ArrayList<>();
    }

    /**
     * Called once with (-1,-1) to draw the first screen, then on each tap with the raw position.
     * Each call repaints the yellow screen with instructions, the number of taps left and the red
     * target in the lower-right corner.
     */
    private void calibrateTouchCoordinates(float x, float y)
    {
        float width = screenWidth;
        float height = screenHeight;
        float relRadius = 0.10f;
        // The radius is 5 percent of the shorter side: 1080 gives 54, so on a 1920x1080 screen the
        // target centre sits at (1856, 1016).
        float radius = ((height > width) ?
                (width * relRadius) : (height * relRadius)) / 2.0f;

        float relFont = 0.05f;
        // Text height is 5 percent of the shorter side, 54 px at 1080; each text line is one
        // height lower.
        float fHeight = (width > height) ? (height * relFont) : (width * relFont);

        Paint pFont;

        ///////////////// erase screen /////////////////

        pFont = new Paint();
        pFont.setColor(Color.YELLOW);
        canvasBm.drawRect(0, 0, width, height, pFont);

        pFont = new Paint();
        pFont.setTextSize(fHeight);
        pFont.setColor(Color.YELLOW);

        ///////////////// display texts /////////////////

        int x0 = 0;
        int y0 = 0;

        String locale = Locale.getDefault().getLanguage();

        // German texts when the default language is "de", English otherwise.
        if ("de".equals(locale)) {
            calibrationTime++;

            pFont.setColor(Color.RED);
            canvasBm.drawText("Eingabefeld ausmessen:", x0 + fHeight, y0 + fHeight * 2, pFont);
            canvasBm.drawText("Tippe 5 mal in die", x0 + fHeight, y0 + fHeight * 3, pFont);
            canvasBm.drawText("Kreismitte ...", x0 + fHeight, y0 + fHeight * 4, pFont);
            canvasBm.drawText("Tippe links oben zum Abbrechen", x0 + fHeight, y0 + fHeight * 5, pFont);

            // calibrationTime is 0 on the first screen, so the shown count runs 5, 4, 3 and so on
            // as taps arrive.
            int n = 5 - calibrationTime;
            canvasBm.drawText(String.valueOf(n), x0 + fHeight, y0 + fHeight * 6, pFont);
        }
        else {
            calibrationTime++;

            pFont.setColor(Color.RED);
            canvasBm.drawText("Input area measurement:", x0 + fHeight, y0 + fHeight * 2, pFont);
            canvasBm.drawText("Tap 5 times into", x0 + fHeight, y0 + fHeight * 3, pFont);
            canvasBm.drawText("center of circle ...", x0 + fHeight, y0 + fHeight * 4, pFont);
            canvasBm.drawText("Tap into left top corner to cancel", x0 + fHeight, y0 + fHeight * 5, pFont);

            int n = 5 - calibrationTime;
            canvasBm.drawText(String.valueOf(n), x0 + fHeight, y0 + fHeight * 6, pFont);
        }

        ///////////////// display point /////////////////

        pFont = new Paint();
        pFont.setColor(Color.RED);
        canvasBm.drawCircle(width - 10 - radius, height - 10 - radius, radius, pFont);

        pFont = new Paint();
        pFont.setColor(Color.YELLOW);
        canvasBm.drawCircle(width - 10 - radius, height - 10 - radius, radius * 0.25f, pFont);

        ///////////////// exit calibration? /////////////////

        if (x != -1 && y != -1) {

            // A tap in the upper-left quarter ends calibration and stores nothing.
            if (x <= width / 2 && y <= height / 2) {
                needCalibration = false;
                imgView.invalidate();
                return;
            }

            // (x,y) is the absolute point where user had pressed

            // The center control has the same vertical and horizontal offset, so hit
            // was made diagonally
            // (screenWidth - offset, screenHeight - offset), but touched point was (x,y), so
            // the horizontal screen offset is
            // -x + screenWidth - offset  and vertical offset is - y + screenHeight - offset

            float xScreenOffset = -x + width - radius - 10;
            float yScreenOffset = -y + height - radius - 10;

            // With the centre at (1856, 1016), a tap at (1840, 1000) records offsets of 16 and 16.
            calibListX.add(xScreenOffset);
            calibListY.add(yScreenOffset);

            // The tap has already raised calibrationTime, so the fifth tap makes it 5. The five
            // recorded offsets are then averaged, truncated to whole pixels and stored, and
            // calibration ends.
            if (calibrationTime >= 5) {
                float xScreenOffsetAverage = 0;
                float yScreenOffsetAverage = 0;

                for (int i=0; i < 5; i++) {
                    xScreenOffsetAverage += calibListX.get(i);
                    yScreenOffsetAverage += calibListY.get(i);
                }
                xScreenOffsetAverage /= 5.0f;
                yScreenOffsetAverage /= 5.0f;

                NoteParameterTranslator.setTouchOffsetXPixels(param, (int)xScreenOffsetAverage);
                NoteParameterTranslator.setTouchOffsetYPixels(param, (int)yScreenOffsetAverage);

                needCalibration = false;
            }
            imgView.invalidate();
        }
        else
            imgView.invalidate();
    }

    /**
     * Paints a diagnostic overlay: an inset frame, the image view's edges, the screen size, the
     * given point, and the calibration radius and circle.
     */
    private void drawTestFrame(float x, float y, int color)
    {
        float width = screenWidth;
        float height = screenHeight;

        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(80);

        ///////////////// display lines /////////////////

        canvasBm.drawLine(10, 10, width - 10, 10, p);
        canvasBm.drawLine(width - 10, 10, width - 10, height - 10, p);
        canvasBm.drawLine(width - 10, height - 10, 10, height - 10, p);
        canvasBm.drawLine(10, height - 10, 10, 10, p);

        String value = String.valueOf((int)x) + ":" + String.valueOf((int)y);

        canvasBm.drawText(String.valueOf(imgView.getLeft()), 400, 100, p);
        canvasBm.drawText(String.valueOf(imgView.getRight()), 600, 100, p);

        canvasBm.drawText(String.valueOf(imgView.getTop()), 400, 200, p);
        canvasBm.drawText(String.valueOf(imgView.getBottom()), 600, 200, p);

        canvasBm.drawText(String.valueOf(screenWidth) + ":" + String.valueOf(screenHeight), 400, 300, p);
        canvasBm.drawText(value, 400, 400, p);

        float relRadius = 0.10f;
        float radius = ((height > width) ?
                (width * relRadius) : (height * relRadius)) / 2.0f;

        canvasBm.drawText("Rad: " + String.valueOf(radius), 400, 500, p);

        p.setColor(Color.RED);
        canvasBm.drawCircle(width - 10 - radius, height - 10 - radius, radius, p);
    }
    // ============== drawing routines ==============================================================

    private void handleActionMoveDraw(float x, float y)
    {
        // Pen mode 1 erases instead of drawing.
        if (NoteParameterTranslator.getPenMode(param) == 1) {
            handleActionRubber(x, y);
            return;
        }

        // The segment goes straight onto the screen canvas for immediate feedback; the stored
        // object is made from the spline on lift.
        canvasBm.drawLine(oldX, oldY, x, y, pDraw);

        handleActionMoveAddSplinePoint(x, y);

        maxValueX = Math.max(maxValueX, Math.max(oldX, x));
        maxValueY = Math.max(maxValueY, Math.max(oldY, y));

        imgView.invalidate();
    }

    private void handleActionRubber(float x, float y)
    {
        // Erases within a square of the rubber size centred on the touch. Size 40 covers (x-20,
        // y-20) to (x+20, y+20).
        float halfSize = NoteParameterTranslator.getRubberSize(param) / 2.0f;

        engine.rubObjects(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void handleActionMoveAddSplinePoint(float x, float y)
    {
        // The first segment also records its start point.
        if (!pointStartSet) {
            pointList.add(new MyPointF(oldX, oldY));
            pointStartSet = true;
        }

        pointList.add(new MyPointF(x, y));
    }

    private void handleActionMoveDrawSpline()
    {
        // A single point is handed to the engine as it is. Any other count is copied, cleared from
        // the list and smoothed with MySpline.bspline, and the engine builds objects from it with
        // the current width and color.
        if (pointList.size() < 2 && pointList.size() > 0) {
            MyPointF[] pf = new MyPointF[pointList.size()];
            for (int i = 0; i < pointList.size(); i++)
                pf[i] = pointList.get(i);
            engine.generateDrawingObjects(pf, param.strokeWidth, param.drawingColor);
            engine.drawDrawingObjects();
            drawDrawingBounds();
            imgView.invalidate();
            return;
        }

        MyPointF[] pf = new MyPointF[pointList.size()];
        for (int i = 0; i < pointList.size(); i++)
            pf[i] = pointList.get(i);
        pointList.clear();
        pointStartSet = false;

        MyPointF[] bSpline = MySpline.bspline(pf);

        engine.generateDrawingObjects(bSpline, param.strokeWidth, param.drawingColor);
        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void drawOnScreen(float sx, float sy, float dx, float dy, Paint paint, boolean repaintImgView)
    {
        // The engine draws the dot using param's stroke width.
        engine.drawOnScreen(sx, sy, dx, dy, paint, param.strokeWidth);

        if (repaintImgView)
            imgView.invalidate();
    }

    private void handleActionMoveBitmapX(float x, float y)
    {
        if (x == oldX)
            return;

        // Horizontal drags scroll three times the finger distance, so a 20 px drag moves 60.
        float moveX = (x - oldX) * 3;
        engine.moveScreenX(moveX);
        engine.drawDrawingObjects();
        imgView.invalidate();
    }

    private void handleActionMoveBitmapY(float x, float y)
    {
        if (y == oldY)
            return;

        // Vertical drags scroll twice the finger distance.
        float moveY = (y - oldY) * 2;
        engine.moveScreenY(moveY);
        engine.drawDrawingObjects();
        imgView.invalidate();
    }

    /**
     * Paints the decorations in a fixed order: red frame, green region borders, scroll arrows,
     * grids, minimap, and finally the pictograms so they sit on top. Callers run it after
     * engine.drawDrawingObjects, so the decorations end up above the drawing.
     */
    private void drawDrawingBounds()
    {
        Paint p = new Paint();
        p.setColor(Color.RED);
        canvasBm.drawLine(0, 0, screenWidth, 0, p);
        canvasBm.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1, p);
        canvasBm.drawLine(0, 0, 0, screenHeight, p);
        canvasBm.drawLine(screenWidth - 1, 0, screenWidth - 1, screenHeight, p);

        imgView.invalidate();

        p.setColor(Color.GREEN);
        canvasBm.drawLine(screenWidth * leftScale, 0, screenWidth * leftScale, screenHeight, p);
        canvasBm.drawLine(0, screenHeight * bottomScale, screenWidth, screenHeight * bottomScale, p);

        drawScrollBars();
        drawHorizontalGridLines();
        drawVerticalGridLines();
        drawPositionInfo(lastUpXDraw, lastUpYDraw);
        pictogramHandler.doDraw(canvasBm);
    }

    private void drawScrollBars()
    {
        drawLeftScrollbar();
        drawBottomScrollbar();
    }

    /*
     * draw an arrow in the left-most scrollbar, to indicate scrolling in y-axis
     */
    private void drawLeftScrollbar()
    {
        float minX = screenWidth * leftScale;
        float maxY = screenHeight * bottomScale;

        Paint pArrow = new Paint();

        // The arrow is mapped from a 0..100 by 0..1000 space onto the left strip. Its line is 10
        // percent of the strip width, 14.4 px for a 144 px strip.
        float strokeWidth = (minX - 0.0f) * 0.10f;

        pArrow.setColor(Color.LTGRAY);
        pArrow.setStrokeWidth(strokeWidth);

        WorldWin win = new WorldWin(0, (int)minX, (int)maxY, 0,
                0.0f, 100.0f, 0.0f, 1000.0f);

        // vertical line
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(750.0f),
                win.toWinX(50.0f), win.toWinY(250.0f), pArrow);

        // top arrow
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(750.0f),
                win.toWinX(25.0f), win.toWinY(650.0f), pArrow);
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(750.0f),
                win.toWinX(75.0f), win.toWinY(650.0f), pArrow);

        // bottom arrow
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(250.0f),
                win.toWinX(25.0f), win.toWinY(350.0f), pArrow);
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(250.0f),
                win.toWinX(75.0f), win.toWinY(350.0f), pArrow);
    }

    /*
     * draw an arrow in the bottom scrollbar, to indicate scrolling in x-axis
     */
    private void drawBottomScrollbar()
    {
        float minX = screenWidth * leftScale;
        float maxY = screenHeight * bottomScale;

        Paint pArrow = new Paint();

        // Line width is 10 percent of the bottom strip height, 10.8 px for a 108 px strip; the
        // arrow is mapped from a 0..1000 by 0..100 space.
        float strokeWidth = (screenHeight - maxY) * 0.10f;

        pArrow.setColor(Color.LTGRAY);
        pArrow.setStrokeWidth(strokeWidth);

        float winWidth = (screenWidth * 0.40f);
        float winHeight = screenHeight;
        WorldWin win = new WorldWin((int)minX, (int)winWidth, (int)winHeight, (int)maxY,
                0.0f, 1000.0f, 0.0f, 100.0f);

        // horizontal line
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(50.0f),
                win.toWinX(250.0f), win.toWinY(50.0f), pArrow);

        // left arrow
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(50.0f),
                win.toWinX(100.0f), win.toWinY(25.0f), pArrow);
        canvasBm.drawLine(win.toWinX(50.0f), win.toWinY(50.0f),
                win.toWinX(100.0f), win.toWinY(75.0f), pArrow);

        // right arrow
        canvasBm.drawLine(win.toWinX(950.0f), win.toWinY(50.0f),
                win.toWinX(750.0f), win.toWinY(50.0f), pArrow);
        canvasBm.drawLine(win.toWinX(950.0f), win.toWinY(50.0f),
                win.toWinX(900.0f), win.toWinY(25.0f), pArrow);
        canvasBm.drawLine(win.toWinX(950.0f), win.toWinY(50.0f),
                win.toWinX(900.0f), win.toWinY(75.0f), pArrow);
    }

    private void drawHorizontalGridLines()
    {
        int mmGridSize = NoteParameterTranslator.getHorizontalGridInMm(param);
        if (mmGridSize <= 0)
            return;

        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(0);

        // Converts millimetres to pixels: mm / 10 / 2.54 inches times the dpi value. With yDpi
        // 160 and 10 mm that is 62 px.
        int lineDistance = (int) (yDpi * (mmGridSize / 10.0f / 2.54f));

        float translatedY = engine.getVirtualScreen().translateLayerToScreenY(0.0f);
        // Starting from the screen y of the layer origin modulo the spacing ties the lines to the
        // layer while it scrolls.
        int y = (int)translatedY % lineDistance;

        float minX = screenWidth * leftScale;
        float maxX = screenWidth - 1;
        float maxY = screenHeight * bottomScale;

        while (y < maxY) {
            canvasBm.drawLine(minX, y, maxX, y, p);
            y += lineDistance;
        }
    }

    private void drawVerticalGridLines()
    {
        int mmGridSize = NoteParameterTranslator.getVerticalGridInMm(param);
        if (mmGridSize <= 0)
            return;

        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(0);

        // Same spacing formula as the horizontal grid, using xDpi.
        int lineDistance = (int) (xDpi * (mmGridSize / 10.0f / 2.54f));

        float translatedX = engine.getVirtualScreen().translateLayerToScreenX(0.0f);
        int x = (int)translatedX % lineDistance;

        float minX = screenWidth * leftScale;
        // Steps x forward until the first line is at or right of the left strip border.
        while (minX + x < (screenWidth * leftScale))
            x += lineDistance;

        while (x < screenWidth) {
            canvasBm.drawLine(minX + x, 0, minX + x, screenHeight * bottomScale, p);
            x += lineDistance;
        }
    }

    /**
     * Draws a minimap of the layer in the bottom strip. Its height runs from just below the strip
     * border to the last row, and its width keeps the screen's aspect ratio, centred. At 1920x1080
     * that is y 973 to 1079 and about x 866 to 1054.
     */
    private void drawPositionInfo(float x, float y)
    {
        float yPix = screenHeight * bottomScale + 1;
        float cx = screenWidth / 2;

        float dx = Math.abs((screenHeight - 1) - yPix) * screenWidth / screenHeight;

        float winMinX = cx - dx / 2;
        float winMaxX = cx + dx / 2;

        float y1 = yPix;
        float y2 = screenHeight - 1;

        ///////////////////
        Paint p = new Paint();
        p.setColor(Color.LTGRAY);

        WorldWin win = new WorldWin((int)winMinX, (int)winMaxX, (int)y2, (int)y1,
                0.0f, worldWidth, 0.0f, worldHeight);

        // draw frame
        canvasBm.drawRect(win.toWinX(0.0f), win.toWinY(worldHeight),
                win.toWinX(worldWidth), win.toWinY(0.0f), p);

        // Negative coordinates draw only the frame.
        if (x < 0 || y < 0)
            return;

        // draw position
        p.setColor(param.drawingColor);
        float tx = engine.getLayerX(x);
        // Layer y is flipped before mapping, since the minimap's world y runs the other way.
        float ty = worldHeight - engine.getLayerY(y);
        float rad = 4;

        float cx1 = win.toWinX(tx);
        float cy1 = win.toWinY(ty);

        // Nudges the 4 px dot back inside the frame when it would cross an edge.
        if (cx1 - rad < winMinX)
            cx1 += rad;
        if (cx1 + rad > winMaxX)
            cx1 -= rad;

        if (cy1 - rad < y1)
            cy1 += rad;
        if (cy1 + rad > y2)
            cy1 -= rad;

        canvasBm.drawCircle(cx1, cy1, rad, p);
    }

    private void autoMoveX(float x, float y)
    {
        if (param.autoScrollHorizontal == 0)
            return;

        // Only lifts in the right 15 percent scroll, x of at least 1632 on a 1920 px screen.
        boolean scrollRight = x >= (screenWidth * 0.85f);

        if (!scrollRight) //  left
            return;

        float moveY = 0;
        // With vertical auto-scroll on, the engine also gets half the lift y.
        if (param.autoScrollVertical != 0)
            moveY = y / 2.0f;

        engine.autoScrollRight(x, moveY);

        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    // ============== bounds ========================================================================

    private boolean isLeftActionBound(float x, float y)
    {
        // Comparisons are strict, so a point exactly on a border belongs to no region.
        if (x < (screenWidth * leftScale) && y < (screenHeight * bottomScale))
            return true;
        else
            return false;
    }

    private boolean isBottomActionBound(float x, float y)
    {
        // Only the left half of the bottom strip scrolls horizontally.
        if (x > (screenWidth * leftScale) && y > (screenHeight * bottomScale) && x < (screenWidth / 2))
            return true;
        else
            return false;
    }

    private boolean isDrawingActionBound(float x, float y)
    {
        if (x > (screenWidth * leftScale) && y < (screenHeight * bottomScale))
            return true;
        else
            return false;
    }

    private boolean isLeftActionBoundWithOld(float x, float y)
    {
        // The WithOld checks require both the previous and the current point in the region.
        return isLeftActionBound(oldX, oldY) && isLeftActionBound(x, y);
    }

    private boolean isBottomActionBoundWithOld(float x, float y)
    {
        return isBottomActionBound(oldX, oldY) && isBottomActionBound(x, y);
    }

    private boolean isDrawingActionBoundWithOld(float x, float y)
    {
        return isDrawingActionBound(oldX, oldY) && isDrawingActionBound(x, y);
    }

    // ============== I/O routines ==================================================================

    private void handleClearScreen()
    {
        // Drops all objects and the layer content, then repaints the empty screen.
        engine.removeAllDrawingObjects();
        engine.resetLayerBitmap();
        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void handleSaveFile()
    {
        String appDir = NoteEnv.getAppDir(NoteActivity.this, null);
        String name = "screen.png";

        String fullName = appDir + name;

        ///////////////////// save image /////////////////

        // reset the layer bitmap and draw all objects onto it for saving
        engine.resetLayerBitmap();
        // The .png file holds the layer with every object drawn in.
        engine.drawDrawingObjectsToLayer();
        NoteEnv.saveBitmap(fullName, engine.getBitmapLayer());

        ///////////////////// save meta data /////////////////

        NoteEnv.noteToFile(fullName + ".meta", engine.getNote());

        ///////////////////// save origin /////////////////

        // save the reset layer bitmap as origin
        engine.resetLayerBitmap();
        // The .origin file holds the layer without the drawing objects; handleLoadFile pairs it
        // with the .meta file.
        NoteEnv.saveBitmap(fullName + ".origin", engine.getBitmapLayer());

        // The layer was reset, so the screen is repainted from the objects.
        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void handleLoadFile(String name)
    {
        // Prefers the .origin background and falls back to the flattened image. Either way
        // initObjects rebuilds the engine with the .meta path, which also resets gesture state and
        // the zoom flag.
        String appDir = NoteEnv.getAppDir(NoteActivity.this, null);

        String fullName = appDir + name;

        // read original image
        Bitmap orgBitmap = NoteEnv.loadBitmap(fullName + ".origin");
        // fall back to the saved image, if no origin exists
        if (orgBitmap == null) {
            orgBitmap = NoteEnv.loadBitmap(fullName);
        }

        initObjects(orgBitmap, fullName + ".meta");

        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();

        return;
    }

    private void handleToggleScreen(float x, float y)
    {
        // Entering the zoom view renders all objects onto the layer bitmap. Leaving it resets the
        // layer and repaints the normal screen with its decorations.
        if (showFullScreen) {
            engine.drawDrawingObjectsToLayer();
            imgView.invalidate();
            return;
        }

        engine.resetLayerBitmap();
        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void handleSaveNamedFile()
    {
        String appDir = NoteEnv.getAppDir(NoteActivity.this, null);

        // Same save sequence as handleSaveFile, but under a name with the formatted date and time,
        // so earlier copies remain; command 6 loads one back by name.
        String name = "screen_" + NoteEnv.getFormattedDateTimeString(null) + ".png";

        String fullName = appDir + name;

        ///////////////////// save image /////////////////

        // reset the layer bitmap and draw all objects onto it for saving
        engine.resetLayerBitmap();
        engine.drawDrawingObjectsToLayer();
        NoteEnv.saveBitmap(fullName, engine.getBitmapLayer());

        ///////////////////// save meta data /////////////////

        NoteEnv.noteToFile(fullName + ".meta", engine.getNote());

        ///////////////////// save origin /////////////////

        // save the reset layer bitmap as origin
        engine.resetLayerBitmap();
        NoteEnv.saveBitmap(fullName + ".origin", engine.getBitmapLayer());

        engine.drawDrawingObjects();
        drawDrawingBounds();
        imgView.invalidate();
    }

    private void startPenDialog()
    {
        // The dialog receives param, and onFragmentInteraction copies the changed value into the
        // pen.
        PenDialog dialog = PenDialog.newInstance(param, "PenDialog");
        dialog.show(getFragmentManager(), "PenDialog");
    }

    private void startColorDialog()
    {
        ColorDialog dialog = ColorDialog.newInstance(param, "ColorDialog");
        dialog.show(getFragmentManager(), "ColorDialog");
    }

    @Override
    public void onFragmentInteraction(String tag)
    {
        // Refreshes only the pen property that belongs to the dialog whose tag arrived.
        if("PenDialog".equals(tag)) {
            pDraw.setStrokeWidth(param.strokeWidth);
        }
        else if("ColorDialog".equals(tag)) {
            pDraw.setColor(param.drawingColor);
        }
    }

    public void showClearScreenDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // "yes" clears the whole drawing and "no" does nothing.
        builder.setMessage("Clear screen ?");

        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NoteActivity.this.handleClearScreen();
            }
        });

        builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
