/*
 * Parses an issue-list response with SAX into issues, groups of items and a launch item of video
 * and image ads, which the getters return once parsing ends. startElement creates a value object
 * and records the element name in curElement. characters appends the element's text to whichever
 * object is open, and endElement files that object into its list and clears it. Path text is
 * routed by the onVideo and onImage flags. When Resp closes, each group item is linked to the
 * issue with the same product id.
 */
package tw.com.ct.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.AdVO;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.ItemVO;
import tw.com.ct.data.LaunchItemVO;
import tw.com.ct.data.VolListVO;

public class IssuesHandler extends DefaultHandler {
	public static final String RESP = "Resp";
	public static final String ISSUELIST = "IssueList";
	public static final String ISSUE = "Issue";
	public static final String NO = "No";
	public static final String VOLLIST = "VolList";
	public static final String COVER = "Cover";
	public static final String COVERTYPE = "CoverType";
	public static final String HEADLINELIST = "HeadlineList";
	public static final String HEADLINE = "Headline";
	public static final String DATE = "Date";
	public static final String TYPE = "Type";
	public static final String VIDEO = "Video";
	public static final String IMAGE = "Image";
	public static final String LAUNCH ="Launch";
	public static final String MEMBER = "Member";
	public static final String COVERURL = "CoverURL";
	public static final String SUMMARYURL = "SummaryURL";
	public static final String PRODUCTID = "ProductID";
	public static final String REGIONS = "Regions";
	public static final String PAPERSIZEW = "papersize_width";
	public static final String PAPERSIZEH = "papersize_height";
	public static final String PRODUCTTYPE = "ProductType";
	public static final String UPDISSUETIME = "UpdIssueTime";
	public static final String VOL = "Vol";
	public static final String PADLOGO = "Padlogo";
	public static final String FULLSCREEN = "FullScreen";
	public static final String PATH = "Path";
	public static final String IMG_AD_URL="Url";
	public static final String LOGOURL="Logourl";
	public static final String COLORLOGO = "ColorLogo";
	public static final String MONOLOGO = "MonoLogo";
	public static final String MINILOGO = "minilogo";
	
	public static final String GROUPLIST = "GroupList";
	public static final String GROUP = "Group";
	public static final String Name = "Name";
	public static final String GROUPID = "GroupID";
	public static final String ITEMLIST = "ItemList";
	public static final String ITEM = "Item";
	
	/**
	 * Local name of the element whose start was seen last; every end tag sets it to null, so text
	 * that follows a child's end inside its parent is dropped.
	 */
	private String curElement;
	/**
	 * Stays null until an IssueList start creates it; each Issue end adds the open issue here.
	 */
	private ArrayList<IssueVO> issueList;
	private IssueVO curIssue;
	/**
	 * Non-null only between a Group start and its end; while it is set, No and Name text go to the
	 * group instead of the issue.
	 */
	private GroupVO curGroup;
	private ArrayList<GroupVO> GroupList;
	/**
	 * Created by an ItemList start and handed to the open group at ItemList end, then cleared, so
	 * each group gets its own list.
	 */
	private ArrayList<ItemVO> ItemList;
	private ItemVO curItem;
	private String status;
	private String code;
	private String message;
	
	/**
	 * Set between Video start and end and between Image start and end; together they decide
	 * whether Path text is a video, an ad image or the issue path.
	 */
	private boolean onVideo;
	private boolean onImage;
	/**
	 * Created with the handler, so getLaunchItem never returns null, even for a document with no
	 * Video or Image.
	 */
	private LaunchItemVO launchItem=new LaunchItemVO();
	/**
	 * Ad being built inside the open Image element; null outside one, and null before that Image's
	 * first Path text.
	 */
	private AdVO mAdVO;

	private static final String LOGTAG = "IssuesHandler";

	/**
	 * Returns null when the document has no GroupList element.
	 */
	public ArrayList<GroupVO> getGroupList() {
		return GroupList;
	}
	
	public ArrayList<IssueVO> getIssueList() {
		return issueList;
	}
	
	public LaunchItemVO getLaunchItem() {
		return launchItem;
	}

	public String getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text that arrives while curElement is null, before any start or after an end tag, is
		// dropped.
		if (curElement != null) {
			String strVal = new String(ch, start, length);
			// Each chunk is trimmed on its own and blank chunks are skipped; the rest is appended
			// to what the object already holds, since the parser may split one text over several
			// calls. Spaces at a split point are lost, so chunks "New " and "York" store
			// "NewYork".
			strVal = strVal.trim();
			if (strVal.length() != 0) {
				if (NO.equals(curElement)) {
					if(curGroup !=null){
						curGroup.setNo(curGroup.getNo() + strVal);
					}else{
						curIssue.setNo(curIssue.getNo() + strVal);
					}
				} else if (COVER.equals(curElement)) {
					curIssue.setCover(curIssue.getCover() + strVal);
				} else if (PATH.equals(curElement)) {
					if(onVideo){
						launchItem.addVideo(strVal);
						MyApp.SHOW_AD=true;
					}else if(onImage){
						// The first Path chunk under Image creates the AdVO; later chunks add to
						// its image URL. It is added when Image ends.
						if(mAdVO==null){
							mAdVO=new AdVO();
						}
						mAdVO.setImgUrl(mAdVO.getImgUrl()+strVal);
						MyApp.SHOW_AD=true;
					}else{
						curIssue.setPath(curIssue.getPath() + strVal);
					}
				} else if (IMG_AD_URL.equals(curElement)) {
					if(onImage){
						// The link URL is kept only once this Image has its ad. It relies on a
						// Path having come before Url inside the Image element.
						if(mAdVO!=null){
							mAdVO.setOutsideUrl(mAdVO.getOutsideUrl()+strVal);
						}
					}
				} else if (Name.equals(curElement)) {
					if(curGroup != null){
						curGroup.setName(curGroup.getName() +strVal);
					}else{
						curIssue.setName(curIssue.getName() +strVal);
					}
				} else if (GROUPID.equals(curElement)) {
					if(curGroup !=null){
						curGroup.setGroupID(curGroup.getGroupID()+strVal);
					}
				}
					else if (DATE.equals(curElement)) {
					curIssue.setDate(curIssue.getDate() + strVal);
				} else if (COVERTYPE.equals(curElement)) {
					curIssue.setCovertype(curIssue.getCovertype() + strVal);
				} else if (HEADLINE.equals(curElement)) {
					// Each non-blank chunk becomes its own list entry, so a Headline that the
					// parser splits gives more than one entry.
					curIssue.getHeadlineList().add(strVal);
				} else if (TYPE.equals(curElement)) {
					curIssue.setType(curIssue.getType() + strVal);
				} else if (MEMBER.equals(curElement)) {
					curIssue.setMember(curIssue.getMember() + strVal);
				} else if (COVERURL.equals(curElement)) {
					curIssue.setCoverURL(curIssue.getCoverURL() + strVal);
				} else if (SUMMARYURL.equals(curElement)) {
					curIssue.setSummaryURL(curIssue.getSummaryURL()+ strVal);
				} else if (PRODUCTID.equals(curElement)) {
					curIssue.setProductID(curIssue.getProductID() + strVal);
				} else if (REGIONS.equals(curElement)) {
					// Replaces rather than appends, so only the last chunk of a split Regions text
					// is kept.
					curIssue.setRegions(strVal);
				} else if (PAPERSIZEW.equals(curElement)) {
					curIssue.setPapersize_width(curIssue.getPapersize_width()+strVal);
				} else if (PAPERSIZEH.equals(curElement)) {
					curIssue.setPapersize_height(curIssue.getPapersize_height()+ strVal);
				} else if (PRODUCTTYPE.equals(curElement)) {
					curIssue.setProductType(curIssue.getProductType()+strVal);
				} else if (UPDISSUETIME.equals(curElement)) {
					curIssue.setUpdIssueTime(curIssue.getUpdIssueTime()+strVal);
				} else if (VOL.equals(curElement)) {
					// Needs a VolList start inside this issue to have set the list; each chunk is
					// added as a separate entry.
					curIssue.getVolist().getVol().add(strVal);
				}else if (FULLSCREEN.equals(curElement)) {
					// FullScreen text is ignored
				}else if (PADLOGO.equals(curElement)) {
					curIssue.setPadLogo(curIssue.getPadLogo()+strVal);
				} else if (ITEM.equals(curElement)) {
					// Item text is the product id that is matched against the issues when Resp
					// ends; it needs an open Item.
					curItem.setItem(curItem.getItem() +strVal);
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
		if (ISSUE.equals(localName)) {
			// Needs an IssueList start before it; the issue is stored as built and the slot is
			// freed for the next one.
			issueList.add(curIssue);
			curIssue = null;
		}else if(VIDEO.equals(localName)){
			onVideo=false;
		}else if(IMAGE.equals(localName)){
			// An Image with no Path text adds nothing; the flag is cleared either way, so later
			// Path text goes to the issue again.
			if(mAdVO!=null){
				launchItem.addAdImage(mAdVO);
				mAdVO=null;
			}
			onImage=false;
		} else if (ITEM.equals(localName)){
			ItemList.add(curItem);
			curItem=null;
		} else if (GROUP.equals(localName)){
			GroupList.add(curGroup);
			curGroup=null;
		}else if (ITEMLIST.equals(localName)){
			// ItemList must sit inside Group, because the list is attached to the open group here.
			curGroup.setItemList(ItemList);
			ItemList=null;
		}else if (RESP.equals(localName)) {
			// link each group item to the issue with the matching product id; a document without
			// a GroupList leaves the group list null
			for (int i = 0; GroupList != null && i < GroupList.size(); i++) {
				// Issues are scanned in order for each item, and the first one with an equal
				// product id is linked. The break stops the scan there, so a duplicate product id
				// later in the list is never linked. Items with no match keep whatever issue they
				// had. Example: items "A" and "B" with issues whose ids are "B", "A" link A to the
				// second issue and B to the first. Any group with items needs an IssueList to have
				// appeared.
				for (int j = 0; j < GroupList.get(i).getItemList().size(); j++) {
					for (int k = 0; k < issueList.size(); k++) {
						String item = GroupList.get(i).getItemList().get(j)
								.getItem();
						if (item.equals(issueList.get(k).getProductID())) {
							IssueVO issue = issueList.get(k);
							GroupList.get(i).getItemList().get(j)
									.setIssue(issue);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Recorded for every element, including ones this handler does not handle, so characters
		// ignores their text.
		curElement = localName;
		if (RESP.equals(localName)) {
			// Each of these is null when that attribute is absent from Resp.
			status = attributes.getValue("Status");
			code = attributes.getValue("Code");
			message = attributes.getValue("Message");
		} else if (ISSUELIST.equals(localName)) {
			issueList = new ArrayList<IssueVO>();
		} else if (ISSUE.equals(localName)) {
			curIssue = new IssueVO();
		} else if (VOLLIST.equals(localName)) {
			VolListVO vl = new VolListVO();
			vl.setStartDate(attributes.getValue("StartDate"));
			vl.setEndDate(attributes.getValue("EndDate"));
			// Needs an open Issue; the new list replaces any earlier VolList of the same issue.
			curIssue.setVolist(vl);
		}
		else if(VIDEO.equals(localName)){
			onVideo=true;
		}else if(IMAGE.equals(localName)){
			onImage=true;
		}else if (GROUPLIST.equals(localName)) {
			GroupList = new ArrayList<GroupVO>();
		} else if (GROUP.equals(localName)) {
			curGroup = new GroupVO();
			// Logo values are attributes of Group, while the group's No, Name and GroupID come
			// from child text.
			curGroup.setLogoUrl(attributes.getValue(LOGOURL));
			curGroup.setColorLogo(attributes.getValue(COLORLOGO));
			curGroup.setMonoLogo(attributes.getValue(MONOLOGO));
			curGroup.setMiniLogo(attributes.getValue(MINILOGO));
		} else if (ITEMLIST.equals(localName)) {
			ItemList= new ArrayList<ItemVO>();
		} else if (ITEM.equals(localName)) {
			curItem = new ItemVO();
		}
	}
}
