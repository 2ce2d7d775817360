package cn.zenrivel.plugin.redisson.dao;

import cn.zenrivel.common.utils.ZenriVelUtils;
import cn.zenrivel.core.manager.ZenriVelTokenRealm;
import cn.zenrivel.core.session.ZenriVelSession;
import cn.zenrivel.plugin.redis.config.SafeRedisProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.netty.channel.epoll.Epoll;
import org.redisson.Redisson;
import org.redisson.api.LocalCachedMapOptions;
import org.redisson.api.RBucket;
import org.redisson.api.RKeys;
import org.redisson.api.RLocalCachedMap;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.TransportMode;

/**
 * description: redisson实现缓存
 */
public class ZenriVelTokenRealmRedisson implements ZenriVelTokenRealm {

    /*
     * 地址方式
     */
    private static final String REDIS_ADDRESS = "redis://%s:%s";
    private static final String REDIS_SENTINEL_ADDRESS = "redis://%s";

    /*
     * Redisson客户端
     */
    private final RedissonClient redissonClient;

    /*
     * 默认初始化
     */
    public ZenriVelTokenRealmRedisson() {
        // 1. 配置
        Config config = getConfig();
        // 单机方式
        config.useSingleServer().setAddress("redis://127.0.0.1:6379");
        // 2. 实例化Redisson客户端
        redissonClient = Redisson.create(config);
    }

    /*
     * 判断是否为Windows系统
     */
    public boolean isWindows() {
        // The name is lowercased first, so "Windows 10" matches.
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    /**
     * EPOLL is Netty's native Linux transport and needs its native library; Windows, and any
     * system where that library does not load (e.g. macOS), gets the portable NIO transport.
     */
    public Config getConfig() {
        Config config = new Config();
        if (isWindows() || !Epoll.isAvailable()) {
            config.setTransportMode(TransportMode.NIO);
        } else {
            config.setTransportMode(TransportMode.EPOLL);
        }
        return config;
    }

    /*
     * 单机
     */
    private static final Integer SINGLE = 0;

    /*
     * 哨兵
     */
    private static final Integer SENTINEL = 1;

    /*
     * 集群
     */
    private static final Integer CLUSTER = 2;

    /**
     * 根据配置实例化
     *
     * @param safeRedisProperties redis配置
     */
    public ZenriVelTokenRealmRedisson(SafeRedisProperties safeRedisProperties) {
        // Stays null when the type is none of SINGLE, SENTINEL or CLUSTER; only the branches below
        // create a Config.
        Config config = null;
        // 判断方式
        if (safeRedisProperties.getType() == SINGLE) {
            config = getConfig();
            config.useSingleServer()
                    .setAddress(String.format(REDIS_ADDRESS, safeRedisProperties.getHost(), safeRedisProperties.getPort()))
                    .setDatabase(safeRedisProperties.getDatabase());
        } else if (safeRedisProperties.getType() == SENTINEL) {
            config = getConfig();
            config.useSentinelServers().setMasterName(safeRedisProperties.getSentinel().getMaster());
            List<String> nodes = safeRedisProperties.getSentinel().getNodes();
            for (String node : nodes) {
                // Every pass goes through the sentinel settings begun above, so the addresses add
                // up and the database is set again to the same value.
                config.useSentinelServers()
                        .addSentinelAddress(String.format(REDIS_SENTINEL_ADDRESS, node))
                        .setDatabase(safeRedisProperties.getDatabase());
            }
        } else if (safeRedisProperties.getType() == CLUSTER) {
            config = getConfig();
            List<String> nodes = safeRedisProperties.getCluster().getNodes();
            for (String node : nodes) {
                config.useClusterServers().addNodeAddress(String.format(REDIS_SENTINEL_ADDRESS, node));
            }
        }
        // This assert is checked only when the JVM runs with assertions enabled (-ea).
        assert config != null;
        redissonClient = Redisson.create(config);
    }

    /**
     * 获取一个字符串
     *
     * @param key key
     * @return 字符串
     */
    @Override
    public String get(String key) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // A missing key returns null.
        if (bucket.isExists()) {
            return bucket.get();
        }
        return null;
    }

    /**
     * 写入一个字符串
     *
     * @param key     key
     * @param value   value
     * @param timeout 过期时间
     */
    @Override
    public void set(String key, String value, long timeout) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // -1 means no expiry; any other value is a lifetime in seconds.
        if (timeout == -1) {
            bucket.set(value);
        } else {
            bucket.set(value, timeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 更新一个字符串
     *
     * @param key   key
     * @param value 字符串
     */
    @Override
    public void update(String key, String value) {
        // The new value keeps the remaining lifetime in milliseconds: -1 stores it with no
        // expiry, and 90500 ms left stores it for 90500 ms. The bucket's element type does not
        // matter, so the object version does the work.
        updateObject(key, value);
    }

    /**
     * 删除一个字符串
     *
     * @param key key
     */
    @Override
    public void delete(String key) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        bucket.delete();
    }

    /**
     * 获取过期时间
     *
     * @param key 键
     * @return 结果
     */
    @Override
    public long getTimeout(String key) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        if (bucket.isExists()) {
            long remainTimeToLive = bucket.remainTimeToLive();
            // -1 means the key has no expiry and is passed through unchanged; otherwise
            // milliseconds are rounded down to seconds, e.g. 1999 ms gives 1.
            if (remainTimeToLive == -1) {
                return remainTimeToLive;
            }
            return TimeUnit.MILLISECONDS.toSeconds(remainTimeToLive);
        }
        // -2 marks a missing key, the same code Redis uses.
        return -2;
    }

    /**
     * 更新过期时间
     *
     * @param key     key
     * @param timeout 过期时间
     */
    @Override
    public void updateTimeout(String key, long timeout) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // Only an existing key gets a new lifetime; no empty key is created.
        if (bucket.isExists()) {
            bucket.expire(timeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 获取一个对象
     *
     * @param key key
     * @return 对象
     */
    @Override
    public Object getObject(String key) {
        return redissonClient.getBucket(key).get();
    }

    /**
     * 保存一个对象
     *
     * @param key     key
     * @param object  对象
     * @param timeout 超时时间
     */
    @Override
    public void setObject(String key, Object object, long timeout) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        // -1 means no expiry; any other value is a lifetime in seconds.
        if (timeout == -1) {
            bucket.set(object);
        } else {
            bucket.set(object, timeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 更新一个对象
     *
     * @param key    key
     * @param object 对象
     */
    @Override
    public void updateObject(String key, Object object) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        // Only an existing key is rewritten, and it keeps its remaining lifetime.
        if (bucket.isExists()) {
            long remainTimeToLive = bucket.remainTimeToLive();
            if (remainTimeToLive == -1) {
                bucket.set(object);
            } else {
                bucket.set(object, remainTimeToLive, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * 删除一个对象
     *
     * @param key key
     */
    @Override
    public void deleteObject(String key) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        bucket.delete();
    }

    /**
     * 获取对象过期时间
     *
     * @param key 键
     * @return 结果
     */
    @Override
    public long getObjectTimeout(String key) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        if (bucket.isExists()) {
            long remainTimeToLive = bucket.remainTimeToLive();
            if (remainTimeToLive == -1) {
                return remainTimeToLive;
            }
            return TimeUnit.MILLISECONDS.toSeconds(remainTimeToLive);
        }
        return -2;
    }

    /**
     * 更新过期时间
     *
     * @param key     key
     * @param timeout 过期时间
     */
    @Override
    public void updateObjectTimeout(String key, long timeout) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        if (bucket.isExists()) {
            bucket.expire(timeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 获取一个Session
     *
     * @param sessionId sessionId
     * @return ZenriVelSession
     */
    @Override
    public ZenriVelSession getSession(String sessionId) {
        return (ZenriVelSession) getObject(sessionId);
    }

    /**
     * 写入一个Session
     *
     * @param zenriVelSession session
     * @param timeout           超时时间
     */
    @Override
    public void setSession(ZenriVelSession zenriVelSession, long timeout) {
        setObject(zenriVelSession.getId(), zenriVelSession, timeout);
    }

    /**
     * 更新一个Session
     *
     * @param zenriVelSession session
     */
    @Override
    public void updateSession(ZenriVelSession zenriVelSession) {
        updateObject(zenriVelSession.getId(), zenriVelSession);
    }

    /**
     * 删除一个Session
     *
     * @param sessionId sessionId
     */
    @Override
    public void deleteSession(String sessionId) {
        deleteObject(sessionId);
    }

    /**
     * 获取Session剩余有效期
     *
     * @param sessionId sessionId
     * @return 结果
     */
    @Override
    public long getSessionTimeout(String sessionId) {
        return getObjectTimeout(sessionId);
    }

    /**
     * 更新Session有效期
     *
     * @param sessionId sessionId
     * @param timeout   超时时间
     */
    @Override
    public void updateSessionTimeout(String sessionId, long timeout) {
        // The expiry acts on the key whatever the bucket's element type, so the String bucket also
        // covers a session object.
        updateTimeout(sessionId, timeout);
    }

    /**
     * 查询Key (key-like-query)
     *
     * @param prefix  前缀
     * @param keyword 关键字
     * @param start   开始
     * @param size    数量
     * @return List
     */
    @Override
    public List<String> searchData(String prefix, String keyword, int start, int size) {
        RKeys keys = redissonClient.getKeys();
        // Example: prefix "token:" and keyword "abc" match "token:*abc*". Every matching key is
        // loaded before paging.
        Collection<String> data = keys.findKeysByPattern(prefix + "*" + keyword + "*");
        List<String> list = new ArrayList<>(data);
        // Paging is done in memory on the full match list.
        return ZenriVelUtils.searchList(list, start, size);
    }

    /**
     * One set of options shared by every per-loginType map: at most 2000 local entries with LFU
     * eviction, entries kept locally for up to 86400 s, and other clients' local copies
     * invalidated when an entry changes.
     */
    private static final LocalCachedMapOptions DEFAULT_MAP_OPTIONS = LocalCachedMapOptions.defaults()
            // Defines strategy for cache entries eviction
            .evictionPolicy(LocalCachedMapOptions.EvictionPolicy.LFU)
            // Defines cache size
            .cacheSize(2000)
            // Defines strategy of reloading cache on Redis node failover
            .reconnectionStrategy(LocalCachedMapOptions.ReconnectionStrategy.NONE)
            // Defines strategy of locally cached data invalidation.
            .syncStrategy(LocalCachedMapOptions.SyncStrategy.INVALIDATE)
            // Time to live for each cache entry (86400s)
            .timeToLive(86400, TimeUnit.SECONDS);

    private static final String ROLE_SUFFIX = ":ROLE";
    private static final String PERMISSION_SUFFIX = ":PERMISSION";

    /**
     * 清除本地缓存
     *
     * @param loginId   账号id
     * @param loginType 账号类型
     * @param type      类型 （0角色 1权限）
     */
    @Override
    public void clearRoleOrPermissionCacheData(Object loginId, String loginType, Integer type) {
        // Each loginType has its own map, named after the loginType.
        RLocalCachedMap<String, List<String>> localCachedMap = redissonClient.getLocalCachedMap(loginType, DEFAULT_MAP_OPTIONS);
        if (!localCachedMap.isEmpty()) {
            // type is unboxed here, so a null type throws NullPointerException; values other than
            // 0 and 1 remove nothing.
            if (type == 0) {
                // loginId 42 gives the key "42:ROLE".
                localCachedMap.remove(String.valueOf(loginId).concat(ROLE_SUFFIX));
            } else if (type == 1) {
                localCachedMap.remove(String.valueOf(loginId).concat(PERMISSION_SUFFIX));
            }
        }

    }

    /**
     * 获取角色或者权限数据
     *
     * @param loginId   loginId
     * @param loginType loginType
     * @return 角色或权限列表
     */
    @Override
    public List<String> getRolesByLoginTypeAndLoginId(Object loginId, String loginType) {
        RLocalCachedMap<String, List<String>> localCachedMap = redissonClient.getLocalCachedMap(loginType, DEFAULT_MAP_OPTIONS);
        // An empty map returns null, the same as an absent loginId.
        if (!localCachedMap.isEmpty()) {
            return localCachedMap.get(String.valueOf(loginId));
        }
        return null;
    }

    /**
     * 将角色或权限保存进本地缓存
     *
     * @param loginId   loginId
     * @param loginType loginType
     * @param roleList  list
     */
    @Override
    public void putRolesData(Object loginId, String loginType, List<String> roleList) {
        RLocalCachedMap<String, List<String>> localCachedMap = redissonClient.getLocalCachedMap(loginType, DEFAULT_MAP_OPTIONS);
        // The key is the plain loginId with no suffix, e.g. "42".
        localCachedMap.put(String.valueOf(loginId), roleList);
    }

}
