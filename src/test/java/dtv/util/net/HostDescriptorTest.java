package dtv.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dtv.util.CompositeObject;

import java.util.List;

import org.junit.Test;

public class HostDescriptorTest {

  @Test
  public void testFullForm() {
    HostDescriptor hd = new HostDescriptor("ssl://pinpad.local:9001;timeout=3000;bad;urn=a=b");
    assertEquals("ssl", hd.getCommType());
    assertEquals("pinpad.local", hd.getHostNameOrAddr());
    assertEquals(9001, hd.getPort());
    List<CompositeObject.TwoPiece<String, String>> params = hd.getParameters();
    assertEquals(2, params.size());
    assertEquals("timeout", params.get(0).a());
    assertEquals("3000", params.get(0).b());
    assertEquals("urn", params.get(1).a());
    assertEquals("a=b", params.get(1).b());
  }

  @Test
  public void testHostOnly() {
    HostDescriptor hd = new HostDescriptor("localhost");
    assertNull(hd.getCommType());
    assertEquals("localhost", hd.getHostNameOrAddr());
    assertEquals(-1, hd.getPort());
    assertEquals(0, hd.getParameters().size());
  }
}
