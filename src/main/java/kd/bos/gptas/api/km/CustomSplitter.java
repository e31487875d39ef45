/*
 * Extension point that splits a SplitEvent into DynamicObject segment rows, which
 * SplitEvent.createEntryDynamicObject can create.
 */
package kd.bos.gptas.api.km;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.km.split.SplitEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface CustomSplitter {

    List<DynamicObject> split(SplitEvent event);
}
