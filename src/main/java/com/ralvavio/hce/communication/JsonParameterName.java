/*
 * Field annotation, kept at runtime, that carries a single name string readable through
 * reflection.
 */
package com.ralvavio.hce.communication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonParameterName {
	String name();
}
