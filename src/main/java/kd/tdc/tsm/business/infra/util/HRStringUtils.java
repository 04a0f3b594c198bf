/*
 * Wraps the Apache Commons Lang blank check.
 */
package kd.tdc.tsm.business.infra.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class HRStringUtils {

    public static boolean isNotBlank(String str) {
        // null, "" and whitespace-only strings give false.
        return StringUtils.isNotBlank(str);
    }
}
