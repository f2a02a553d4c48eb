/*
 * A runtime-visible annotation that describes one instruction parameter by number and purpose; it
 * is required unless marked otherwise.
 */
package com.rs.xbrl.instructions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Parameter {
    int number();
    String purpose();
    boolean required () default true;
}
