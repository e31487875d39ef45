/*
 * Exports records of one form to a stream and imports them back, through an implementation loaded
 * by class name on each create call; any loading failure surfaces as a RuntimeException.
 */
package kd.bos.gptas.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface KMImExportService {

    long batchExport(OutputStream outputStream, String formId, List<Long> ids) throws IOException;

    long batchImport(InputStream inputStream, String formId) throws IOException;

    static KMImExportService create() {
        try {
            return (KMImExportService)Class.forName("kd.bos.gptas.common.KMImExportServiceImpl").newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
