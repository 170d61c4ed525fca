/*
 * Checks that JSONUtils uses a registered enum listener in both directions: convertToObject turns
 * the JSON value into the enum through getEnum, and toJSONObject writes it back through getValue.
 * One test registers an integer listener for Level and the other a string listener for Mode.
 */
package com.drarerio.android.serialize;

import static org.junit.Assert.assertEquals;

import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.parser.OnEnumIntegerParseListener;
import com.drarerio.android.serialize.parser.OnEnumStringParseListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumParseListenerTest {

    public enum Level { Low, High }

    public enum Mode { Off, On }

    /**
     * The JSON keys level and mode map to these annotated fields. Item has a public no-argument
     * constructor.
     */
    public static class Item {
        @JSONProperty Level level;
        @JSONProperty Mode mode;

        public Item() {
        }
    }

    @Test
    public void integerListenerMapsJSONNumbersToEnumAndBack() throws Exception {
        // The mapping is arbitrary: 2 reads as High and any other number as Low, while High writes
        // back as 2 and Low as 1.
        JSONUtils.registerEnumClass(Level.class, new OnEnumIntegerParseListener<Level>() {
            @Override public Level getEnum(int value) {
                return value == 2 ? Level.High : Level.Low;
            }

            @Override public Integer getValue(Level type) {
                return type == Level.High ? 2 : 1;
            }
        });

        Item item = JSONUtils.convertToObject(new JSONObject("{\"level\":2}"), Item.class);
        assertEquals(Level.High, item.level);
        // The value written back is the Integer from getValue, not the enum's name.
        assertEquals(2, JSONUtils.toJSONObject(item).get("level"));
    }

    @Test
    public void stringListenerMapsJSONTextToEnumAndBack() throws Exception {
        JSONUtils.registerEnumClass(Mode.class, new OnEnumStringParseListener<Mode>() {
            @Override public Mode getEnum(String value) {
                // Only the text 1 reads as On. On writes back as 1 and Off as 0.
                return "1".equals(value) ? Mode.On : Mode.Off;
            }

            @Override public String getValue(Mode type) {
                return type == Mode.On ? "1" : "0";
            }
        });

        Item item = JSONUtils.convertToObject(new JSONObject("{\"mode\":\"1\"}"), Item.class);
        assertEquals(Mode.On, item.mode);
        // The written value is the String from getValue.
        assertEquals("1", JSONUtils.toJSONObject(item).get("mode"));
    }
}
