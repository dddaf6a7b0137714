package com.esri.core.internal.tasks;

/**
 * Named, serializable Tasks (with ids) should extend this wherever possible.
 *
 * @param <V> The success callback param type.
 *
 */
public abstract class NamedTask<V> extends AbstractTask<V> {

	private static final long serialVersionUID = 1L;

	protected final String name;
	protected final int code;

	/**
	 * name and code are fixed at construction; there are no setters.
	 */
	protected NamedTask(ActionInput descriptor, String shortName, int code,
			TaskListener<V> listener) {
		super(descriptor, listener);
		this.name = shortName;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

}
