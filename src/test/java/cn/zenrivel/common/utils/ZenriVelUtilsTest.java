/*
 * Checks that searchList cuts a page short at the list end and returns empty past it.
 */
package cn.zenrivel.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ZenriVelUtilsTest {

    @Test
    public void searchListEdges() {
        List<String> list = Arrays.asList("a", "b", "c", "d", "e");
        // Start 3 and size 5 give end min(8, 5) = 5, so only d and e.
        assertEquals(Arrays.asList("d", "e"), ZenriVelUtils.searchList(list, 3, 5));
        assertEquals(Collections.emptyList(), ZenriVelUtils.searchList(list, 7, 2));
    }
}
