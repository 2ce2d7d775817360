/*
 * Runs the realm against live Redis servers: one shared default instance for most tests, plus
 * instances built from settings. Tests check values, lifetimes, the -1 and -2 lifetime markers,
 * paged key search and the role cache. Keys differ per test, so tests can share one database in
 * any order.
 */
package cn.zenrivel.plugin.redisson.dao;

import cn.zenrivel.core.session.ZenriVelSession;
import cn.zenrivel.plugin.redis.config.SafeRedisProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * 对本机Redis（.ci/redis启动）的测试，每个测试使用自己的key
 */
public class ZenriVelTokenRealmRedissonTest {

    /**
     * Shared by all tests; roundTrip also uses it as the baseline view that other settings are
     * compared against.
     */
    private static final ZenriVelTokenRealmRedisson REALM = new ZenriVelTokenRealmRedisson();

    /**
     * Allows up to 5 seconds since the write: for max 100, any value from 96 to 100 passes, while
     * -1 (no expiry) or -2 (missing key) fails.
     */
    private static void assertLifetime(long max, long timeout) {
        assertTrue(timeout > max - 5 && timeout <= max);
    }

    @Test
    public void strings() {
        String key = "t:str";
        REALM.set(key, "a", 100);
        assertEquals("a", REALM.get(key));
        assertLifetime(100, REALM.getTimeout(key));
        // The check against 100 right after shows update keeps the lifetime set above.
        REALM.update(key, "b");
        assertEquals("b", REALM.get(key));
        assertLifetime(100, REALM.getTimeout(key));
        // Writing again with -1 replaces the value and removes the expiry.
        REALM.set(key, "c", -1);
        assertEquals(-1, REALM.getTimeout(key));
        REALM.updateTimeout(key, 50);
        assertLifetime(50, REALM.getTimeout(key));
        REALM.delete(key);
        assertNull(REALM.get(key));
        // After delete the lifetime reads -2, not 0.
        assertEquals(-2, REALM.getTimeout(key));
    }

    /** 写入后可读，且默认实例（单机0库）看不到 */
    private static void roundTrip(SafeRedisProperties properties, String key) {
        ZenriVelTokenRealmRedisson realm = new ZenriVelTokenRealmRedisson(properties);
        realm.set(key, "v", 60);
        assertEquals("v", realm.get(key));
        assertNull(REALM.get(key));
    }

    @Test
    public void settings() {
        SafeRedisProperties single = new SafeRedisProperties();
        // Database 3 on the default host and port, with type left at 0.
        single.setDatabase(3);
        roundTrip(single, "t:single");

        SafeRedisProperties sentinel = new SafeRedisProperties();
        sentinel.setType(1);
        sentinel.setDatabase(2);
        // The nested getters return null until an object is set, so it is created before its
        // fields.
        sentinel.setSentinel(new SafeRedisProperties.Sentinel());
        sentinel.getSentinel().setMaster("mymaster");
        // Node strings use the host:port form, here one sentinel on port 26379.
        sentinel.getSentinel().setNodes(List.of("127.0.0.1:26379"));
        roundTrip(sentinel, "t:sentinel");

        SafeRedisProperties cluster = new SafeRedisProperties();
        // No database is set for cluster mode, so it keeps its default of 0.
        cluster.setType(2);
        cluster.setCluster(new SafeRedisProperties.Cluster());
        cluster.getCluster().setNodes(List.of("127.0.0.1:7000", "127.0.0.1:7001"));
        roundTrip(cluster, "t:cluster");
    }

    @Test
    public void sessions() {
        String id = "t:session";
        ZenriVelSession session = new ZenriVelSession(id);
        REALM.setSession(session, 100);
        assertEquals(id, REALM.getSession(id).getId());
        assertLifetime(100, REALM.getSessionTimeout(id));
        REALM.updateSessionTimeout(id, 50);
        assertLifetime(50, REALM.getSessionTimeout(id));
        // Rewriting the session keeps the 50-second lifetime set just before, as the next check
        // shows.
        REALM.updateSession(session);
        assertEquals(id, REALM.getSession(id).getId());
        assertLifetime(50, REALM.getSessionTimeout(id));
        REALM.deleteSession(id);
        assertNull(REALM.getSession(id));
        assertEquals(-2, REALM.getSessionTimeout(id));
    }

    @Test
    public void sessionWithoutExpiry() {
        // -1 stores the session with no expiry, so its lifetime reads back as -1.
        REALM.setSession(new ZenriVelSession("t:session:forever"), -1);
        assertEquals("t:session:forever", REALM.getSession("t:session:forever").getId());
        assertEquals(-1, REALM.getSessionTimeout("t:session:forever"));
    }

    @Test
    public void searchData() {
        // t:sd:other shares the prefix but lacks tok, so the search must leave it out.
        for (String key : List.of("t:sd:tok1", "t:sd:tok2", "t:sd:tok3", "t:sd:other")) {
            REALM.set(key, "v", 60);
        }
        // Copied so it can be sorted, because the test does not rely on the order the search
        // returns.
        List<String> all = new ArrayList<>(REALM.searchData("t:sd:", "tok", 0, 10));
        Collections.sort(all);
        assertEquals(List.of("t:sd:tok1", "t:sd:tok2", "t:sd:tok3"), all);
        // Start 1 and size 2 on three matches yield two keys; with no fixed order, only count and
        // membership are checked.
        List<String> page = REALM.searchData("t:sd:", "tok", 1, 2);
        assertEquals(2, page.size());
        assertTrue(all.containsAll(page));
    }

    @Test
    public void roleCache() {
        REALM.putRolesData("42:ROLE", "t:users", Collections.singletonList("admin"));
        REALM.putRolesData("42:PERMISSION", "t:users", Collections.singletonList("read"));
        assertEquals(List.of("admin"), REALM.getRolesByLoginTypeAndLoginId("42:ROLE", "t:users"));
        // Type 0 drops only the role list; the permission list stays, as the next assertion
        // checks.
        REALM.clearRoleOrPermissionCacheData(42, "t:users", 0);
        assertNull(REALM.getRolesByLoginTypeAndLoginId("42:ROLE", "t:users"));
        assertEquals(List.of("read"), REALM.getRolesByLoginTypeAndLoginId("42:PERMISSION", "t:users"));
        REALM.clearRoleOrPermissionCacheData(42, "t:users", 1);
        assertNull(REALM.getRolesByLoginTypeAndLoginId("42:PERMISSION", "t:users"));
    }
}
