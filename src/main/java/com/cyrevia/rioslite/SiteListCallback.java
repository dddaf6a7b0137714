/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.cyrevia.rioslite;

public interface SiteListCallback 
{
}
