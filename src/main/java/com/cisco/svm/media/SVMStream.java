/*
 * Declares a public class SVMStream that holds no fields, constructors or methods.
 */
package com.cisco.svm.media;

public class SVMStream {

}
