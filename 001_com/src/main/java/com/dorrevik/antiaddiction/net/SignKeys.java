/*
 * Marks an endpoint URL constant with the parameter names, in order, that are added to its
 * signature; RUNTIME retention lets ApiHelper read it by reflection.
 */
package com.dorrevik.antiaddiction.net;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SignKeys {

    String[] value();
}
