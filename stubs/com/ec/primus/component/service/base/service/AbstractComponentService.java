// Stand-in for the maker's framework (not part of this component): id generation for the services.
package com.ec.primus.component.service.base.service;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractComponentService {

    private static final int SEQUENCE_BITS = 12;

    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * Unique in this process and growing with time: the current millisecond shifted left, or the
     * previous id plus one when that is not larger.
     */
    protected Long nextId() {
        return LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << SEQUENCE_BITS));
    }

    protected String nextStringId() {
        return nextId().toString();
    }
}
