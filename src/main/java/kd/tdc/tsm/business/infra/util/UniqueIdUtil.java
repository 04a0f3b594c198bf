/*
 * Generates random identifiers.
 */
package kd.tdc.tsm.business.infra.util;

import java.util.UUID;

/**
 * 全局唯一编号
 */
public class UniqueIdUtil {

    public static String generateGlobalUniqueId() {
        // A random UUID with its hyphens removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
