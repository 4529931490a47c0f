package com.cisco.svm.stats;

import org.codehaus.jackson.node.ObjectNode;

/**
 * Represents a stats sample polled by the stats manager. Can be converted to
 * a JSON string representation for upload, debug logging, etc.
 *
 */
public class SVMStatsSample {
	
	/**
	 * Left null, toString() gives an empty string rather than "null".
	 */
	ObjectNode json;
	
	@Override
	public String toString(){
		String s = "";
		if(json!=null){
			s = json.toString();
		}
		return s;
	}
}
