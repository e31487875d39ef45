/*
 * Builds a URL string for the entity, record and chunk given in a UrlCreateEvent.
 */
package kd.bos.gptas.api.km;

import kd.bos.gptas.api.km.event.UrlCreateEvent;

public interface KMUrlCreator {

    String getUrl(UrlCreateEvent event);
}
