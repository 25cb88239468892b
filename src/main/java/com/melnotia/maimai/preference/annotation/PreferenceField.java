/*
 * Marks a field for key/value storage; with source retention it is visible only to annotation
 * processing, not at runtime.
 */
package com.melnotia.maimai.preference.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * key/value存储字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceField {
    /**
     * 字段的值是否参与保存
     */
    boolean save() default true;


    String fileName() default "";

    String keyName() default "";
}
