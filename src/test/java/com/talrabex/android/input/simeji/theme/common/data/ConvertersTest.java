/*
 * Checks the converter chain. ServerJsonConverter takes text from a source and hands on only its
 * data part when errno is 0. The String2JSON converters wrap a source and parse its text into a
 * JSONObject or JSONArray.
 */
package com.talrabex.android.input.simeji.theme.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONArrayConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONObjectConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @Test
    public void serverEnvelopeHandsOnDataOnlyWhenErrnoIsZero() {
        // The data object {"total_page": 2, "list": []} is passed on as text and parsed into an
        // object, so optInt gives 2.
        assertEquals(2, new String2JSONObjectConverter(new ServerJsonConverter(
                () -> "{\"errno\": 0, \"data\": {\"total_page\": 2, \"list\": []}}")).fetch().optInt("total_page"));
        assertEquals(120, new String2JSONArrayConverter(new ServerJsonConverter(
                () -> "{\"errno\": 0, \"data\": [{\"app_version\": 120}]}")).fetch().optJSONObject(0).optInt("app_version"));
        // A non-zero errno, text that is not JSON and a null source all give null, and so does an
        // array converter handed an object.
        assertNull(new ServerJsonConverter(() -> "{\"errno\": 1, \"data\": []}").fetch());
        assertNull(new ServerJsonConverter(() -> "<html>not json</html>").fetch());
        assertNull(new ServerJsonConverter(() -> null).fetch());
        assertNull(new String2JSONArrayConverter(() -> "{\"not\": \"an array\"}").fetch());
    }
}
