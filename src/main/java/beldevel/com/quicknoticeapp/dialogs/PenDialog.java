/*
 * Dialog fragment that edits pen settings in the inherited param. Two radio buttons choose pen or
 * rubber mode, and separate seek bars set the pen stroke width and the rubber size. initComponents
 * seeds every control from param, creates the preview bitmap and draws it once. The listeners then
 * write each change straight back to param; width changes also repaint the preview, which shows a
 * sample stroke, a red rubber square and their numeric values.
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
import android.widget.RadioButton;
import android.widget.SeekBar;

import beldevel.com.quicknoticeapp.NoteParameter;
import beldevel.com.quicknoticeapp.NoteParameterTranslator;
import beldevel.com.quicknoticeapp.R;

public class PenDialog extends FragmentDialogBase {

    private ImageView imageViewInfo = null ;
    private RadioButton rbPen ;
    private RadioButton rbRubber ;
    private SeekBar sbPenWidth = null ;
    private SeekBar sbRubberWidth = null ;
    private int sizeX ;
    private int sizeY ;
    private Bitmap imageViewInfoBm = null ;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PenDialog.
     */
    public static PenDialog newInstance(NoteParameter para, String tag) {
        PenDialog fragment = new PenDialog();
        Bundle args = new Bundle();
        args.putSerializable("key", para);
        args.putString("herkunft", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        theView =  inflater.inflate(R.layout.fragment_pen_dialog, container, false);

        initComponents();

        return theView;
    }

    private void initComponents() {
        imageViewInfo = theView.findViewById(R.id.pdImageViewInfo);

        rbPen = theView.findViewById(R.id.rbPen);
        // Mode 0 means pen and 1 means rubber; any other stored mode leaves both buttons
        // unchecked.
        rbPen.setChecked( NoteParameterTranslator.getPenMode(param) == 0 );
        rbPen.setOnClickListener(rbPenClickListener);
        rbRubber = theView.findViewById(R.id.rbRubber);
        rbRubber.setChecked( NoteParameterTranslator.getPenMode(param) == 1 );
        rbRubber.setOnClickListener(rbRubberClickListener);

        sbPenWidth = theView.findViewById(R.id.sbPen);
        // Progress is set before the listener is attached, so seeding neither writes back to param
        // nor redraws. The rubber bar below uses the same order.
        sbPenWidth.setProgress(param.strokeWidth);
        sbPenWidth.setOnSeekBarChangeListener(sbPenWidthListener);

        sbRubberWidth = theView.findViewById(R.id.sbRubber);
        sbRubberWidth.setProgress(NoteParameterTranslator.getRubberSize(param));
        sbRubberWidth.setOnSeekBarChangeListener(sbRubberWidthListener);

        // The preview is half the screen width but at least 256 pixels wide, and a quarter of that
        // width but at least 128 pixels high.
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


    View.OnClickListener rbPenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons are set explicitly, so after a click exactly one is checked and the
            // mode written to param matches it.
            rbPen.setChecked(true);
            rbRubber.setChecked(false);
            NoteParameterTranslator.setPenMode(param, 0);
        }
    } ;

    View.OnClickListener rbRubberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rbPen.setChecked(false);
            rbRubber.setChecked(true);
            NoteParameterTranslator.setPenMode(param, 1);
        }
    } ;

    SeekBar.OnSeekBarChangeListener sbPenWidthListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    param.strokeWidth = sbPenWidth.getProgress() ;
                    drawImageViewInfo();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            } ;

    SeekBar.OnSeekBarChangeListener sbRubberWidthListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    NoteParameterTranslator.setRubberSize(param, sbRubberWidth.getProgress());
                    drawImageViewInfo();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            } ;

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

        // The preview is cleared to opaque white, then the pen is drawn in the left half and the
        // rubber in the right half.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);

        // draw the pen
        Paint paint = new Paint();
        paint.setColor(param.drawingColor);
        paint.setStrokeWidth(param.strokeWidth);
        // The sample stroke runs from 5% to 45% of the width at a quarter of the height, using the
        // current colour and stroke width. Example: a 540 by 135 bitmap gives a line from x 27 to
        // 243 at y 33, because the height is divided as an int.
        canvas.drawLine( canvas.getWidth() * 0.05f,
                0 + (imageViewInfoBm.getHeight() / 4),
                canvas.getWidth() * 0.45f,
                0 + (imageViewInfoBm.getHeight() / 4),
                paint );
        // The text size and the baseline both come from the quarter height. In the example above,
        // labels are 33 pixels high on baseline 102.
        paint.setTextSize(imageViewInfoBm.getHeight() / 4);
        canvas.drawText(
                "Size pen: " + String.valueOf(param.strokeWidth),
                canvas.getWidth() * 0.05f,
                imageViewInfoBm.getHeight() - (imageViewInfoBm.getHeight() / 4),
                paint);

        // draw the rubber
        paint.setColor(Color.RED);
        // Stroke width 0 with the Paint's default fill style draws a filled square whose side is
        // the rubber size, anchored at the top of the right half. Any part past the bitmap edge is
        // clipped.
        paint.setStrokeWidth(0);
        canvas.drawRect( canvas.getWidth() / 2,
                0,
                (canvas.getWidth() / 2) + NoteParameterTranslator.getRubberSize(param),
                0 + NoteParameterTranslator.getRubberSize(param),
                paint);
        // The label switches to black so it is not drawn in the square's red; the text size
        // carries over from the pen label.
        paint.setColor(Color.BLACK);
        canvas.drawText(
                "Rubber: " + String.valueOf(NoteParameterTranslator.getRubberSize(param)),
                canvas.getWidth() * 0.5f,
                imageViewInfoBm.getHeight() - (imageViewInfoBm.getHeight() / 4),
                paint);

        // invalidate the view to force a redraw
        imageViewInfo.invalidate();
    }
}
