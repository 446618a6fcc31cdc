package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in (own code) for the GIF view library's GifDrawable, which comes only as an AAR with
 * native code. Not an animation: it decodes the GIF's first frame with BitmapFactory. Like the
 * library it takes GIF data only and throws IOException for anything else (callers then decode
 * the bytes as a plain bitmap).
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(byte[] bytes) throws IOException {
		super(null, firstFrame(bytes));
	}

	public GifDrawable(File file) throws IOException {
		this(Files.readAllBytes(file.toPath()));
	}

	private static Bitmap firstFrame(byte[] bytes) throws IOException {
		if (bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
			throw new IOException("not a GIF");
		}
		Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (frame == null) {
			throw new IOException("GIF cannot be decoded");
		}
		return frame;
	}
}
