/*
 * One test: from ReaderFlow.open(0), the help button starts HelpActivity, whose image follows the
 * orientation; the image changes after a switch to landscape, and tapping it closes the screen.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.melmerio.anr.R;
import tw.com.ct.view.summary_fresco.ReaderFlow;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void readerHelpShowsTheSummaryHelpForTheOrientationAndCloses() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		f.get().findViewById(R.id.btnHelp).performClick();
		Intent i = shadowOf(f.get()).getNextStartedActivity();
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, i).setup();
		assertEquals(R.drawable.summary_v, helpImage(help));
		// setQualifiers switches the resources to landscape; configurationChange then applies it
		// to the running activity, as a rotation would.
		RuntimeEnvironment.setQualifiers("+land");
		help.configurationChange();
		assertEquals(R.drawable.summary_h, helpImage(help));
		help.get().findViewById(R.id.helpImg).performClick();
		assertTrue(help.get().isFinishing());
	}

	private static int helpImage(ActivityController<HelpActivity> help) {
		// getCreatedFromResId gives the drawable resource the image was built from.
		return shadowOf(((ImageButton) help.get().findViewById(R.id.helpImg)).getDrawable()).getCreatedFromResId();
	}
}
