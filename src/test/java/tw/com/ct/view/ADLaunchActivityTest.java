/*
 * Robolectric tests of the launch-ad screen. setUp loads the app controller's launch item, and
 * each test then builds ADLaunchActivity on it and checks what the screen shows. Every test
 * expects the screen to end by starting Issue2 and finishing. The image and video lists the
 * activity reads belong to the shared controller, so a test that adds a video removes it again in
 * a finally block. Waits.until polls until the image view has a drawable, because the image is set
 * after setup returns.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zaldano.android.net.NetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import cn.com.melmerio.anr.R;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.config.Config;

@RunWith(RobolectricTestRunner.class)
public class ADLaunchActivityTest {
	private static final String VIDEO = "http://pad.newsapp.example/ad/launch.mp4";

	@Before
	public void setUp() throws Exception {
		// A plain Activity gives MyApp and its controller a context to start from; the
		// controller's init is what fills the launch item read by every test, and it runs again
		// before each one.
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		MyApp.init(act);
		MyApp.getController().init(act);
	}

	private static void assertOpensIssue2(Activity ad) {
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals("tw.com.ct.view.Issue2", next.getAction());
		// Resolving the intent through the package manager checks that the custom action is
		// declared for Issue2 in the manifest, not only that the action string matches.
		assertEquals(Issue2.class.getName(),
				ad.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void showsTheLaunchImageThenOpensIssue2() throws Exception {
		ADLaunchActivity ad = Robolectric.buildActivity(ADLaunchActivity.class).setup().get();
		ImageView img = ad.findViewById(R.id.imgAd);
		Waits.until(() -> img.getDrawable() != null);
		// Nothing may have been started yet: the image is up and the timed step has not run.
		assertNull(shadowOf(ad).getNextStartedActivity());

		// Advancing the main looper's clock by three seconds lets the ad's delayed step run; after
		// that, Issue2 must have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertOpensIssue2(ad);
	}

	@Test
	public void withNothingToShowOpensIssue2() throws Exception {
		// Emptying the controller's own image list leaves the activity nothing to show, so it must
		// go straight to Issue2; no restore is needed because setUp reloads the list.
		MyApp.getController().getLaunchItem().getImageList().clear(); // setUp loads it again
		assertOpensIssue2(Robolectric.buildActivity(ADLaunchActivity.class).setup().get());
	}

	@Test
	public void playsTheLaunchVideoThenShowsTheImage() throws Exception {
		// This is the controller's list object, not a copy made here, so adding to it changes what
		// the activity reads; the finally block takes the URL out again.
		ArrayList<String> videos = MyApp.getController().getLaunchItem().getVideoList();
		videos.add(VIDEO);
		try {
			ADLaunchActivity ad = Robolectric.buildActivity(ADLaunchActivity.class).setup().get();
			VideoView vv = ad.findViewById(R.id.vvDisplayVideo);
			assertEquals(VIDEO, shadowOf(vv).getVideoPath());
			assertEquals(View.VISIBLE, vv.getVisibility());

			// Robolectric plays no video, so the test calls the completion listener itself; the
			// activity then hides the video view and loads the image.
			shadowOf(vv).getOnCompletionListener().onCompletion(null);
			ImageView img = ad.findViewById(R.id.imgAd);
			Waits.until(() -> img.getDrawable() != null);
			assertEquals(View.INVISIBLE, vv.getVisibility());

			// the layout's close control
			((ViewGroup) img.getParent()).getChildAt(2).performClick();
			assertOpensIssue2(ad);
		} finally {
			videos.remove(VIDEO);
		}
	}

	/** The launch image's bytes; notes its close. */
	private static class ImageStream extends ByteArrayInputStream {
		/**
		 * Set by close() in place of releasing anything; the bytes stay readable, and the test
		 * only reads the flag.
		 */
		boolean closed;

		ImageStream() throws Exception {
			super(Files.readAllBytes(new File(System.getProperty("standin.data"), "www/pad.newsapp.example/ad/launch.png").toPath()));
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void imageReadsCloseTheirStreams() throws Exception {
		// Builds the content-cache URI the app reads the launch image from. It is built from the
		// first image's URL, the first issue's product ID and today's date. Registering a stream
		// for exactly that URI makes the shadow ContentResolver hand it to the app.
		String uri = Config.toContentCacheURL(MyApp.getController().getLaunchItem().getImageList().get(0).getImgUrl(),
				MyApp.getController().getIssues().get(0).getProductID(), MyAppController.getCurrentDate());
		ShadowContentResolver cr = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		ImageStream shown = new ImageStream();
		cr.registerInputStream(Uri.parse(uri), shown);
		// Clearing the loader's cache means the image must be read through the resolver again, so
		// the registered stream is the one opened.
		MyApp.getImageLoader().clearCache();
		ArrayList<String> videos = MyApp.getController().getLaunchItem().getVideoList();
		videos.add(VIDEO);
		try {
			ADLaunchActivity ad = Robolectric.buildActivity(ADLaunchActivity.class).setup().get();
			shadowOf((VideoView) ad.findViewById(R.id.vvDisplayVideo)).getOnCompletionListener().onCompletion(null);
			ImageView img = ad.findViewById(R.id.imgAd);
			Waits.until(() -> img.getDrawable() != null);
			assertTrue(shown.closed);
		} finally {
			videos.remove(VIDEO);
		}

		// A new stream is registered because the first has been read and closed; decodeImageSize
		// must open this one for the same URI and close it too.
		ImageStream measured = new ImageStream();
		cr.registerInputStream(Uri.parse(uri), measured);
		assertTrue(new NetHelper().decodeImageSize(uri).width > 0);
		assertTrue(measured.closed);
	}
}
