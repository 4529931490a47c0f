/*
 * Wraps the list of OEM entries read through the XML parser under the key "oem". Each OEM keeps
 * its values as strings, including the conference flag, the timezone and the API key, with no
 * conversion or validation. getOEMs is the only way to read the list.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class OEMS implements CommonParser.IXMLObject {
	
	@AutoFill(key = "oem")
	private OEM[] Oems;

	/**
	 * This returns the array field itself, not a copy, so changing an element changes this object;
	 * it is null if nothing was filled.
	 */
	public OEM[] getOEMs() {
		return Oems;
	}

	
	  public static class OEM { 
		  
		  /**
		   * The conference flag is held as text, so callers must compare its string value rather
		   * than test a boolean.
		   */
		  @AutoFill(key = "is_conference")
		  private String IsConference;
		  
		  @AutoFill(key = "oem_id")
		  private String OemId;
		  
		  @AutoFill(key = "oem_name")
		  private String OemName;
		  
		  @AutoFill(key = "timezone")
		  private String TimeZone;
		  
		  @AutoFill(key = "school_id")
		  private String SchoolId;
		  
		  /**
		   * The key is kept exactly as read and only passes through these accessors; nothing here
		   * checks or transforms it.
		   */
		  @AutoFill(key = "v3_api_key")
		  private String V3ApiKey;
		  
		  public String getIsConference() { 
			  return IsConference; 
		  } 
		  
		  public void setIsConference(String isConference) { 
			  IsConference = isConference;
		  } 
		  
		  public String getOemId() { 
			  return OemId; 
		  } 
		  
		  public void setOemId(String oemId) {
			  OemId = oemId; 
		  } 
		  
		  public String getOemName() { 
			  return OemName; 
		  } 
		  
		  public void setOemName(String oemName) {
			  OemName = oemName; 
		  } 
		  
		  public String getTimeZone() { 
			  return TimeZone; 
		  }
		  
		  public void setTimeZone(String timeZone) {
			  TimeZone = timeZone; 
		  }
		  
		  public String getSchoolId() { 
			  return SchoolId; 
		  } 
		  
		  public void setSchoolId(String schoolId) {
			  SchoolId = schoolId; 
		  } 
		  
		  public String getV3ApiKey() { 
			  return V3ApiKey; 
		  }
		  
		  public void setV3ApiKey(String v3ApiKey) { 
			  V3ApiKey = v3ApiKey; 
		  } 
		  
	 }
	 
}
