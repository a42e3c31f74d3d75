package at.ixdavan.knowcenter.knowse.api;

/**
 * Names and values of the service properties that configure the RDF store. The inner classes only
 * group constants.
 */
public class RDFStoreConfiguration {

	// Defines the repositoryURI via a service property: repositoryUri
	public class RDFStoreRepositoryUri {
		public static final String identifier = "repositoryUri";

	}

	// Defines the optional repositoryID via service property: repositoryId
	public class RDFStoreRepositoryId {
		public static final String identifier = "repositoryId";
	}

	/**
	 * Service property naming the store's data directory.
	 */
	public class RDFStoreDataDirectory {
		public static final String identifier = "dataDirectory";
	}

	// Defines the persistence type via a service property:
	// "RDFStorePersistence" (e.g. Memory, Native, etc.)
	public class RDFStorePersistence {
		public static final String identifier = "RDFStorePersistence";
		/**
		 * Accepted values of the RDFStorePersistence property.
		 */
		public static final String memoryRdfStore = "memory";
		public static final String nativeRdfStore = "native";
		public static final String remoteRdfStore = "remote";
	}
}
