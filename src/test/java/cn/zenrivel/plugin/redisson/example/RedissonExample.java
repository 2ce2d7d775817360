/*
 * Builds a realm from a command-line mode, or with the default constructor when there are no
 * arguments. It then walks through a string value, a key search, a session and the role cache,
 * printing each result. Arguments are read by position with no count check, so a mode given too
 * few values throws ArrayIndexOutOfBoundsException.
 */
package cn.zenrivel.plugin.redisson.example;

import cn.zenrivel.core.session.ZenriVelSession;
import cn.zenrivel.plugin.redis.config.SafeRedisProperties;
import cn.zenrivel.plugin.redisson.dao.ZenriVelTokenRealmRedisson;

import java.util.List;

/**
 * 示例：代替安全框架创建并调用realm
 * 参数：无 | single HOST PORT DATABASE | sentinel MASTER NODES DATABASE | cluster NODES（NODES逗号分隔host:port）
 */
public class RedissonExample {

    public static void main(String[] args) {
        ZenriVelTokenRealmRedisson realm;
        if (args.length == 0) {
            realm = new ZenriVelTokenRealmRedisson();
        } else {
            SafeRedisProperties properties = new SafeRedisProperties();
            // An unknown mode name reaches default and throws with that name as the message.
            switch (args[0]) {
                case "single":
                    properties.setHost(args[1]);
                    properties.setPort(Integer.parseInt(args[2]));
                    properties.setDatabase(Integer.parseInt(args[3]));
                    break;
                case "sentinel":
                    properties.setType(1);
                    properties.setSentinel(new SafeRedisProperties.Sentinel());
                    properties.getSentinel().setMaster(args[1]);
                    properties.getSentinel().setNodes(List.of(args[2].split(",")));
                    properties.setDatabase(Integer.parseInt(args[3]));
                    break;
                case "cluster":
                    properties.setType(2);
                    properties.setCluster(new SafeRedisProperties.Cluster());
                    // Cluster mode takes its node list from args[1] and sets no database.
                    properties.getCluster().setNodes(List.of(args[1].split(",")));
                    break;
                default:
                    throw new IllegalArgumentException(args[0]);
            }
            realm = new ZenriVelTokenRealmRedisson(properties);
        }
        String token = "token:example";
        realm.set(token, "user-1", 60);
        System.out.println(realm.get(token));
        System.out.println(realm.getTimeout(token));
        realm.update(token, "user-2");
        System.out.println(realm.get(token));
        // The tests expect update to keep the lifetime, so this prints a value near 60.
        System.out.println(realm.getTimeout(token));
        // An empty keyword lists keys starting with token:, at most 10 from the first.
        System.out.println(realm.searchData("token:", "", 0, 10));
        realm.setSession(new ZenriVelSession("session:example"), 60);
        System.out.println(realm.getSession("session:example").getId());
        System.out.println(realm.getSessionTimeout("session:example"));
        realm.putRolesData("42:ROLE", "user", List.of("admin"));
        System.out.println(realm.getRolesByLoginTypeAndLoginId("42:ROLE", "user"));
        // Type 0 clears the 42:ROLE entry, so the next line prints null if the realm behaves as
        // the tests expect.
        realm.clearRoleOrPermissionCacheData(42, "user", 0);
        System.out.println(realm.getRolesByLoginTypeAndLoginId("42:ROLE", "user"));
        System.exit(0);
    }
}
