/*
 * A serializable triple of type, ArtCode and value strings, all starting as "" so that getters
 * return non-null until a setter stores null.
 */
package tw.com.ct.data;

import java.io.Serializable;

public class SegmentVO implements Serializable {
	private static final long serialVersionUID = 2173368072050866486L;
	private String Type;
	private String ArtCode;
	private String value;
	
	public SegmentVO() {
		Type="";
		ArtCode="";
		value="";
	}
	
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		Type = type;
	}
	
	public String getArtCode() {
		return ArtCode;
	}
	
	public void setArtCode(String artCode) {
		ArtCode = artCode;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
