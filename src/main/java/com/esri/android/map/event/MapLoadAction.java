package com.esri.android.map.event;

/**
 * A parameterized object used to influence the control flow when a load error
 * occurs while opening a web map. An {@link MapLoadAction.Action} enum member
 * indicates the action that should be followed to continue or cancel the
 * opening of the web map, together with an optional parameter object.
 * 
 * @param <V>
 *            the type of optional parameter object.
 */
public class MapLoadAction<V> {

    /**
     * The choice an onWebMapLoadError handler returns for the web map layer that failed to load.
     */
    public static enum Action {
        CANCEL_OPEN, CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER, CONTINUE_OPEN_WITH_THE_PARAMETER
    }

    private final Action action;
    private final V parameter;

    /**
     * Neither argument is checked, so either may be null. The parameter is optional and is
     * returned exactly as given.
     */
    public MapLoadAction(Action action, V parameter) {
        this.action = action;
        this.parameter = parameter;
    }

    /**
     * Gets the indicated action that should be taken to either cancel or
     * continue opening the web map.
     * 
     * @return the indicated action
     */
    public Action getAction() {
        return action;
    }

    /**
     * Gets the (optional) parameter supplied to this instance.
     * 
     * @return the parameter or null
     */
    public V getParameter() {
        return parameter;
    }
}
