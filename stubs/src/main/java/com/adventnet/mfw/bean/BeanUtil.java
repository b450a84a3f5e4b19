/* Stand-in for the framework class com.adventnet.mfw.bean.BeanUtil: written from its callers in this tree. */
package com.adventnet.mfw.bean;

public class BeanUtil {
}
