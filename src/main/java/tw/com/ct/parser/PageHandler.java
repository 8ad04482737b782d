/*
 * Builds a PageSummaryVO from a page-summary document with SAX. startElement creates the summary,
 * a page, an article or an ad and records the element name. characters appends the element's text
 * to the open object, and endElement stores pages in the summary and articles in their page. The
 * ad from a Launch element is set on the summary when Launch closes, and the result is read
 * through getPageSummary after parsing.
 */
package tw.com.ct.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.ct.data.AdVO;
import tw.com.ct.data.PageArticleVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;

public class PageHandler extends DefaultHandler {
	public static final String PageSummary = "PageSummary";
	public static final String Launch = "Launch";
	public static final String Page = "Page";
	public static final String ShowItem = "ShowItem";
	public static final String Article = "Article";
	public static final String Image = "Image";

	public static final String IssueDate = "IssueDate";
	public static final String PageNo = "PageNo";
	public static final String PageName = "PageName";
	public static final String PageImg = "PageImg";
	public static final String ThumbImg = "ThumbImg";
	public static final String PageID = "PageID";
	public static final String PageSpread = "PageSpread";
	public static final String Source = "Source";
	public static final String ClipPath = "ClipPath";
	public static final String CanShow = "CanShow";
	public static final String ItemID = "ItemID";
	public static final String PhotoPath = "PhotoPath";
	public static final String Title = "Title";
	public static final String URI ="URI";
	public static final String Url = "Url";
	public static final String Path = "Path";
	public static final String UpdIssueTime = "UpdIssueTime";


	public static final String Left = "Left";
	public static final String Top = "Top";
	public static final String Width = "Width";
	public static final String Height = "Height";

	private static final String LOGTAG = "PageHandler";

	/**
	 * Null until a PageSummary start; pages and the ad are stored into it, so PageSummary must
	 * enclose them.
	 */
	private PageSummaryVO psummary;
	private PageVO curPage;
	private PageArticleVO curArticle;
	private AdVO mAdVO;

	/**
	 * Name of the last started element; each end tag clears it, so text between a child's end and
	 * its parent's end is dropped.
	 */
	private String curElement;

	public PageHandler() {

	}

	public PageSummaryVO getPageSummary() {
		return psummary;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (curElement != null) {

			String strVal = new String(ch, start, length);
			// The trim only tests for blank chunks; the untrimmed text is appended, so spaces
			// inside a value split across calls are kept, while whitespace-only chunks are
			// skipped.
			if (strVal.trim().length() != 0) {
				if (IssueDate.equals(curElement)) {
					psummary.setIssueDate(psummary.getIssueDate() + strVal);
				}
	            else if (UpdIssueTime.equals(curElement)) {
					// UpdIssueTime text is ignored
				} else if (PageNo.equals(curElement)) {
					// PageNo and the other page fields need an open Page element.
					curPage.setPageNo(curPage.getPageNo() + strVal);
				} else if (PageName.equals(curElement)) {
					curPage.setPageName(curPage.getPageName() + strVal);
				} else if (PageImg.equals(curElement)) {
					curPage.setPageImg(curPage.getPageImg() + strVal);
				} else if (ThumbImg.equals(curElement)) {
					curPage.setThumbImg(curPage.getThumbImg() + strVal);
				} else if (Source.equals(curElement)) {
					curPage.setSource(curPage.getSource() + strVal);
				} else if (ClipPath.equals(curElement)) {
					curPage.setClipPath(curPage.getClipPath() + strVal);
				} else if (PhotoPath.equals(curElement)) {
					curPage.setPhotoPath(curPage.getPhotoPath() + strVal);
				} else if (Title.equals(curElement)) {
					// Title and URI need an open Article.
					curArticle.setTitle(curArticle.getTitle() + strVal);
				}else if(URI.equals(curElement)){
					curArticle.setURI(curArticle.getURI() + strVal);
				}
				else if (Path.equals(curElement)) {
					// Path and Url need a Launch element to be open so that mAdVO exists.
					mAdVO.setImgUrl(mAdVO.getImgUrl() + strVal);
				} else if (Url.equals(curElement)) {
					mAdVO.setOutsideUrl(mAdVO.getOutsideUrl() + strVal);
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
		if (Page.equals(localName)) {
			// The page is added together with the articles gathered while it was open.
			psummary.getPages().add(curPage);
			curPage = null;
		} else if (Article.equals(localName)) {
			// Article must be nested inside Page, because it joins the open page's list here.
			curPage.getArticleList().add(curArticle);
			curArticle = null;
		} else if (Launch.equals(localName)) {
			// mAdVO is not cleared, so the summary ends with the ad of the last Launch; each
			// Launch start makes a fresh ad.
			psummary.setAdVO(mAdVO);
		} 
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		curElement = localName;
		if (PageSummary.equals(localName)) {
			psummary = new PageSummaryVO();
		} else if (Page.equals(localName)) {
			curPage = new PageVO();
			// PageID and PageSpread come from attributes, and each is null when absent.
			curPage.setPageID(attributes.getValue(PageID));
			curPage.setPageSpread(attributes.getValue(PageSpread));
		} else if (Article.equals(localName)) {
			curArticle = new PageArticleVO();
			// Left, Top, Width and Height must be present as decimal integers; Integer.parseInt
			// throws NumberFormatException on null or other text, which ends the parse.
			curArticle.getClipping().setLeft(
					Integer.parseInt(attributes.getValue(Left)));
			curArticle.getClipping().setTop(
					Integer.parseInt(attributes.getValue(Top)));
			curArticle.getClipping().setWidth(
					Integer.parseInt(attributes.getValue(Width)));
			curArticle.getClipping().setHeight(
					Integer.parseInt(attributes.getValue(Height)));
			curArticle.setCanShow(attributes.getValue(CanShow));
			// ShowItem is set only when the attribute is given; otherwise the clipping keeps the
			// value it already had.
			if (attributes.getValue(ShowItem) != null) {
				curArticle.getClipping().setShowItem(
						attributes.getValue(ShowItem));
			}
			curArticle.setItemID(attributes.getValue(ItemID));
		}
		else if (Launch.equals(localName)) {
			mAdVO=new AdVO();
		}
	}
}
