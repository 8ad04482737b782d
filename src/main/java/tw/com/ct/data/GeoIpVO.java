package tw.com.ct.data;

/**
 * Gson target of the geo-ip answer: {"status": ..., "data": {"country_code": ...}}.
 */
public class GeoIpVO {
	private String status;
	/**
	 * Gson leaves data null when the answer has no "data" object.
	 */
	private Data data;

	public String getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String country_code;

		public String getCountry_code() {
			return country_code;
		}
	}
}
