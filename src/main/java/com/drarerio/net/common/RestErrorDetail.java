package com.drarerio.net.common;

import com.drarerio.android.text.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class to help map the "errors" in a response data. This data will be in this format:
 * <p>
 * <pre>
 * "errors": [
 *   {
 *     "code": "...",
 *     "detail": "..."
 *   },
 *   {
 *     ...
 *   }
 * ]
 * <pre/>
 *
 */
public class RestErrorDetail {

    /**
     * This will match to the {@code "code"} in the data
     */
    private final String code;

    /**
     * This will match to the {@code "detail"} in the data
     */
    private final String detail;

    /**
     * Additional arguments for building the actual error message from the detail/code.
     */
    private final Object[] detailArgs;

    /**
     * This will match to the {@code "indices"} in the data, {@code null} when absent. Entries that are not integers
     * become {@code -1}.
     */
    private final int[] indices;

    public String getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }

    public Object[] getDetailArgs() {
        return this.detailArgs;
    }

    public int[] getIndices() {
        return this.indices;
    }

    public RestErrorDetail(String code, String detail, Object... detailArgs) {
        this.code = code;
        this.detail = detail;
        // A detail built in code has no indices, so getIndices returns null.
        this.indices = null;
        this.detailArgs = detailArgs;
    }

    public RestErrorDetail(JSONObject obj) {
        // isNull is true both for a missing key and for JSON null. Checking it first keeps the
        // field null instead of the text optString would return.
        code = obj.isNull("code") ? null : obj.optString("code");
        detail = obj.isNull("detail") ? null : obj.optString("detail");
        detailArgs = null;
        JSONArray jsonArray = obj.optJSONArray("indices");
        if (jsonArray != null) {
            // The array keeps the JSON length so positions line up. An entry that cannot be read
            // as an int becomes -1, so [2, "x", 5] gives {2, -1, 5}.
            indices = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    indices[i] = jsonArray.getInt(i);
                } catch (JSONException e) {
                    indices[i] = -1;
                }
            }
        } else {
            indices = null;
        }
    }

    @Override
    public String toString() {
        return StringUtils.join(", ",
                new String[] { code == null ? null : "Code: " + code, detail == null ? null : "Detail: " + detail,
                        detailArgs == null ? null : "Args: [ " + StringUtils.join(", ", true, detailArgs) + " ]",
                        indices != null ? "Indices: [" + StringUtils.joinInt(",", indices) + "]" : null });
    }
}
