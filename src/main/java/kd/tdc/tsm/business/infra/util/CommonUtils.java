/*
 * Static helpers that reformat numbered duty text and build full image addresses.
 */
package kd.tdc.tsm.business.infra.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.url.UrlService;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 把带编号的职责文本（"1.…2.…3.…"）拆成每项一行，每项后跟一个换行符
     *
     * @param text 职责文本
     * @return 每项一行的文本
     */
    public static String splitNumberedItems(String text) {
        // Splits before a number followed by '.', '、' or '．', unless a digit comes right before or
        // after it. For example, "1.写代码2.测试3.5版本" gives "1.写代码\n2.测试3.5版本\n". Empty text gives "",
        // and null throws.
        return Arrays.stream(text.split("(?<!\\d)(?=\\d+[.、．](?!\\d))"))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .map(item -> item + "\n")
                .collect(Collectors.joining());
    }

    /**
     * 获取已存储图片的完整访问地址
     *
     * @param path 图片的存储路径
     * @return 完整地址
     */
    public static String getImageFullUrl(String path) {
        return UrlService.getImageFullUrl(path);
    }
}
