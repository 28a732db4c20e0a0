package dtv.util.net;

import dtv.util.CompositeObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Describes a host given as a string of the form <code>[commType://]host[:port][;name=value]*</code>, for example
 * <code>"ssl://pinpad.local:9001;timeout=3000;auth=false"</code>.
 */
public class HostDescriptor {
  /** The logger */
  private static final Logger logger_ = Logger.getLogger(HostDescriptor.class);

  /** The communication type (the scheme before "://"), or <code>null</code> when none is given */
  private final String commType_;

  /** The host name or address */
  private final String hostNameOrAddr_;

  /** The port, or -1 when none is given */
  private final int port_;

  /** The parameters in the order written */
  private final List<CompositeObject.TwoPiece<String, String>> parameters_ =
      new ArrayList<CompositeObject.TwoPiece<String, String>>();


  /**
   * @param argHostString that looks something like: "ssl://pinpad.local:9001;timeout=3000;auth=false"
   */
  public HostDescriptor(String argHostString) {
    // split drops trailing empty pieces, so "host;" has no parameters, while "a;;b" logs a warning
    // for the empty middle piece.
    String[] pieces = argHostString.split(";");
    String address = pieces[0];

    int schemeEnd = address.indexOf("://");
    commType_ = (schemeEnd < 0) ? null : address.substring(0, schemeEnd);
    // Removes the scheme together with its three "://" characters.
    address = address.substring(schemeEnd < 0 ? 0 : schemeEnd + 3);

    // The last colon is taken as the port separator. The text after it must be a decimal int, so
    // "host:" throws NumberFormatException.
    int portStart = address.lastIndexOf(':');
    hostNameOrAddr_ = (portStart < 0) ? address : address.substring(0, portStart);
    port_ = (portStart < 0) ? -1 : Integer.parseInt(address.substring(portStart + 1));

    for (int i = 1; i < pieces.length; i++ ) {
      // The limit of 2 lets a value contain '=': "a=b=c" gives name "a" and value "b=c". A piece
      // without '=' is logged and skipped.
      String[] parts = pieces[i].split("=", 2);
      if (parts.length == 2) {
        parameters_.add(new CompositeObject.TwoPiece<String, String>(parts[0], parts[1]));
      } else {
        logger_.warn("unable to split parameter expression '" + pieces[i] + "'");
      }
    }
  }


  /**
   * @return the communication type, such as "ssl" or "tcp", or <code>null</code> when none is given
   */
  public String getCommType() {
    return commType_;
  }


  /**
   * @return the host name or address
   */
  public String getHostNameOrAddr() {
    return hostNameOrAddr_;
  }


  /**
   * @return the parameters as name/value pairs, in the order written
   */
  public List<CompositeObject.TwoPiece<String, String>> getParameters() {
    return parameters_;
  }


  /**
   * @return the port, or -1 when none is given
   */
  public int getPort() {
    return port_;
  }
}
