/*
 * Connection settings for Redis, chosen by type. The example and tests fill host, port and
 * database for type 0, the nested Sentinel master, nodes and database for type 1, and only the
 * nested Cluster nodes for type 2. Every field is a mutable bean property, so callers fill it with
 * setters before passing the object to the realm constructor.
 */
package cn.zenrivel.plugin.redis.config;

import java.util.List;

/**
 * description: redis配置，节点写作 "host:port"
 */
public class SafeRedisProperties {

    /*
     * 方式（0单机 1哨兵 2集群）
     */
    private int type;
    /**
     * With these defaults, a bare instance left at type 0 points at a local server on the usual
     * Redis port.
     */
    private String host = "127.0.0.1";
    private int port = 6379;
    /**
     * Stays 0 unless set; the tests set it for single and sentinel mode but never for cluster
     * mode.
     */
    private int database;
    /**
     * Both nested objects are null until set, so a type 1 or 2 config must create the matching one
     * before filling it, as the example does.
     */
    private Sentinel sentinel;
    private Cluster cluster;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public Sentinel getSentinel() {
        return sentinel;
    }

    public void setSentinel(Sentinel sentinel) {
        this.sentinel = sentinel;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    /**
     * 哨兵
     */
    public static class Sentinel {

        private String master;
        private List<String> nodes;

        public String getMaster() {
            return master;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * 集群
     */
    public static class Cluster {

        private List<String> nodes;

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }
    }
}
