/*
 * Source-only marker for a key/value storage class, with an optional fileName that defaults to
 * empty.
 */
package com.melnotia.maimai.preference.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * key/value存储类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceFile {
    String fileName() default "";
}
