/*
 * Stand-in for JCore's JResponse: the base of a response read from the push/IM connection (only
 * used by cn/zensaro/.../ResponseDispatcher, whose ServerResponse extends it).
 */
package cn.jiguang.api;

import java.nio.ByteBuffer;

public abstract class JResponse {

    protected byte[] head;
    protected ByteBuffer body;

    protected JResponse() {
    }

    protected JResponse(byte[] head, ByteBuffer body) {
        this.head = head;
        this.body = body;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[head " + (head == null ? 0 : head.length) + " bytes, body "
                + (body == null ? 0 : body.remaining()) + " bytes]";
    }
}
