/*
 * Robolectric tests for the article reader ASectionActivity and the screens it opens: clippings in
 * MediaShowActivity, photos in MediaSlideshowActivity, links in a browser and help in
 * HelpActivity. setUp builds a bare host Activity, initialises MyApp and Analytics, and saves font
 * size 12. Before each reader is built, intent sets the controller's current issue, summary, page
 * and section in that order. shownPage waits for the visible fragment's WebView to get its HTML;
 * html and articleViews read back that HTML and the article screen names that reached Analytics.
 */
package tw.com.ct.view.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.melmerio.anr.R;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.view.HelpActivity;
import tw.com.ct.view.MediaShowActivity;
import tw.com.ct.view.pageslide.MediaItem;
import tw.com.ct.view.pageslide.MediaSlideshowActivity;
import tw.com.melmerio.anr.GAManager;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
	/**
	 * Content provider prefix of the cached D01 20240115 section files; the photo and clip URIs
	 * the reader uses begin with it.
	 */
	private static final String CACHE = "content://cn.com.melmerio.anr.provider/D01/20240115/pad.newsapp.example/section/D01/20240115/";
	private Activity host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		MyApp.init(host);
		// as MySplash does at start
		GAManager.getInstance().initGoogleAnalytics(host.getApplicationContext());
		// Font size 12 is the starting point for the font tests; one of them changes it before
		// opening.
		MyApp.saveSetting("font_size", 12);
	}

	/** The reader's path: issue list, D01 summary of 20240115, GoSectionTask on page A01, its intent. */
	private ASectionActivity open(int article) throws Exception {
		return open("D01", "20240115", article);
	}

	private ASectionActivity open(String pid, String date, int article) throws Exception {
		return Robolectric.buildActivity(ASectionActivity.class, intent(pid, date, article)).setup().get();
	}

	private Intent intent(String pid, String date, int article) throws Exception {
		MyAppController c = MyApp.getController();
		// init reloads the issue list each time intent is called.
		c.init(host);
		IssueVO issue = null;
		// The loop keeps the last match; with no match, issue stays null.
		for (IssueVO i : c.getIssues()) {
			if (i.getProductID().equals(pid)) {
				issue = i;
			}
		}
		PageSummaryVO summary = c.loadSummary(host, issue, date);
		c.setCurrentIssue(issue);
		c.setCurrentSummary(summary);
		// The summary's first page, A01 for D01.
		PageVO page = summary.getPages().get(0);
		c.setCurrentPage(page);
		String url = page.getSource();
		// Takes the file name after the last slash and drops its extension, so a source ending in
		// /A01.png would give A01, the name passed to loadSection.
		String name = url.substring(url.lastIndexOf('/') + 1);
		SectionMLVO section = c.loadSection(host, name.substring(0, name.lastIndexOf('.')), page);
		c.setCurrentSection(section);
		Bundle b = new Bundle();
		b.putString("pid", issue.getProductID());
		// position is the index of the article within the section that the reader opens on.
		b.putInt("position", article);
		b.putString("date", summary.getIssueDate());
		b.putString("product_type", issue.getProductType());
		return new Intent(host, ASectionActivity.class).putExtras(b);
	}

	/** Analytics screen names of the article pages sent since the given hit count. */
	private List<String> articleViews(int from) {
		List<String> names = new ArrayList<>();
		// Takes the hits from the given index to the end, keeping only names with the article
		// marker that SendThirdPage-style names contain.
		for (Map<String, String> hit : GoogleAnalytics.getInstance(host).getSentHits().subList(from,
				GoogleAnalytics.getInstance(host).getSentHits().size())) {
			if (hit.get("&cd").contains("_內文_")) names.add(hit.get("&cd"));
		}
		return names;
	}

	/** The page in front (the adapter's primary item), once its HTML is loaded. */
	private static WebView shownPage(Activity act) throws Exception {
		// A one-element array lets the lambda hand back the WebView it found.
		final WebView[] wv = new WebView[1];
		Waits.until(() -> {
			for (Fragment f : act.getFragmentManager().getFragments()) {
				// The fragment with the user-visible hint is the primary page, and it counts as
				// shown once loadDataWithBaseURL has been called on its WebView.
				if (f.getUserVisibleHint() && f.getView() != null) {
					wv[0] = (WebView) f.getView().findViewById(R.id.wvBrowser);
					return shadowOf(wv[0]).getLastLoadDataWithBaseURL() != null;
				}
			}
			return false;
		});
		return wv[0];
	}

	private static String html(WebView wv) {
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void opensTheTappedArticleAndSwipesWithTheDots() throws Exception {
		int hits = GoogleAnalytics.getInstance(host).getSentHits().size();
		ASectionActivity act = open(0);
		// Opening sends exactly one article screen name, built from issue, date, page and
		// headline.
		assertEquals(List.of("DailyA_20240115_內文_A01_A1_Front_DailyA Front story 1"), articleViews(hits));
		String html = html(shownPage(act));
		assertTrue(html.contains("<h1>DailyA Front story 1</h1>"));
		assertTrue(html.contains("Reporter 1"));
		assertTrue(html.contains("First paragraph of A01N1 on 20240115."));
		// Photos point at the cached copy under CACHE, not at the server.
		assertTrue(html.contains("<img src=\"" + CACHE + "photo/A01N1_1.png\"/>"));
		assertTrue(html.contains("Photo of A01N1."));
		assertTrue(html.contains("href=\"http://pad.newsapp.example/video/V1.mp4\""));

		ViewGroup dots = (ViewGroup) act.findViewById(R.id.bottombar);
		// One dot per article; section A01 has two.
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		act.mPager.setCurrentItem(act.mPager.getCurrentItem() + 1);
		// Runs the page-change work, so the dots and the new page are updated.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		html = html(shownPage(act));
		assertTrue(html.contains("<h1>DailyA Front story 2</h1>"));
		assertFalse(html.contains("V1.mp4"));
		// Swiping to the second article sends its own screen name, two in total.
		assertEquals(2, articleViews(hits).size());

		// next and previous steps wrap around like a swipe
		act.nextPage();
		// From the second of two articles, nextPage wraps to the first.
		assertTrue(dots.getChildAt(0).isSelected());
		act.previousPage();
		assertTrue(dots.getChildAt(1).isSelected());
		dots.getChildAt(0).performClick();
		// After the dot click selects article 0, previousPage wraps to article 1.
		act.previousPage();
		assertTrue(dots.getChildAt(1).isSelected());
	}

	@Test
	public void withoutASectionTheErrorDialogClosesTheScreen() throws Exception {
		MyApp.getController().setCurrentSection(null);
		// The intent has only a pid, and with no current section the reader shows its error
		// dialog.
		Intent intent = new Intent(host, ASectionActivity.class).putExtra("pid", "D01");
		ActivityController<ASectionActivity> ctl = Robolectric.buildActivity(ASectionActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		RuntimeEnvironment.setQualifiers("+land");
		// Rotating while the dialog is up must not lose it; its button still closes the screen.
		ctl.configurationChange();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ctl.get().isFinishing());
	}

	@Test
	public void articleWithHeadlinesButNoNewsItemsOpensAndPages() throws Exception {
		Intent intent = intent("D01", "20240115", 1);
		// The news items are cleared after intent built the section but before the reader is
		// created.
		MyApp.getController().getCurrentSection().getArticles().get(1).getNewsItems().clear();
		ASectionActivity act = Robolectric.buildActivity(ASectionActivity.class, intent).setup().get();
		assertTrue(html(shownPage(act)).contains("<h1>DailyA Front story 2</h1>"));
		act.mPager.setCurrentItem(act.mPager.getCurrentItem() + 1);
		// With two articles, two forward steps from article 1 come back to article 1, whose dot
		// has tag 1.
		act.mPager.setCurrentItem(act.mPager.getCurrentItem() + 1);
		assertTrue(act.findViewById(R.id.bottombar).findViewWithTag(1).isSelected());
	}

	@Test
	public void fontButtonsStepTheSizeSaveItAndRebuildThePages() throws Exception {
		ASectionActivity act = open(0);
		WebView before = shownPage(act);
		// The WebView's default font size equals the saved setting.
		assertEquals(12, before.getSettings().getDefaultFontSize());
		act.findViewById(R.id.btnFsize).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.loFontsize).getVisibility());
		act.findViewById(R.id.btnFontIncrease).performClick();
		// Each button steps the saved size by one.
		assertEquals(13, MyApp.getIntSetting("font_size", 0));
		WebView after = shownPage(act);
		// A new WebView is in front, so the pages were rebuilt rather than restyled.
		assertTrue(after != before);
		assertEquals(13, after.getSettings().getDefaultFontSize());
		act.findViewById(R.id.btnFontDecrease).performClick();
		assertEquals(12, MyApp.getIntSetting("font_size", 0));
		assertEquals(12, shownPage(act).getSettings().getDefaultFontSize());
	}

	@Test
	public void fontSizeStopsAtTheLimitOfTheScreenSize() throws Exception {
		MyApp.saveSetting("font_size", 15);
		ASectionActivity act = open(0);
		View plus = act.findViewById(R.id.btnFontIncrease);
		plus.performClick();
		assertEquals(16, MyApp.getIntSetting("font_size", 0));
		// From 15, one step reaches 16, the limit at this screen size, and the plus button turns
		// off.
		assertFalse(plus.isEnabled());
	}

	@Test
	public void magazinesHaveNoClipButton() throws Exception {
		// M01 volume 103 is a magazine, so its clip button stays invisible.
		assertEquals(View.INVISIBLE, open("M01", "103", 0).findViewById(R.id.btnClip).getVisibility());
	}

	@Test
	public void shareOpensTheChooserWithUrlshareAndHeadline() throws Exception {
		ASectionActivity act = open(1);
		act.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("DailyA Front story 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the headline, a space, then the article's urlshare.
		assertEquals("DailyA Front story 2 http://pad.newsapp.example/news/D01/20240115/A01N2.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void urlshareAndTextKeepTheirEscapedCharacters() throws Exception {
		ASectionActivity act = open("D02", "20240115", 0);
		// An ampersand in the text shows as &amp; in the HTML, while the shared URL below keeps
		// its query's & as is.
		assertTrue(html(shownPage(act)).contains("<p>First paragraph of B01N1, Q&amp;A on 20240115.</p>"));
		act.findViewById(R.id.btnShare).performClick();
		Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("DailyB Front story 1 http://pad.newsapp.example/news/D02/20240115/B01N1.html?from=app&id=31",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clipButtonFollowsTheArticleShown() throws Exception {
		// on B01 the second article's Clipping is empty
		ASectionActivity act = open("D02", "20240115", 1);
		View clip = act.findViewById(R.id.btnClip);
		// Article 1 has an empty clipping; one step wraps to article 0 (visible) and the next back
		// to article 1 (invisible).
		assertEquals(View.INVISIBLE, clip.getVisibility());
		act.mPager.setCurrentItem(act.mPager.getCurrentItem() + 1);
		assertEquals(View.VISIBLE, clip.getVisibility());
		act.mPager.setCurrentItem(act.mPager.getCurrentItem() + 1);
		assertEquals(View.INVISIBLE, clip.getVisibility());
	}

	@Test
	public void clipShowsTheClippingClosesOnTapAndSavesToTheGallery() throws Exception {
		ASectionActivity act = open(0);
		View clip = act.findViewById(R.id.btnClip);
		assertEquals(View.VISIBLE, clip.getVisibility());
		clip.performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaShowActivity.class.getName(), intent.getComponent().getClassName());
		// The clip image is opened from the cache URI.
		assertEquals(CACHE + "clip/A01N1.png", intent.getStringExtra("url"));

		MediaShowActivity show = Robolectric.buildActivity(MediaShowActivity.class, intent).setup().get();
		View save = show.findViewById(R.id.save_in_local);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(show.getString(R.string.save_sucess), shadowOf(dialog).getMessage().toString());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(MyApp.getAppContext().getContentResolver())
				.getInsertStatements();
		assertTrue(inserts.get(inserts.size() - 1).getUri().toString().startsWith("content://media/"));

		assertFalse(show.isFinishing());
		View img = show.findViewById(R.id.mainImg);
		float x = img.getWidth() / 2f;
		float y = img.getHeight() / 2f;
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the delayed tap handling, after which the single tap closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(show.isFinishing());
	}

	@Test
	public void photoLinkOpensTheSlideshowAndHttpLinkTheBrowser() throws Exception {
		ASectionActivity act = open(0);
		WebView wv = shownPage(act);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "photo://show/0"));
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaSlideshowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("position", -1));
		MediaSlideshowActivity slides = Robolectric.buildActivity(MediaSlideshowActivity.class, intent).setup().get();
		// Lets the slideshow pager bind its first page, so the caption is filled.
		shadowOf(Looper.getMainLooper()).idle();
		TextView desc = (TextView) slides.findViewById(R.id.news_desc);
		assertEquals("Photo of A01N1.", desc.getText().toString());

		// An http link leaves the reader and goes to ACTION_VIEW with the same URL.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://pad.newsapp.example/video/V1.mp4");
		Intent browser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://pad.newsapp.example/video/V1.mp4", browser.getDataString());
	}

	@Test
	public void slideshowKeepsItsPageWhenRecreated() throws Exception {
		ArrayList<MediaItem> list = new ArrayList<>();
		// Two items share an image but have different captions, so the page index is what tells
		// them apart.
		list.add(new MediaItem(CACHE + "photo/A01N1_1.png", "First", null));
		list.add(new MediaItem(CACHE + "photo/A01N1_1.png", "Second", null));
		Intent intent = new Intent(host, MediaSlideshowActivity.class).putExtra("medialist", list);
		ActivityController<MediaSlideshowActivity> ctl = Robolectric.buildActivity(MediaSlideshowActivity.class, intent).setup();
		((ViewPager) ctl.get().findViewById(R.id.pager)).setCurrentItem(1);
		ctl.recreate();
		// After recreation the pager keeps page 1.
		assertEquals(1, ((ViewPager) ctl.get().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void helpOpensTheSectionHelp() throws Exception {
		ASectionActivity act = open(0);
		ViewGroup topbar = (ViewGroup) act.findViewById(R.id.btnBack).getParent();
		// The help button is the last child of the bar that holds btnBack.
		topbar.getChildAt(topbar.getChildCount() - 1).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		View img = help.findViewById(R.id.helpImg);
		// The section help shows the section_v drawable.
		assertEquals(R.drawable.section_v,
				shadowOf(((android.widget.ImageButton) img).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mediaQueryWithoutVideosGivesNull() throws Exception {
		// the item's videos reach the page in opensTheTappedArticleAndSwipesWithTheDots
		assertNull(MyApp.getController().queryForMedia(host, "20240115", "A01", "A01N2"));
	}
}
