/* Stand-in for the framework class com.me.ems.framework.summaryscope.utils.TechnicianScopeCoreUtil: written from its callers in this tree. */
package com.me.ems.framework.summaryscope.utils;

public class TechnicianScopeCoreUtil {
}
