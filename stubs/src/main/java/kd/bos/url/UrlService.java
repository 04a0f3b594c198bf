package kd.bos.url;

/**
 * 替身：业务平台的地址服务。服务器地址取自设置 tsm.server.url，默认本机 http://localhost:8080。
 */
public class UrlService {

    /** 已存储图片的完整访问地址 */
    public static String getImageFullUrl(String path) {
        String server = System.getProperty("tsm.server.url", "http://localhost:8080");
        return server + (path.startsWith("/") ? "" : "/") + path;
    }
}
