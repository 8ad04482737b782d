/*
 * One purchase record filled through setters. All four fields start as "", and only the product
 * name and the buy date can be read back.
 */
package tw.com.ct.data;

/**
 * One purchase of the logged-in user.
 */
public class SubscribeOrder {
	private String id;
	private String product_id;
	private String product_name;
	/**
	 * buydate is kept as the raw text received; nothing here parses it as a date.
	 */
	private String buydate;

	public SubscribeOrder() {
		id = "";
		product_id = "";
		product_name = "";
		buydate = "";
	}

	public void setId(String value) {
		id = value;
	}

	public void setProduct_id(String value) {
		product_id = value;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String value) {
		product_name = value;
	}

	public String getBuydate() {
		return buydate;
	}

	public void setBuydate(String value) {
		buydate = value;
	}
}
