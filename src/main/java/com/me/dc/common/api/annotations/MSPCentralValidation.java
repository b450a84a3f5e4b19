/*
 * JAX-RS name binding that ties filters or interceptors carrying this annotation to the resource
 * classes or methods also annotated with it, and runtime retention keeps it readable by
 * reflection.
 */
package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

@NameBinding
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MSPCentralValidation
{
    String[] restrictFor();
}
