/*
 * Empty Serializable base, so each bean subclass is Serializable too.
 */
package com.norsaza.luckmomdoctor.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
