package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native. It shows the GIF's
 * first frame as a still bitmap and does not animate.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("Cannot decode resource " + id);
        }
    }

    /**
     * A still image has no loops to count.
     */
    public void setLoopCount(int loopCount) {
    }
}
