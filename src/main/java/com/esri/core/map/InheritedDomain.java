package com.esri.core.map;

/**
 * The InheritedDomain is a domain of type "inherited".
 */
public class InheritedDomain extends Domain {

	private static final long serialVersionUID = 1L;

	static final String typeName = "inherited";

	@Override
	public String toString() {
		return "InheritedDomain [domainName=" + domainName + "]";
	}

	/**
	 * Creates an InheritedDomain without a domain name.
	 */
	public InheritedDomain() {
	}

	/**
	 * Creates an InheritedDomain with the given domain name.
	 * 
	 * @param domainName
	 *            the name of the domain.
	 */
	public InheritedDomain(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Always returns "inherited", whatever domainName holds. The value is the static typeName
	 * shared by every instance.
	 */
	public String getType() {
		return typeName;
	}

}
