package com.norsaza.luckmomdoctor.utils;

/**
 * The older screens' name of CommonUtils (they call UIHelper.toastMsg); nothing of its own.
 */
public class UIHelper extends CommonUtils {
}
