/*
 * Declares an interface with no methods, so implementing it needs no code.
 */
package dtv.config;

public interface IXmlWriter {

}
