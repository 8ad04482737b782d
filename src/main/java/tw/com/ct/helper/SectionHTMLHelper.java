package tw.com.ct.helper;

import com.zaldano.android.app.AppException;
import com.zaldano.android.util.Logger;

import java.util.ArrayList;

import tw.com.ct.config.Config;
import tw.com.ct.data.HeadLineVO;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.data.SectionVideoVO;
import tw.com.ct.data.SegmentVO;
import tw.com.ct.view.pageslide.MediaItem;

/**
 * Builds the HTML page of one section article. Photos link to "photo://show/<n>", n being the
 * index in getMediaList(); videos link to their http location. No body font size is set, so the
 * WebView's default font size (the font buttons) applies.
 */
public class SectionHTMLHelper {
	private static final String LOGTAG = "SectionHTMLHelper";
	private static final String PHOTO_LINK = "photo://show/";
	/**
	 * Sizes are given in em, relative to the body font, so a change to the WebView's default size
	 * scales headings, captions and text together.
	 */
	private static final String STYLE = "body{margin:12px;line-height:1.6;word-wrap:break-word;}"
			+ "h1{font-size:1.5em;margin:0.3em 0;}"
			+ "h2{font-size:1.15em;margin:0.3em 0;color:#555555;}"
			+ ".author{color:#777777;font-size:0.9em;}"
			+ ".summary{font-weight:bold;}"
			+ ".keywords{color:#777777;font-size:0.9em;}"
			+ ".photo{margin:1em 0;text-align:center;}"
			+ ".photo img{max-width:100%;height:auto;border:0;}"
			+ ".caption{color:#555555;font-size:0.9em;text-align:left;}"
			+ ".video{margin:1em 0;padding-top:0.5em;border-top:1px solid #dddddd;}";

	/**
	 * Replaced, not cleared, by each getHtmlString call, so a list obtained earlier keeps the
	 * previous article's photos.
	 */
	private ArrayList<MediaItem> mMediaList = new ArrayList<MediaItem>();

	public SectionHTMLHelper() {
	}

	/**
	 * Photos of the last getHtmlString, in page order.
	 */
	public ArrayList<MediaItem> getMediaList() {
		return mMediaList;
	}

	public String getHtmlString(SectionMLVO section, String pid, String issueDate,
			int articleIndex, ArrayList<SectionVideoVO> videos) throws AppException {
		// articleIndex must lie within the section's articles; otherwise get throws
		// IndexOutOfBoundsException before any HTML is built.
		SectionArticleVO article = section.getArticles().get(articleIndex);
		// Built locally and assigned only once the body is complete, so a failure midway leaves
		// the previous list in place.
		ArrayList<MediaItem> media = new ArrayList<MediaItem>();
		StringBuilder html = new StringBuilder();

		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>")
				.append("<style>").append(STYLE).append("</style></head><body>");

		for (HeadLineVO headLine : article.getHeadLines()) {
			// For example, TitleID "C" renders as h1, and any other id, including "", renders as
			// h2.
			String tag = "C".equals(headLine.getTitleID()) ? "h1" : "h2";
			html.append('<').append(tag).append('>').append(escape(headLine.getValue()))
					.append("</").append(tag).append('>');
		}

		for (NewsItemVO item : article.getNewsItems()) {
			String itemPath = item.getItemPath();
			// The path takes precedence over the type: an item with a path is shown as a photo
			// even when its Type is "DN". An item with neither a path nor type "DN" adds nothing.
			if (itemPath != null && itemPath.trim().length() > 0) {
				appendPhoto(html, media, section, item, itemPath.trim(), pid, issueDate);
			} else if ("DN".equals(item.getType())) {
				appendText(html, item);
			}
		}

		// videos must not be null; an empty list adds no video blocks.
		for (SectionVideoVO video : videos) {
			appendVideo(html, video);
		}

		html.append("</body></html>");
		mMediaList = media;
		Logger.d(LOGTAG, "article " + articleIndex + ": " + media.size() + " photo(s)");
		return html.toString();
	}

	private void appendText(StringBuilder html, NewsItemVO item) {
		if (item.getAuthors().size() > 0) {
			html.append("<p class=\"author\">");
			// Authors are joined by single spaces into one paragraph; for example, ["A","B"] gives
			// "A B".
			for (int i = 0; i < item.getAuthors().size(); i++) {
				if (i > 0) {
					html.append(' ');
				}
				html.append(escape(item.getAuthors().get(i)));
			}
			html.append("</p>");
		}
		if (notEmpty(item.getSummary())) {
			html.append("<p class=\"summary\">").append(escape(item.getSummary())).append("</p>");
		}
		for (SegmentVO segment : item.getSegments()) {
			// Blank segments are skipped, so no empty paragraphs appear.
			if (notEmpty(segment.getValue())) {
				html.append("<p>").append(escape(segment.getValue())).append("</p>");
			}
		}
		if (notEmpty(item.getKeyWords())) {
			html.append("<p class=\"keywords\">").append(escape(item.getKeyWords())).append("</p>");
		}
	}

	private void appendPhoto(StringBuilder html, ArrayList<MediaItem> media, SectionMLVO section,
			NewsItemVO item, String itemPath, String pid, String issueDate) {
		// same rule as the clip image: section folder + path without its leading "/"
		String relative = itemPath.startsWith("/") ? itemPath.substring(1) : itemPath;
		String imgUrl = Config.toContentCacheURL(section.getSourceBase() + relative, pid, issueDate);

		StringBuilder caption = new StringBuilder();
		// Non-blank segments are joined with newlines to form the caption. In the HTML the newline
		// shows as ordinary whitespace, because escape leaves it as it is.
		for (SegmentVO segment : item.getSegments()) {
			if (notEmpty(segment.getValue())) {
				if (caption.length() > 0) {
					caption.append('\n');
				}
				caption.append(segment.getValue());
			}
		}

		// Taken before the add, so the first photo gets 0 and each link number equals its position
		// in the list.
		int index = media.size();
		// A photo with no caption text stores null, not "".
		media.add(new MediaItem(imgUrl, caption.length() > 0 ? caption.toString() : null, null));

		html.append("<div class=\"photo\"><a href=\"").append(PHOTO_LINK).append(index)
				.append("\"><img src=\"").append(escape(imgUrl)).append("\"/></a>");
		if (caption.length() > 0) {
			html.append("<p class=\"caption\">").append(escape(caption.toString())).append("</p>");
		}
		html.append("</div>");
	}

	private void appendVideo(StringBuilder html, SectionVideoVO video) {
		String location = video.getLocation();
		// Falls back to the location when the title is blank, so a link always has visible text.
		String title = notEmpty(video.getTitle()) ? video.getTitle() : location;
		html.append("<div class=\"video\">");
		// only http(s) links: SectionPage takes any other link for a photo index
		if (location.startsWith("http")) {
			html.append("<a href=\"").append(escape(location)).append("\">")
					.append(escape(title)).append("</a>");
		} else if (notEmpty(title)) {
			html.append(escape(title));
		}
		if (notEmpty(video.getContent())) {
			html.append("<p>").append(escape(video.getContent())).append("</p>");
		}
		html.append("</div>");
	}

	private static boolean notEmpty(String s) {
		// Null and whitespace-only strings both count as empty; for example, "  " is empty.
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Null gives "", so a missing value adds nothing. Quotes are escaped as well because image
	 * URLs and video locations go inside attribute values.
	 */
	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// For example, Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
