package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native. It shows the GIF's
 * first frame as a still bitmap and does not animate, so the loop count is only kept.
 */
public class GifDrawable extends BitmapDrawable {

    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("Cannot decode resource " + id);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
