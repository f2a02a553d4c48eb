/*
 * A runtime-visible type annotation that records an instruction's token, its purpose and its
 * parameter descriptions.
 */
package com.rs.xbrl.instructions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Instruction {
    String token() ;
    String purpose() ;
    Parameter parameters()[] ;
}
