/*
 * A runtime-retained field annotation that lists the key names under which the marked field takes
 * part in signing.
 */
package com.dorrevik.device.oaid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段参与签名的键名
 */
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@interface SignKeys {
    String[] value();
}
