package kd.bos.exception;

/**
 * 替身：业务平台的业务异常，消息直接返回给调用方。
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
