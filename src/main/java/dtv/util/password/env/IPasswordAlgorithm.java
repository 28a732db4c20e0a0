package dtv.util.password.env;

/**
 * Contract for facilitating the creation of a password using an algorithm and other metadata.
 */
public interface IPasswordAlgorithm {
  /**
   * Returns a password computed for the given arguments.
   * @param argUserName a String, usually a customer code
   * @param argQualifier an algorithmic qualifier dependent on the environment
   * @return the computed password
   */
  String computePassword(String argUserName, String argQualifier);
}
