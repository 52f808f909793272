/*
 * Gallery whose flings move the selection by one item instead of scrolling by momentum. Each fling
 * is turned into a single left or right directional key press.
 */
package fr.zenberel.modules.photos.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoCalqueGallery extends Gallery {

    public PhotoCalqueGallery(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public PhotoCalqueGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PhotoCalqueGallery(Context context) {
        super(context);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        int keyCode;
        if (isScrollingLeft(event1, event2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // Fling velocities are ignored; only the direction chosen above matters.
        onKeyDown(keyCode, null);
        // Returning true marks the fling as handled.
        return true;
    }

    private boolean isScrollingLeft(MotionEvent event1, MotionEvent event2) {
        // A finger moving right (end x greater than start x) selects the item on the left; equal x
        // counts as right.
        return event2.getX() > event1.getX();
    }

}
