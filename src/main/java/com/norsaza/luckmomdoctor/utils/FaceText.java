/*
 * Holds one piece of text in a public mutable field.
 */
package com.norsaza.luckmomdoctor.utils;

public class FaceText {

	public String text ;
	
	public FaceText(String text) {
		super();
		this.text = text;
	}
	
}
