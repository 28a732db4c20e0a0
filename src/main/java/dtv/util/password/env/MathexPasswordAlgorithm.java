package dtv.util.password.env;

import dtv.util.DateUtils;
import dtv.util.StringUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.log4j.Logger;

/**
 * Password algorithm driven by a template containing date tokens and arithmetic expressions.
 * 
 * <p>
 * The template (the qualifier, or the template given to the constructor if the qualifier is empty) is packed,
 * its date tokens are replaced through {@link PasswordDateUtils#replaceDateTokens(String, Date)}, and then
 * every parenthesized group of whole numbers joined by <code>+ - * /</code> is evaluated, innermost first.
 * Each result is truncated to an integer. Remaining parentheses are removed from the final value.
 * </p>
 */
public class MathexPasswordAlgorithm
    implements IPasswordAlgorithm {
  /**
   * Member log4j implementation
   */
  private static final Logger _logger = Logger.getLogger(MathexPasswordAlgorithm.class);

  /**
   * Script engine used to evaluate the arithmetic expressions in the template.
   */
  private static final ScriptEngine _mathEngine = new ScriptEngineManager().getEngineByName("js");

  /**
   * Matches a parenthesized group of whole numbers joined by arithmetic operators.
   */
  private static final Pattern MATH_PATTERN = Pattern.compile("(\\(\\d+(?:[\\+\\-\\*\\/]\\d+)+\\))");

  /**
   * Template used when no qualifier is given.
   */
  private String _template = null;

  /**
   * Creates an instance without a default template.
   */
  public MathexPasswordAlgorithm() {
    this(null);
  }

  /**
   * Creates an instance with a default template.
   * @param argTemplate a template following the conventions defined in PasswordDateUtils; used when the
   *        qualifier is empty
   */
  public MathexPasswordAlgorithm(String argTemplate) {
    _template = argTemplate;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String computePassword(String argUserName, String argQualifier) {
    return computePasswordImpl(argUserName, argQualifier, DateUtils.getNewDate());
  }

  /**
   * Evaluates a mathematical expression and truncates the result to an integer.
   * @param argExpression a valid mathematical expression (e.g., (1+1))
   * @return the result as a non-<code>null</code> String
   * @throws Exception if the expression could not be evaluated
   */
  protected String computeExpression(String argExpression)
      throws Exception {
    // The engine may return a whole or a fractional number. Both parse as a double, and longValue
    // truncates toward zero, so (7/2) gives "3". Division by zero evaluates to Infinity, which
    // becomes Long.MAX_VALUE.
    String result = String.valueOf(_mathEngine.eval(argExpression));
    Double d = Double.parseDouble(result);
    // A negative result contains '-', which MATH_PATTERN cannot read as an operand, so any group
    // enclosing it is left unevaluated.
    result = String.valueOf(d.longValue());
    return StringUtils.nonNull(result);
  }

  /**
   * Wraps the template in parentheses and repeatedly replaces each matching expression with its
   * {@link #computeExpression(String) computed} value until none remain, then removes all parentheses.
   * @param argTemplate a non-<code>null</code> template
   * @return the transformed String
   * @throws Exception when an expression could not be evaluated
   */
  protected String computeExpressions(String argTemplate)
      throws Exception {
    // Wrapping lets a template that is itself a bare expression be evaluated. For example, "1+2"
    // becomes "(1+2)" and then "3".
    String password = "(" + argTemplate + ")";
    Matcher matcher = MATH_PATTERN.matcher(password);
    // A fresh matcher is needed after each replacement because the string has changed. A match
    // cannot contain inner parentheses, so inner groups go first: "(((1+2)*3))" becomes "((3*3))"
    // and then "(9)". Each step removes one pair of parentheses, so the loop ends.
    for (; matcher.find(); matcher = MATH_PATTERN.matcher(password)) {
      String expr = matcher.group();
      String exprVal = computeExpression(expr);
      password = password.substring(0, matcher.start()) + exprVal + password.substring(matcher.end());
    }
    // This removes groups without an operator, such as "(9)", and any unmatched parentheses.
    password = password.replaceAll("[\\(\\)]", "");
    return password;
  }

  /**
   * Overrideable method to calculate the value.
   * @param argUserName a user name (not used)
   * @param argTemplate the template; if empty the member template is used
   * @param argDate the date to apply
   * @return the computed password; on error the last intermediate value (possibly <code>null</code>)
   */
  protected String computePasswordImpl(String argUserName, String argTemplate, Date argDate) {
    // The member template is used only when the qualifier is null or empty.
    String template = StringUtils.isEmpty(argTemplate) ? _template : argTemplate;
    String password = null;
    try {
      password = StringUtils.pack(template);
      // Date tokens are replaced before expressions are evaluated, so expressions can compute on
      // the date values.
      password = parsePasswordTemplate(password, argDate);
      password = computeExpressions(password);
    } catch (Exception ex) {
      // On failure the password holds the last value reached: null, the packed template, or the
      // template with its tokens replaced.
      _logger.error("CAUGHT EXCEPTION", ex);
    }
    return password;
  }

  /**
   * Overrideable method to replace the date tokens in the template.
   * @param argTemplate a non-<code>null</code> template
   * @param argDate the date to apply
   * @return the parsed argument
   */
  protected String parsePasswordTemplate(String argTemplate, Date argDate) {
    return PasswordDateUtils.replaceDateTokens(argTemplate, argDate);
  }
}
