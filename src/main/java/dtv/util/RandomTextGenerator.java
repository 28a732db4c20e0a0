package dtv.util;

import java.security.SecureRandom;

/**
 * A class that generates random text. Uses a secure random generator. NEVER CALL
 * <code>random.setSeed()!</code>
 */
public class RandomTextGenerator {

  /**
   * A singleton instance of the class
   */
  private static final RandomTextGenerator INSTANCE = new RandomTextGenerator();

  /**
   * Gets a singleton instance of the class
   * 
   * @return RandomTextGenerator
   */
  public static RandomTextGenerator getInstance() {
		return INSTANCE;
  }

  /**
   * The randomizer (use a secure random source)
   */
  private SecureRandom random_ = new SecureRandom();

  /**
   * Generates a random string of the given length.
   * 
   * @param argLength
   * @return String
   */
	public String nextRandom(int argLength) {
		StringBuilder sb = new StringBuilder();
		// append encoded random numbers until the requested length is reached
		while (sb.length() < argLength) {
			// Math.abs of Integer.MIN_VALUE stays negative, giving a leading '-' that
			// encodeBaseChar cannot map.
			int i = Math.abs(random_.nextInt());
			// A non-negative int has at most 7 digits in base 26.
			sb.append(NumberEncoding.encodeLong(i, 7));
		}
		return sb.substring(0, argLength);
	}
}
