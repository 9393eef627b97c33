package com.admin.fun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens SingleItemView under Robolectric on the picture at -Durl=..., lets it load and
 * saves a picture of the screen as target/screen.png. The plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SingleItemView activity = Robolectric.buildActivity(SingleItemView.class,
				new Intent().putExtra("phone", System.getProperty("url"))).setup().get();
		ImageView phone = (ImageView) activity.findViewById(R.id.phone);
		// This waits up to 500 × 20 ms = 10 s, longer than the tests, because a real download may
		// be slow. Idling runs the posted setImageBitmap.
		for (int i = 0; i < 500 && !(phone.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The decor view covers the whole window, toolbar included, and the bitmap takes its size.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the absolute one is printed.
		File file = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}
