/*
 * Immutable, serializable holder of the entity id, record id and chunk id handed to
 * KMUrlCreator.getUrl; the constructor checks nothing, so any of them may be null.
 */
package kd.bos.gptas.api.km.event;

import java.io.Serializable;

public class UrlCreateEvent implements Serializable {

    private final String entityId;
    private final Long id;
    private final Long chunkId;


    public UrlCreateEvent(String entityId, Long id, Long chunkId) {
        this.entityId = entityId;
        this.id = id;
        this.chunkId = chunkId;
    }

    public Long getChunkId() {
        return chunkId;
    }

    public Long getId() {
        return id;
    }

    public String getEntityId() {
        return entityId;
    }
}
