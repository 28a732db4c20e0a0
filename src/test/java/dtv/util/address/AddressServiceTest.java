/*
 * Checks address entry against pipe-separated country, state and per-country postal code files
 * written to a temporary folder once for the whole class. An instance gets option bytes that
 * switch on auto-population from the postal code, validation, thrown exceptions and lists
 * restricted by country. Listeners hear changed and invalid fields by number. The last test reads
 * the data source directly to check the lookup over a larger sorted postal file.
 */
package dtv.util.address;

import static dtv.util.address.IAddressServiceConstants.*;
import static org.junit.Assert.*;

import dtv.util.address.datasource.FileAddressDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Address entry over data files written to a temporary folder. Each test uses its own mode, so the
 * shared per-mode caches of the service do not leak between tests.
 */
public class AddressServiceTest {

  @ClassRule
  public static TemporaryFolder dir_ = new TemporaryFolder();

  @BeforeClass
  public static void writeFiles() throws Exception {
    // Read once, when FileAddressDataSource is first loaded.
    System.setProperty("dtv.util.address.FileLocation", dir_.getRoot().getPath());
    // Country lines hold code and name first, and state lines are prefixed by their country.
    write("country.dat", "US|United States|5", "CA|Canada|7");
    write("state.dat", "US|CA|California", "US|NY|New York", "CA|ON|Ontario");
    // Postal lines hold country, code, state and city, with one file per country.
    write("postalcode_US.dat", "US|10001|NY|New York", "US|94105|CA|San Francisco");
    write("postalcode_CA.dat", "CA|K1A 0B1|ON|Ottawa");
  }

  private static void write(String argName, String... argLines) throws Exception {
    Files.write(new File(dir_.getRoot(), argName).toPath(), Arrays.asList(argLines));
  }

  @Test
  public void testAddressEntry() {
    IAddressServiceInstance address = AddressService.getInstance("DEFAULT", new byte[] {
      AUTO_POPULATE_FROM_POSTAL, VALIDATE_POSTAL_CODE, VALIDATE_COUNTRY_CODE, VALIDATE_STATE_CODE,
      RESTRICT_LISTS_BY_COUNTRY});
    List<String> heard = new ArrayList<>();
    // Only city, state and postal code are listened to, so country changes are not heard.
    address.registerListener(new int[] {CITY, STATE, POSTAL_CODE}, new IAddressServiceListener() {
      @Override
      public void notifyChangedField(int argField, String argValue) {
        heard.add(argField + "=" + argValue);
      }

      @Override
      public void notifyInvalidField(int argField, String argValue) {
        heard.add(argField + "!" + argValue);
      }
    });

    address.setCountry("US");
    // The extended code still finds the 94105 line, which fills in city and state.
    address.setPostalCode("94105-1234");
    assertEquals("San Francisco", address.getCity());
    assertEquals("CA", address.getState());
    assertEquals(0, address.getInvalidFields().length);
    // From these values CITY is 0, STATE is 2 and POSTAL_CODE is 3. The filled-in fields are
    // announced before the postal code itself.
    assertEquals(Arrays.asList("2=CA", "0=San Francisco", "3=94105-1234"), heard);

    // 99999 has no line, and ON is not a US state, so both fields become invalid and are listed in
    // field order.
    address.setPostalCode("99999");
    address.setState("ON");
    assertArrayEquals(new int[] {STATE, POSTAL_CODE}, address.getInvalidFields());
    // Reverting returns the last valid postal code, after which the state reads CA again.
    assertEquals("94105-1234", address.revertField(POSTAL_CODE));
    assertEquals("CA", address.getState());
    // An unknown country marks only the country as invalid.
    address.setCountry("XX");
    assertArrayEquals(new int[] {COUNTRY}, address.getInvalidFields());

    // Countries are listed as "code - name" sorted by code, although the file lists US first.
    assertEquals("[CA - Canada, US - United States]",
                 Arrays.toString(address.getArrayForField(COUNTRY)));
    address.setCountry("CA");
    // With lists restricted by country, only Canadian states appear.
    assertEquals("[ON - Ontario]", Arrays.toString(address.getArrayForField(STATE)));
  }

  @Test
  public void testInvalidValueThrowsWhenAsked() {
    // This mode throws on an invalid value, and the rejected state leaves the previous one in
    // place.
    IAddressServiceInstance address = AddressService.getInstance("THROW", new byte[] {
      THROW_INVALID_EXCEPTION, VALIDATE_STATE_CODE, VALIDATE_POSTAL_CODE});
    address.setCountry("US");
    address.setState("NY");
    try {
      address.setState("ZZ");
      fail("unknown state accepted");
    } catch (InvalidFieldException expected) {
      assertEquals("NY", address.getState());
    }
    // No postal file for the country: the field is rejected, with the cause kept.
    address.setCountry("MX");
    try {
      address.setPostalCode("01000");
      fail("postal code accepted without a mapping file");
    } catch (InvalidFieldException expected) {
      // The missing file shows up as the exception's cause.
      assertTrue(expected.getCause() instanceof java.io.FileNotFoundException);
    }
  }

  /** The cache is keyed the way the file search matches, without white space. */
  @Test
  public void testPostalCodeCachedOnce() {
    IAddressServiceInstance address =
      AddressService.getInstance("CACHE", new byte[] {AUTO_POPULATE_FROM_POSTAL});
    address.setCountry("CA");
    // The three spellings differ in case and spacing, yet each finds the Ottawa line.
    for (String code : new String[] {"K1A0B1", "k1a0b1", "K1A 0B1"}) {
      address.setPostalCode(code);
      assertEquals("Ottawa", address.getCity());
    }
    // Only one cache entry results, so all three spellings map to the same key.
    assertEquals(1, address.getArrayForField(POSTAL_CODE).length);
  }

  /** Every code of a sorted file with lines of varying length is found, and no other. */
  @Test
  public void testPostalFileSearch() throws Exception {
    List<String> lines = new ArrayList<>();
    for (int i = 0; i < 500; i++) {
      // The 500 codes run upward from 00000 in steps of 3, so the file is sorted. The city is
      // "City" repeated one to nine times depending on (i*7919)%9, which varies line lengths for
      // the search.
      lines.add(String.format("ZZ|%05d|S%d|%s", i * 3, i % 7, "City".repeat(1 + (i * 7919) % 9)));
    }
    write("postalcode_ZZ.dat", lines.toArray(new String[0]));

    // The data source reads the folder named in the system property set before the class was first
    // loaded.
    FileAddressDataSource source = new FileAddressDataSource();
    for (int i = 0; i < 500; i++) {
      IPostalCode code = source.getPostalCode(String.format("%05d", i * 3), "ZZ", "DEFAULT");
      assertNotNull("line " + i, code);
      assertEquals(lines.get(i), "ZZ|" + code.getPostalCode() + "|" + code.getStateCode() + "|"
                                   + code.getCity());
      // Codes one above an existing code lie between two lines and must not be reported as found.
      assertNull(source.getPostalCode(String.format("%05d", i * 3 + 1), "ZZ", "DEFAULT"));
    }
    // A code above the last line is not found either.
    assertNull(source.getPostalCode("99999", "ZZ", "DEFAULT"));
  }
}
