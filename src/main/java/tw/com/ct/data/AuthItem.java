/*
 * Mutable record of one reading right, filled field by field through its setters. Every field
 * starts as "", so an unset field reads as empty rather than null. Only the two dates and the
 * publish name can be read back.
 */
package tw.com.ct.data;

/**
 * One reading right of the logged-in user.
 */
public class AuthItem {
	private String target_id;
	private String target_type;
	/**
	 * The start and end dates are plain text; this class neither parses them nor checks their
	 * format or order.
	 */
	private String start_date;
	private String end_date;
	private String target_name;
	private String publish_id;
	private String publish_name;

	public AuthItem() {
		target_id = "";
		target_type = "";
		start_date = "";
		end_date = "";
		target_name = "";
		publish_id = "";
		publish_name = "";
	}

	public void setTarget_id(String value) {
		target_id = value;
	}

	public void setTarget_type(String value) {
		target_type = value;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String value) {
		start_date = value;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String value) {
		end_date = value;
	}

	public void setTarget_name(String value) {
		target_name = value;
	}

	public void setPublish_id(String value) {
		publish_id = value;
	}

	public String getPublish_name() {
		return publish_name;
	}

	public void setPublish_name(String value) {
		publish_name = value;
	}
}
