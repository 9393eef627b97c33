/*
 * Robolectric tests drive SingleItemView through its buttons and pickers, then check "New pic.jpg"
 * in Pictures by decoding it and counting pixels by colour. Most tests write a blue picture
 * straight into Pictures, so the loader finds it and downloads nothing. One test serves the
 * picture over local HTTP to check the download and that a 404 leaves no file.
 */
package com.admin.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleItemViewTest {

	/**
	 * This is the same directory FileCache uses, so files written here are the ones the activity
	 * reads.
	 */
	File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	SingleItemView activity;

	/** Opens SingleItemView on url as the gallery does, and waits a while for its picture. */
	void start(String url) throws Exception {
		activity = Robolectric.buildActivity(SingleItemView.class,
				new Intent().putExtra("phone", url)).setup().get();
		// The picture is loaded on a background thread and posted to the main looper, so each 20
		// ms round idles that looper; 200 rounds allow about 4 s.
		for (int i = 0; i < 200 && !(phone().getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts on a blue 300x300 picture that is already in Pictures, so nothing is downloaded. */
	void startOnSavedPicture() throws Exception {
		pictures.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(pictures, "pic.jpg"));
		blue().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// FileCache keeps the text after the last '-', so "funny-pic.jpg" maps to the pic.jpg
		// written above.
		start("http://localhost/img/funny-pic.jpg");
	}

	Bitmap blue() {
		Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		return bm;
	}

	ImageView phone() {
		return (ImageView) activity.findViewById(R.id.phone);
	}

	/**
	 * Types caption into the EditText text and clicks button; the pixel checks show that editText1
	 * with button1 captions the upper half, and e with b the lower half.
	 */
	void caption(int text, String caption, int button) {
		((EditText) activity.findViewById(text)).setText(caption);
		activity.findViewById(button).performClick();
	}

	void pick(int item) {
		// Clicks a row of the newest AlertDialog, which is whichever picker was opened last.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	Bitmap saved() {
		return BitmapFactory.decodeFile(new File(pictures, "New pic.jpg").getPath());
	}

	/** How many pixels of the saved "New" file, in rows top to bottom, lie near color. */
	int count(int color, int top, int bottom) {
		Bitmap bm = saved();
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bm.getWidth(); x++) {
				int p = bm.getPixel(x, y);
				// A pixel counts when its summed channel differences are under 90. Against white,
				// (230,240,250) gives 25+15+5=45 and counts, while (200,210,220) gives
				// 55+45+35=135 and does not.
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 90)
					n++;
			}
		}
		return n;
	}

	@Test
	public void captionsAreDrawnAndSavedAsNewFile() throws Exception {
		startOnSavedPicture();
		activity.findViewById(R.id.button1).performClick();
		// With an empty field, a click only shows a toast and writes no New file.
		assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(pictures, "New pic.jpg").exists());

		caption(R.id.editText1, "TOP", R.id.button1);
		// The default white caption lands in rows 0–149 of the 300-row picture and nowhere below.
		assertTrue(count(Color.WHITE, 0, 150) > 100);
		assertEquals(0, count(Color.WHITE, 150, 300));

		caption(R.id.e, "END", R.id.b);
		assertTrue(count(Color.WHITE, 150, 300) > 100);

		// A picture that cannot be decoded leaves the screen open and the saved copy as it was.
		new FileOutputStream(new File(pictures, "pic.jpg")).close();
		caption(R.id.e, "LOST", R.id.b);
		assertTrue(count(Color.WHITE, 150, 300) > 100);
	}

	@Test
	public void eachPickedSizeRedrawsLarger() throws Exception {
		startOnSavedPicture();
		caption(R.id.editText1, "TOP", R.id.button1);
		activity.findViewById(R.id.imagetext).performClick();
		// This starts at the full 90000 pixels, and each picked size must leave strictly less blue
		// than the one before.
		int blue = 300 * 300;
		for (int item = 0; item < 10; item++) {
			pick(item);
			assertTrue(count(Color.BLUE, 0, 300) < blue);
			blue = count(Color.BLUE, 0, 300);
		}
	}

	@Test
	public void eachPickedStyleRedraws() throws Exception {
		startOnSavedPicture();
		caption(R.id.editText1, "TOP", R.id.button1);
		activity.findViewById(R.id.imageStyle).performClick();
		for (int item = 0; item < 7; item++) {
			Bitmap before = saved();
			pick(item);
			assertFalse(saved().sameAs(before));
		}
	}

	@Test
	public void pickedColourRedrawsTheCaption() throws Exception {
		startOnSavedPicture();
		caption(R.id.editText1, "TOP", R.id.button1);
		activity.findViewById(R.id.imageColor).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is white, the caption's starting colour, so it opens checked.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Row 3 is red; picking it dismisses the dialog and redraws the caption, leaving no white
		// pixel.
		pick(3);
		assertFalse(dialog.isShowing());
		assertTrue(count(Color.RED, 0, 150) > 100);
		assertEquals(0, count(Color.WHITE, 0, 300));
	}

	void assertShared(String name) {
		Uri uri = Uri.fromFile(new File(pictures, name));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked: a scan of the file, followed by a chooser whose
		// wrapped SEND streams the same uri.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(uri, scan.getData());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareSendsThePlainFileThenTheCaptionedOne() throws Exception {
		startOnSavedPicture();
		activity.findViewById(R.id.share3).performClick();
		assertShared("pic.jpg");
		caption(R.id.editText1, "TOP", R.id.button1);
		activity.findViewById(R.id.share3).performClick();
		assertShared("New pic.jpg");
	}

	@Test
	public void toolbarNavigationAndBackKeyFinish() throws Exception {
		startOnSavedPicture();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		}
		assertTrue(activity.isFinishing());

		startOnSavedPicture();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureIsDownloadedIntoPicturesAndAMissingOneIsNot() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		blue().compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/img/funny-pic.jpg");
			// Only the exact path gets the PNG; any other path gets a 404 with no body (-1).
			exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
			exchange.getResponseBody().write(found ? bytes : new byte[0]);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/funny-";

		start(base + "pic.jpg");
		assertTrue(phone().getDrawable() instanceof BitmapDrawable);
		assertEquals(300, BitmapFactory.decodeFile(new File(pictures, "pic.jpg").getPath()).getWidth());
		caption(R.id.editText1, "TOP", R.id.button1);
		assertTrue(new File(pictures, "New pic.jpg").exists());

		// The 404 makes openStream throw before the FileOutputStream is opened, so no file appears
		// and start() waits out all its rounds.
		start(base + "gone.jpg");
		assertFalse(phone().getDrawable() instanceof BitmapDrawable);
		assertFalse(new File(pictures, "gone.jpg").exists());
		server.stop(0);
	}
}
