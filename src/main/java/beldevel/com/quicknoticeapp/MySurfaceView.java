/*
 * A SurfaceView that records the position of every touch event it receives, truncated to whole
 * pixels, and exposes the most recent one; its surface lifecycle callbacks are registered but
 * empty.
 */
package beldevel.com.quicknoticeapp;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private List<Point> touchPointList = new ArrayList<>();
    private NoteActivity activity = null;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering as the holder's callback is what routes surfaceCreated, surfaceChanged and
        // surfaceDestroyed to this object.
        getHolder().addCallback(this);
    }

    public void setActivity(NoteActivity myActivity){
        this.activity = myActivity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Returns (-1, -1) until the first touch arrives, so callers must check for that value.
     */
    public Point getLastTouchPoint(){
        if(touchPointList.size() > 0) {
            return touchPointList.get(touchPointList.size() - 1);
        }
        else{
            return new Point(-1, -1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        touchPointList.add(new Point((int) event.getX(), (int) event.getY()));
        // Returning true claims the gesture, so move and up events keep arriving, and each one
        // adds another point.
        return true;
    }
}
