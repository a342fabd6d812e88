/*
 * Runtime-retained field annotation whose value lists parameter names; SygApiHelper reads it at
 * class load and signs those parameters' values in the listed order.
 */
package com.dorrevik.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接口地址需要签名（par_sig）的参数列表，需要在响应的常量上方添加该注解。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SignKeys {
    String[] value();
}
