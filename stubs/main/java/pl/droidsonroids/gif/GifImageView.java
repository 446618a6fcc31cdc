package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in (own code) for the GIF view library's GifImageView, which comes only as an AAR with
 * native code: a plain ImageView that shows whatever drawable it is given (a GifDrawable shows
 * the GIF's first frame).
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
