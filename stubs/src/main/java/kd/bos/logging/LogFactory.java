package kd.bos.logging;

import org.slf4j.LoggerFactory;

/**
 * 替身：业务平台的日志工厂。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
