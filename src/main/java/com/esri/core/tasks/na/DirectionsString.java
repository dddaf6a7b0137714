/*
 * Holds one typed piece of directions text, compared by value: two instances are equal when their
 * types match and their values are equal or both null.
 */
package com.esri.core.tasks.na;

public final class DirectionsString {
	private DirectionsStringType type;
	private String value;

	public DirectionsString(DirectionsStringType type, String value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DirectionsString other = (DirectionsString) obj;
		// Enum constants are singletons, so identity comparison suffices here.
		if (type != other.type)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
	
	public DirectionsStringType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same fields as equals, so equal instances hash alike.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		// Requires a non-null type, since toString is called on it.
		return "DirectionsString [type=" + type.toString() + ", value=" + value + "]";
	}

}
