package com.norsaza.luckmomdoctor.utils;

import com.norsaza.luckmomdoctor.widget.LYLog;

/**
 * The older screens' name of LYLog (they call LogUtils.d(text)); nothing of its own.
 */
public class LogUtils extends LYLog {
}
