package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalInfo;
import com.esri.core.portal.PortalQueryParams;
import com.esri.core.portal.PortalRelationshipDirection;
import com.esri.core.portal.PortalRelationshipType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Defines a portal task's action input.
 * 
 */
public class PortalActionInput extends ActionInput {

	private static final String CULTURE_KEY = "culture";
	private static final String RELATIONSHIP_TYPE_KEY = "relationshipType";
	private static final String DIRECTION_KEY = "direction";

	private static final long serialVersionUID = 1L;

	private PortalRelationshipType relationshipType;
	private PortalRelationshipDirection direction;

	Portal portal;

	private PortalQueryParams queryParams;

	/**
	 * A null portal is rejected, so tasks may dereference portal without checking.
	 */
	public PortalActionInput(Portal portal) {
		super();
		this.portal = portal;
		if (portal == null) {
			throw new IllegalArgumentException("Portal == null");
		}
	}

	public PortalQueryParams getQueryParams() {
		return queryParams;
	}

	public PortalRelationshipType getRelationshipType() {
		return relationshipType;
	}

	public PortalRelationshipDirection getDirection() {
		return direction;
	}

	/**
	 * Generates the request params shared by portal requests: the json
	 * format, the culture, the query params and the relationship settings.
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		// Insertion order is kept, so parameters are sent as f, culture, query params,
		// relationshipType, direction.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", "json");

		// The culture is added only when a default culture is set.
		String lang = Portal.DEFAULT_CULTURE;
		if (lang != null) {
			params.put(CULTURE_KEY, lang);
		}

		if (queryParams != null) {

			PortalInfo pi = null;
			// Only when public search is not allowed does generating the parameters make a network
			// request for the portal info.
			if (!queryParams.isCanSearchPublic()) {

				/*
				 * Cannot search for public items, so query the portal
				 * information to determine if there is a set organization ID.
				 */

				try {
					pi = portal == null ? null : portal.fetchPortalInfo();
				} catch (Exception e) {
					/*
					 * NOTE: If the portal information cannot be fetched, this
					 * is treated as a portal where an Organization does not
					 * exist.
					 */
				}
			}

			// If fetching the info failed, pi stays null and the query is built without an
			// organization id. putAll runs after f and culture, so query params with the same keys
			// replace them.
			params.putAll(queryParams.generateRequestParams((pi != null) ? pi
					.getOrganizationId() : null , portal.isPreVersion162()));
		}

		if (relationshipType != null) {
			params.put(RELATIONSHIP_TYPE_KEY, relationshipType.toString());
		}

		if (direction != null) {
			params.put(DIRECTION_KEY, direction.toString());
		}

		return params;
	}

	public void setQueryParams(PortalQueryParams queryParams) {
		this.queryParams = queryParams;
	}

	public void setRelationshipType(PortalRelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

	public void setDirection(PortalRelationshipDirection direction) {
		this.direction = direction;
	}

	/**
	 * Always returns true. No field is checked.
	 */
	@Override
	public boolean validate() {
		return true;
	}
}
