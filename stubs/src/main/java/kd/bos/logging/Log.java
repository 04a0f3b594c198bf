package kd.bos.logging;

import org.slf4j.Logger;

/**
 * 替身：业务平台的日志，交给 SLF4J 输出（同样使用 {} 占位符，最后一个参数为异常时输出堆栈）。
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    /**
     * Only info and warn exist in this stub; the platform's Log also has error and debug.
     */
    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
    }
}
