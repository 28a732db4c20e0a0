/*
 * Checks the type-safe map, whose keys carry a value type, and map keys that are equal by name and
 * type and fetch a value from a plain map only when it has their type.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TypeSafeMapTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void testTypedValuesByKey() {
        TypeSafeMap map = new TypeSafeMap();
        TypeSafeKey<Integer> count = new TypeSafeKey<Integer>("count", Integer.class);
        map.setValue(count, 5);
        assertEquals(Integer.valueOf(5), map.getValue(count));
        // Storing null leaves the key reading as null.
        map.setValue(count, null);
        assertNull(map.getValue(count));
        // A wrong-typed value is only logged when stored, and fails when read.
        map.setValue((ITypeSafeKey) count, "five");
        // The read casts to the key's type, so the stored String fails there.
        assertThrows(ClassCastException.class, () -> map.getValue(count));
    }

    @Test
    public void testMapKeysAreEqualByNameAndTypeAndCastOnRetrieve() {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put(new TypeSafeMapKey<Integer>("n", Integer.class), 7);
        // The "s" key holds an Integer, which the String-typed lookup below meets.
        map.put(new TypeSafeMapKey<String>("s", String.class), 8);
        // A newly built key with the same name and type finds the value stored under another
        // instance.
        TypeSafeMapKey<Integer> n = new TypeSafeMapKey<Integer>("n", Integer.class);
        assertEquals(Integer.valueOf(7), n.retrieve(map));
        // A value of the wrong type is retrieved as null.
        assertNull(new TypeSafeMapKey<String>("s", String.class).retrieve(map));
    }
}
