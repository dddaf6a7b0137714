/*
 * Holds a token for one server, obtained through a portal's credentials, and renews it when it
 * expires. Construction copies the user account and token service URL from the portal's
 * credentials and can fetch a token at once. getValidToken later renews the portal token and then
 * the server token once the stored expiry has passed. Serialization keeps the server URL, referer,
 * portal credentials and portal URL, and rebuilds the Portal from the last two.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class PortalTokenCredentials extends UserCredentials{
    private static final long serialVersionUID = -2557709773935397308L;

    private String serverUrl;

    private String referer;

    private UserCredentials credentials2;

    
	/**
	 * Must be non-null: equals, hashCode, writeObject and regenerateToken all call
	 * portal.getUrl().
	 */
	Portal portal;
	
	
	public PortalTokenCredentials(String url,Portal portal,String referer){
		this(url,portal,referer,true);
	}
	
	/**
	 * Renews the token of the portal's own credentials against the portal URL.
	 */
	private void regenerateToken() {
		ServiceCredentials sr = ServiceCredentials.create(portal.getUrl(), credentials2);
		ServiceHttpClient.requestToken(sr,1);	
	}
	
	/**
	 * Requests a token for serverUrl on a copy of this object, then copies token, expiry, referer
	 * and token service URL back. This object therefore changes only after the request has
	 * returned.
	 */
	private String fetchToken() {
	    ServiceCredentials rsr = ServiceCredentials.create(serverUrl, getCopy());
	    String token=null;
        if (rsr!=null){
        	ServiceHttpClient.requestToken(rsr,2);
        	UserCredentials rscd = rsr.credentials;
        	token = rscd.getToken();
        	long expires=rscd.getTokenExpiry();
        	this.setUserToken(token, expires, rscd.getReferer()); 
        	this.setTokenServiceUrl(rscd.getTokenServiceUrl());
        }
        return token;
	}
	

	/**
	 * Must read in the order writeObject writes: server URL, referer, portal credentials, portal
	 * URL.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		if ( UserCredentials.isDefaultReadObject() ){
			in.defaultReadObject();
		} else {
			serverUrl = (String) in.readObject();
			referer = (String) in.readObject();
			credentials2=(UserCredentials)in.readObject();	
			String url=(String)in.readObject();
			portal = new Portal(url,credentials2);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(serverUrl);
		out.writeObject(referer);
		out.writeObject(credentials2);
		out.writeObject(portal.getUrl());
	}

	UserCredentials getCredentials(){
        return credentials2;
    }

	String currentReferer() {
		return this.referer;
	}
	
	/**
	 * Regenerates the token if it has expired.
	 * @return the new token, or null if the current one has not expired
	 */
	synchronized String getValidToken() {
		String token=null;
		// An expiry equal to the current time already counts as expired; for example, expiry 5000
		// at time 5000 renews. Only a renewal returns a token.
		if ((System.currentTimeMillis()>=this.getTokenExpiry())){
			regenerateToken();			
			token= fetchToken();
		} 
		return token;
	}

	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so subclasses never compare equal; the portal is
		// compared by URL only, matching hashCode.
		if (PortalTokenCredentials.class != obj.getClass())
			return false;
		PortalTokenCredentials other = (PortalTokenCredentials) obj;
		if (serverUrl == null) {
			if (other.serverUrl != null)
				return false;
		}
		else if (!serverUrl.equals(other.serverUrl))
			return false;
		if (referer == null) {
			if (other.referer != null)
				return false;
		}
		else if (!referer.equals(other.referer))
			return false;
		if (credentials2 == null) {
			if (other.credentials2 != null)
				return false;
		}
		else if (!credentials2.equals(other.credentials2))
			return false;
		if (portal.getUrl() == null) {
            if (other.portal.getUrl() != null)
                return false;
        }
        else if (!portal.getUrl().equals(other.portal.getUrl()))
            return false;
		return true;
	}

	@Override
	public UserCredentials getCopy() {
		 return new PortalTokenCredentials(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serverUrl == null) ? 0 : serverUrl.hashCode());
		result = prime * result + ((referer == null) ? 0 : referer.hashCode());
		result = prime * result + ((credentials2 == null) ? 0 : credentials2.hashCode());
		result = prime * result + ((portal.getUrl() == null) ? 0 : portal.getUrl().hashCode());
		return result;
	}

	public PortalTokenCredentials(String url, Portal portal, String referer,
            boolean fetchNow) {
        super();
        this.portal=portal;
        this.serverUrl = url;
        // The portal's credentials supply the user account, but only when the user name is
        // non-blank and the password is non-empty.
        this.credentials2 = portal.getCredentials();
        this.referer = referer;
        this.setAuthenticationType(AuthenticationType.TOKEN);
        if (credentials2!=null){
        	if(credentials2.getUserName()!=null&&credentials2.getUserName().trim().length()>0&&
        			credentials2.getPassword()!=null&&credentials2.getPassword().length()>0){
            	this.setUserAccount(credentials2.getUserName(), credentials2.getPassword());
            }
        }
        if (credentials2!=null) {
            // OAuth credentials with portal URL P get token service URL P/generateToken; other
            // credentials pass on their own token service URL if it is set.
            if (credentials2 instanceof OAuthCredentials){
            	OAuthCredentials oauthCredentials=(OAuthCredentials)credentials2;
            	if (oauthCredentials.getPortalUrl()!=null){
            		String portalUrl=oauthCredentials.getPortalUrl();
            		
            		setTokenServiceUrl(portalUrl+"/generateToken");
            	}
            }
            else if   (credentials2.getTokenServiceUrl()!=null){
                setTokenServiceUrl(credentials2.getTokenServiceUrl());
            }
        }

        // With fetchNow false, no token is requested during construction.
        if (fetchNow){
        	fetchToken();
        }
            
        if (credentials2!=null){
            // The user name falls back to the portal credentials' name when none was set by this
            // point, for example when the password was empty.
            if (getUserName()==null||getUserName().trim().length()==0){
                setUserName(credentials2.getUserName());
            }
        }
            
    }
   
	
	/**
	 * The portal credentials and the Portal are shared with other, not copied.
	 */
	public PortalTokenCredentials(PortalTokenCredentials other) {
        super(other);
        if (other!=null){
            this.serverUrl=other.serverUrl;
            this.referer=other.referer;
            this.credentials2=other.credentials2;
            this.portal=other.portal;
        }
    }

}
