/*
 * Dialog fragment that edits the drawing colour in the inherited param with three RGB seek bars
 * and shows the result in a filled preview bitmap. newInstance packs the parameters and a tag into
 * the fragment arguments. onCreateView inflates the layout, and initComponents wires the bars,
 * seeds them from param.drawingColor and builds the preview. After that, each bar change rebuilds
 * an opaque colour from all three bars, writes it back to param.drawingColor and repaints the
 * preview.
 */
package beldevel.com.quicknoticeapp.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import beldevel.com.quicknoticeapp.NoteParameter;
import beldevel.com.quicknoticeapp.NoteParameterTranslator;
import beldevel.com.quicknoticeapp.R;

public class ColorDialog extends FragmentDialogBase {

    private ImageView imageViewInfo = null ;
    private int sizeX ;
    private int sizeY ;
    private SeekBar seekBarRed = null;
    private SeekBar seekBarGreen = null;
    private SeekBar seekBarBlue = null;
    private int colorFromSeekBars = 0 ;
    private Bitmap imageViewInfoBm = null ;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ColorDialog.
     */
    public static ColorDialog newInstance(NoteParameter para, String tag) {
        ColorDialog fragment = new ColorDialog();
        Bundle args = new Bundle();
        args.putSerializable("key", para);
        args.putString("herkunft", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        theView =  inflater.inflate(R.layout.fragment_color_dialog, container, false);

        initComponents();

        return theView;
    }

    private void initComponents() {
        imageViewInfo = theView.findViewById(R.id.cdImageViewInfo);

        seekBarRed = theView.findViewById(R.id.seekBarRed);
        seekBarGreen = theView.findViewById(R.id.seekBarGreen);
        seekBarBlue = theView.findViewById(R.id.seekBarBlue);
        // The listeners are attached before the bars are seeded. Each setProgress that changes a
        // bar therefore rewrites param.drawingColor from the three bars as they stand at that
        // moment. The preview bitmap is still null at that point, so the redraw returns early.
        seekBarRed.setOnSeekBarChangeListener(sbColorListener);
        seekBarGreen.setOnSeekBarChangeListener(sbColorListener);
        seekBarBlue.setOnSeekBarChangeListener(sbColorListener);
        setSeekBarProgress(param.drawingColor);
        // Recomputed after seeding, so the field holds the seeded colour with alpha forced to 255
        // whether or not any listener fired.
        colorFromSeekBars = Color.argb(255, seekBarRed.getProgress(), seekBarGreen.getProgress(), seekBarBlue.getProgress());
        // The preview is half the screen width but at least 256 pixels wide, and a quarter of that
        // width but at least 128 pixels high. Example: a 1080 screen gives 540 by 135, and a 400
        // screen gives 256 by 128.
        sizeX = NoteParameterTranslator.getScreenSizeX(param) / 2 ;
        if(sizeX < 256) sizeX = 256 ;
        sizeY = sizeX / 4 ;
        if(sizeY < 128) sizeY = 128 ;

        initImageViewInfo();
        drawImageViewInfo();
    }

    /**
     * Called when the fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    SeekBar.OnSeekBarChangeListener sbColorListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Alpha is fixed at 255, so any transparency in the starting colour is dropped
                    // once a bar moves.
                    colorFromSeekBars = Color.argb(255,
                            seekBarRed.getProgress(),
                            seekBarGreen.getProgress(),
                            seekBarBlue.getProgress());
                    param.drawingColor = colorFromSeekBars ;
                    drawImageViewInfo();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            } ;

    private void setSeekBarProgress(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        seekBarRed.setProgress(r);
        seekBarGreen.setProgress(g);
        seekBarBlue.setProgress(b);
    }



    private void initImageViewInfo() {
        imageViewInfoBm = Bitmap.createBitmap(sizeX, sizeY,
                Bitmap.Config.ARGB_8888);
        imageViewInfo.setImageBitmap(imageViewInfoBm);
    }


    private void drawImageViewInfo() {
        if( imageViewInfoBm == null )
            return ;

        // get the off-screen buffer
        final Canvas canvas = new Canvas(imageViewInfoBm);

        // SRC mode replaces every pixel, alpha included, so nothing from the previous preview
        // remains under the new fill.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);

        // draw the color
        Paint paint = new Paint();
        paint.setColor(param.drawingColor);
        // The fill covers the whole bitmap, so a partly transparent colour would show blended over
        // the white cleared beneath it.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        // invalidate the view to force a redraw
        imageViewInfo.invalidate();
    }
}
