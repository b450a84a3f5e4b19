package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST method whose path parameter names a computer: DCCoreRestAuthorizationFilter lets
 * the call through only when the computer is in ManagedComputer (with one of managedStatus() when
 * validateManagedStatus() is set) and the user may reach it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagedComputer
{
    String pathParam() default "resource_id";

    String[] managedStatus() default {};

    boolean validateManagedStatus() default false;
}
