/*
 * Stand-in for the Android support library's android.support.annotation.NonNull, which no
 * registry here serves: a marker that a parameter is never null.
 */
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retention CLASS matches the support library's NonNull; no check is made at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface NonNull {
}
