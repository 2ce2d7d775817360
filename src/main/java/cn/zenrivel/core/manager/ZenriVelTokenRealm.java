/*
 * Declares a cache contract with three parallel groups for strings, objects and sessions, each
 * with read, write with a lifetime in seconds, update, delete, lifetime query and lifetime change,
 * plus paged key search and a cached role or permission list per login.
 */
package cn.zenrivel.core.manager;

import cn.zenrivel.core.session.ZenriVelSession;

import java.util.List;

/**
 * description: 缓存接口，过期时间单位为秒，-1永不过期，key不存在时过期时间为-2
 */
public interface ZenriVelTokenRealm {

    /* 字符串 */
    String get(String key);

    void set(String key, String value, long timeout);

    /**
     * Takes no lifetime; the tests expect the key's remaining lifetime to stay as it was.
     */
    void update(String key, String value);

    void delete(String key);

    long getTimeout(String key);

    void updateTimeout(String key, long timeout);

    /* 对象 */
    Object getObject(String key);

    void setObject(String key, Object object, long timeout);

    void updateObject(String key, Object object);

    void deleteObject(String key);

    long getObjectTimeout(String key);

    void updateObjectTimeout(String key, long timeout);

    /* Session */
    ZenriVelSession getSession(String sessionId);

    /**
     * Takes no key: the session is later found by the id it carries.
     */
    void setSession(ZenriVelSession zenriVelSession, long timeout);

    void updateSession(ZenriVelSession zenriVelSession);

    void deleteSession(String sessionId);

    long getSessionTimeout(String sessionId);

    void updateSessionTimeout(String sessionId, long timeout);

    /** 查询Key（前缀*关键字*），分页 */
    List<String> searchData(String prefix, String keyword, int start, int size);

    /* 角色或权限缓存（type: 0角色 1权限） */
    void clearRoleOrPermissionCacheData(Object loginId, String loginType, Integer type);

    List<String> getRolesByLoginTypeAndLoginId(Object loginId, String loginType);

    /**
     * In the tests the loginId carries a :ROLE or :PERMISSION suffix, and clearing with the bare
     * id 42 and type 0 drops only the :ROLE list.
     */
    void putRolesData(Object loginId, String loginType, List<String> roleList);
}
