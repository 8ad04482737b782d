/*
 * Reads a SectionML document with SAX into a SectionMLVO of page fields and articles. Each article
 * holds a clipping, headlines and news items, and each news item holds authors, summary, keywords
 * and segments. startElement creates the object for Article, HeadLine, NewsItem and Segment and
 * fills its attribute values, and characters appends the text of the element last started.
 * endElement adds the finished object to its parent and clears it. The nesting is SectionML, then
 * Article, then HeadLine or NewsItem, with Segment and Author inside NewsItem.
 */
package tw.com.ct.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.ct.data.HeadLineVO;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.data.SegmentVO;

public class SectionHandler extends DefaultHandler {
	public static final String SectionML = "SectionML";
	public static final String Paper = "Paper";
	public static final String IssueDate = "IssueDate";
	public static final String PageID = "PageID";
	public static final String PageNo = "PageNo";
	public static final String PageName = "PageName";
	public static final String PageRef = "PageRef";
	
	public static final String Version = "Version";
	public static final String Articles = "Articles";
	public static final String Article = "Article";
	
	public static final String Type = "Type";
	public static final String TitleID = "TitleID";
	public static final String ItemID = "ItemID";
	public static final String ItemPath = "ItemPath";
	
	public static final String GroupName = "GroupName";
	public static final String UrlShare = "Urlshare";
	
	public static final String Left = "Left";
	public static final String Top = "Top";
	public static final String Width = "Width";
	public static final String Height = "Height";
	public static final String Clipping = "Clipping";
		
	public static final String HeadLines = "HeadLines";
	public static final String HeadLine = "HeadLine";
	public static final String NewsItem = "NewsItem";
	public static final String NewsItems = "NewsItems";


	public static final String ArtCode = "ArtCode";
	public static final String Authors = "Authors";
	public static final String Author = "Author";
	public static final String Summary = "Summary";
	public static final String KeyWords = "KeyWords";
	public static final String Segments = "Segments";
	public static final String Segment = "Segment";
	
	private SectionMLVO sectionML;
	private SectionArticleVO curArticle;
	private HeadLineVO curHeadLine;
	private NewsItemVO curNewsItem;
	private SegmentVO curSegment;
	/**
	 * Local name of the element last started; any end tag clears it, so text after a child closes
	 * is dropped.
	 */
	private String curElement;
	/**
	 * True once the open Author element has had text, so further chunks extend the last author
	 * instead of adding a new one.
	 */
	private boolean curAuthorChunk;
	
	public SectionMLVO getSectionML() {
		return sectionML;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		curElement = localName;
		// Every start tag resets the flag, so the next Author element begins a new entry.
		curAuthorChunk = false;
		if (SectionML.equals(localName)) {
			// Must come first, since later text and every article are added to this object.
			sectionML = new SectionMLVO();
			sectionML.setVersion(attributes.getValue(Version));
			sectionML.setPageID(attributes.getValue(PageID));
			sectionML.setPageRef(attributes.getValue(PageRef));
		} else if (Article.equals(localName)) {
			curArticle = new SectionArticleVO();
			curArticle.setType(attributes.getValue(Type));
			curArticle.setGroupName(attributes.getValue(GroupName));
		} else if (Clipping.equals(localName)) {
			// Clipping is a child of Article. Its four bounds are required decimal integer
			// attributes, and Integer.parseInt throws NumberFormatException on null or other text.
			// Its text becomes the clipping value in characters.
			curArticle.getClipping().setLeft(
					Integer.parseInt(attributes.getValue(Left)));
			curArticle.getClipping().setTop(
					Integer.parseInt(attributes.getValue(Top)));
			curArticle.getClipping().setWidth(
					Integer.parseInt(attributes.getValue(Width)));
			curArticle.getClipping().setHeight(
					Integer.parseInt(attributes.getValue(Height)));
		} else if (HeadLine.equals(localName)) {
			curHeadLine = new HeadLineVO();
			curHeadLine.setTitleID(attributes.getValue(TitleID));
		} else if (NewsItem.equals(localName)) {
			curNewsItem = new NewsItemVO();
			curNewsItem.setType(attributes.getValue(Type));
			// On NewsItem, Clipping is a plain attribute string, separate from the article's
			// clipping box.
			curNewsItem.setClipping(attributes.getValue(Clipping));
			curNewsItem.setArtCode(attributes.getValue(ArtCode));
			curNewsItem.setItemID(attributes.getValue(ItemID));
			String path = attributes.getValue(ItemPath);
			curNewsItem.setItemPath(path);
		} else if (Segment.equals(localName)) {
			curSegment = new SegmentVO();
			curSegment.setType(attributes.getValue(Type));
			curSegment.setArtCode(attributes.getValue(ArtCode));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (curElement != null) {
			String strVal = new String(ch, start, length);
			// Blank chunks are skipped, but the untrimmed text is appended, so spaces inside a
			// split value are kept.
			if(strVal.trim().length() != 0){
			if (Paper.equals(curElement)) {
				sectionML.setPaper(sectionML.getPaper() + strVal);
			} else if (IssueDate.equals(curElement)) {
				sectionML.setIssueDate(sectionML.getIssueDate() + strVal);
			} else if (PageNo.equals(curElement)) {
				sectionML.setPageNo(sectionML.getPageNo() + strVal);
			} else if (PageName.equals(curElement)) {				
				sectionML.setPageName(sectionML.getPageName() + strVal);
			} 
			else if (Clipping.equals(curElement)) {
				curArticle.getClipping().setValue(
						curArticle.getClipping().getValue() + strVal);
			} else if (HeadLine.equals(curElement)) {
				curHeadLine.setValue(curHeadLine.getValue() + strVal);
			} else if (Author.equals(curElement)) {
				// Each Author element becomes one list entry, however the parser splits its text.
				if (curAuthorChunk) {
					// Example: an Author whose text arrives as "Staff " and "Writer" adds "Staff "
					// on the first chunk and then sets the last entry to "Staff Writer"; two
					// Author elements give two entries.
					int last = curNewsItem.getAuthors().size() - 1;
					curNewsItem.getAuthors().set(last, curNewsItem.getAuthors().get(last) + strVal);
				} else {
					curNewsItem.getAuthors().add(strVal);
				}
				curAuthorChunk = true;
			} else if (Summary.equals(curElement)) {
				// Summary and KeyWords need an open NewsItem.
				curNewsItem.setSummary(curNewsItem.getSummary() + strVal);
			} else if (KeyWords.equals(curElement)) {
				curNewsItem.setKeyWords(curNewsItem.getKeyWords() + strVal);
			} else if (Segment.equals(curElement)) {
				// successive text chunks of a segment are one text, split by the parser
				curSegment.setValue(curSegment.getValue() + strVal);
			}else if (UrlShare.equals(curElement)) {
				// The share URL needs an open Article.
				curArticle.setUrlshare(curArticle.getUrlshare() + strVal);
			} 
			}
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		curElement = null;
		if (Article.equals(localName)) {
			// The article is added with everything collected while it was open.
			sectionML.getArticles().add(curArticle);
			curArticle = null;
		} else if (HeadLine.equals(localName)) {
			// HeadLine and NewsItem must be nested in Article, and Segment in NewsItem, because
			// each is added to its open parent here.
			curArticle.getHeadLines().add(curHeadLine);
			curHeadLine = null;
		}  else if (NewsItem.equals(localName)) {
			curArticle.getNewsItems().add(curNewsItem);
			curNewsItem = null;
		} else if (Segment.equals(localName)) {
			curNewsItem.getSegments().add(curSegment);
			curSegment = null;
		} 
	}
}
