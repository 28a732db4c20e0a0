/*
 * Turns the descriptor value, a host name or IP literal, into an InetAddress, logging and
 * returning null when it cannot be resolved.
 */
package dtv.config.impl.obj;

import dtv.config.impl.AbstractChildlessConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link AbstractChildlessConfig} suitable for obtaining a network address from its contents.
 */
public class InetAddressConfig
        extends AbstractChildlessConfig<InetAddress> {

    /**
     * Value of serialVersionUID is "-8415223866000831424"
     */
    private static final long serialVersionUID = -8415223866000831424L;
    private static final Logger logger_ = Logger.getLogger(InetAddressConfig.class);

    @Override
    public InetAddress getSimpleValue() {
        String host = getDescriptor().getValue();
        try {
            // A name may trigger a lookup on every call, since nothing is cached; a null or empty
            // value gives the loopback address.
            return InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            logger_.error("Could not determine IP address of host [" + host + "]!",
                                 ex);
            return null;
        }
    }
}
