/*
 * Copies a form's chunk rows out as a JSON array and back in under another form. Export selects
 * the rows with the same where-clause that deletion uses. Import writes each object through the
 * shared insert in COLUMNS order and replaces only formid, so ids, model and stored vectors carry
 * over without a new embedding call.
 */
package kd.bos.gptas.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.gptas.api.KMImExportService;

/**
 * Moves chunk rows, vectors included, as one JSON array of column-to-value objects.
 */
public class KMImExportServiceImpl implements KMImExportService {

    @Override
    public long batchExport(OutputStream outputStream, String formId, List<Long> ids) throws IOException {
        List<Object> params = new ArrayList<>();
        List<Map<String, Object>> rows = Database.query("select * from gptas_chunk" + VectorServiceImpl.records(formId, ids, params), params.toArray());
        JSON.writeJSONString(outputStream, rows);
        // The stream is flushed but left open for the caller.
        outputStream.flush();
        return rows.size();
    }

    @Override
    public long batchImport(InputStream inputStream, String formId) throws IOException {
        JSONArray rows = JSON.parseObject(inputStream, StandardCharsets.UTF_8, JSONArray.class);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            row.put("formid", formId);
            // Keys outside COLUMNS are ignored, and missing keys bind as null.
            Database.update(VectorServiceImpl.INSERT, VectorServiceImpl.COLUMNS.stream().map(row::get).toArray());
        }
        return rows.size();
    }
}
