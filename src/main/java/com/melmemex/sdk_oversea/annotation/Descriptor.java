/*
 * Runtime-retained annotation for fields and types that carries a name and a value; both are
 * required because neither has a default.
 */
package com.melmemex.sdk_oversea.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述注解
 */
@Retention (RetentionPolicy.RUNTIME)
@Target ({ ElementType.FIELD, ElementType.TYPE })
public @interface Descriptor
{
	String name();

	String value();
}
