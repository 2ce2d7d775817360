package cn.zenrivel.common.utils;

import java.util.List;

/**
 * description: 工具类
 */
public class ZenriVelUtils {

    /**
     * 内存分页：从start开始，最多size条；start越界时为空
     *
     * @param list  列表
     * @param start 开始
     * @param size  数量
     * @return List
     */
    public static List<String> searchList(List<String> list, int start, int size) {
        int end = list.size();
        return list.subList(Math.min(start, end), (int) Math.min((long) start + size, end));
    }
}
