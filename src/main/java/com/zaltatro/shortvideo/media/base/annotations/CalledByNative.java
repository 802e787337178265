/*
 * Marker for methods, constructors, fields and types that native code calls. With CLASS retention
 * it is kept in class files but cannot be read by reflection at runtime.
 */
package com.zaltatro.shortvideo.media.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记由native代码回调的Java方法、字段或类，混淆时需保留
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.TYPE})
public @interface CalledByNative {
    // Optional free-form note, empty by default.
    String value() default "";
}
