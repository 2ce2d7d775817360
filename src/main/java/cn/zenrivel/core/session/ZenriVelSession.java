/*
 * Serializable session whose only state is an immutable id, which the realm uses to find it.
 */
package cn.zenrivel.core.session;

import java.io.Serializable;

/**
 * description: 会话
 */
public class ZenriVelSession implements Serializable {

    private static final long serialVersionUID = 1L;

    /*
     * 会话id
     */
    private final String id;

    public ZenriVelSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
