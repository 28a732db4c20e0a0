/*
 * Checks DetailMessageConstraint matching against a Message's detail map, with or without negation
 * and for a null expected value. It also checks And and Or constraints built from lists and
 * arrays, including null, and the toString form of a message whose detail is null.
 */
package dtv.util.message.constraint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dtv.util.message.IMessageConstraint;
import dtv.util.message.Message;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MessageConstraintTest {

    @Test
    public void testConstraints() {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("type", "sale");
        details.put("store", Integer.valueOf(7));
        Message m = new Message("src", details);
        IMessageConstraint sale = new DetailMessageConstraint("type", "sale");
        // With false as the third argument the check is inverted: it holds only when "store" is
        // not 7.
        IMessageConstraint notStore7 = new DetailMessageConstraint("store", Integer.valueOf(7), false);
        // A null expected value holds here because the message has no "user" detail.
        IMessageConstraint noUser = new DetailMessageConstraint("user", null);

        assertTrue(sale.isSatisfied(m));
        assertFalse(notStore7.isSatisfied(m));
        assertTrue(noUser.isSatisfied(m));
        // A message built with only a source has no "type" detail, so the constraint fails.
        assertFalse(sale.isSatisfied(new Message("src")));

        assertTrue(new AndMessageConstraint(Arrays.asList(sale, noUser)).isSatisfied(m));
        assertFalse(new AndMessageConstraint(new IMessageConstraint[] {sale, notStore7}).isSatisfied(m));
        assertTrue(new OrMessageConstraint(Arrays.asList(notStore7, sale)).isSatisfied(m));
        assertFalse(new OrMessageConstraint(new IMessageConstraint[] {notStore7}).isSatisfied(m));
        // no constraints: "and" holds, "or" does not; a null array matches nothing
        assertTrue(new AndMessageConstraint((Collection<IMessageConstraint>) null).isSatisfied(m));
        assertFalse(new OrMessageConstraint((Collection<IMessageConstraint>) null).isSatisfied(m));
        assertFalse(new AndMessageConstraint((IMessageConstraint[]) null).isSatisfied(m));
    }

    @Test
    public void testToStringWithNullDetail() {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("user", null);
        // Format: braces around key=[value] pairs joined by ";", with the source first and a null
        // detail shown as [null].
        assertEquals("{source=[src];user=[null]}", new Message("src", details).toString());
    }
}
