/*
 * Stand-in for the phone's camera device (host tests only). Robolectric's own Camera shadow opens
 * cameras, keeps the preview state and calls the picture callbacks, but its pictures are empty;
 * this one hands the JPEG callback a small JPEG image instead, as a camera does after the shutter.
 * Use it with @Config(shadows = ShadowCameraDevice.class).
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

	@RealObject
	private Camera camera;

	private int shots;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		// the preview stops while the picture is taken; the app starts it again
		stopPreview();
		// raw is never called here; Android calls it, with null data without a raw buffer.
		if (jpeg != null) {
			jpeg.onPictureTaken(picture(++shots), camera);
		}
	}

	// a 64 x 48 picture, a different colour for each shot
	private static byte[] picture(int shot) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | (shot * 40 & 0xff));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
