package dtv.util;

/**
 * This service allows for the retrieval of <code>byte[]</code> resources that
 * were previously registered under unique keys. The resources may be stored
 * in any storage mechanism the implementation chooses and can be accessed via
 * the unique key provided. Obviously any implementation should ensure that
 * unique keys cannot be duplicated. This service may be used interchangeably
 * to access resources in a grid or server environment providing the keys can
 * be resolved from a remote location. 
 */
public interface IResourceRegistry {
		/**
	     * Retrieve the resource that is associated with the unique
	     * key argument.
	     * @param argResourceKey The unique key for the resource.
		 * @return The resource or <code>null</code> if no resource was available for the key specified.
		 */
	    byte[] getResource(String argResourceKey);
	    /**
	     * Registers a resource for retrieval. The service should assign a unique value by which
	     * the resource can be accessed freely and return that value back to the client.
	     * @param argResource The resource to register.
	     * @return The unique key assigned by the service. If the resource could not be registered then <code>null</code>
	     * is returned. 
	     */
	    String registerResource(byte[] argResource);
	    /**
	     * Registers a resource for retrieval. The service should assign a unique value by which
	     * the resource can be accessed freely and return that value back to the client.
	     * @param argExtension the extension to use in the unique key. If this parameter is
	     * <code>null</code>  no extension will be attached to the unique key value.
	     * @param argResource The resource to register.
	     * @return The unique key assigned by the service. If the resource could not be registered then <code>null</code>
	     * is returned. 
	     */
	    String registerResource(String argExtension, byte[] argResource);
}
