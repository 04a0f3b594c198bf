package kd.bos.openapi.common.result;

/**
 * 替身：业务平台自定义 API 的返回结果 {status, message, data}。
 */
public class CustomApiResult<T> {
    private boolean status;
    private String message;
    private T data;

    public static <T> CustomApiResult<T> success(T data) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.status = true;
        result.data = data;
        return result;
    }

    public static <T> CustomApiResult<T> fail(String message) {
        CustomApiResult<T> result = new CustomApiResult<>();
        result.message = message;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
