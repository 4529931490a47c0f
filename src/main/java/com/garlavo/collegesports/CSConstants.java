package com.garlavo.collegesports;

/**
 * {@link CSConstants} is an abstract class which is used to centralize all the constants such as
 * scheme, extras, etc.
 *
 */
@SuppressWarnings("unused")
public abstract class CSConstants extends CSConstants_Common {


}
