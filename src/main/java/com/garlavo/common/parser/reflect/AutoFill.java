/*
 * Runtime annotation the reflective fillers read to rename a field's key, nest it under a path, or
 * skip it.
 */
package com.garlavo.common.parser.reflect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AutoFill {

	boolean ignore() default false;

	String key() default "";

	String[] multiKeys() default {};

	String[] path() default {};
}
