/*
 * Sends a parameter map to the setting named by keyNumber, either as a MessageStream or as one
 * blocking String, and can wrap a stream with a marker list into a MarkedMessageStream.
 */
package kd.bos.gptas.api;

import java.util.List;
import java.util.Map;

import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MessageStream;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface LLMService {

    static LLMService create() {
        return GptasServiceFactory.createLLM();
    }

    MessageStream llm(String keyNumber, Map<String,Object> params);

    MarkedMessageStream markerAware(MessageStream messageStream, List<Marker> markers);

    String syncLLM(String keyNumber, Map<String, Object> params);

}
