package com.esri.core.portal;

import java.util.List;

/**
 * Content information for a user, which contains the root folder information and
 * the root item information. {@link PortalUser#fetchContentInFolder(String)} can
 * be used to retrieve contents for any associated folder.
 */
public class PortalUserContent {
	
	/**
	 * Both lists are kept by reference as passed, so later changes to them show through here.
	 * Either may be null.
	 */
	List<PortalItem> items;
	List<PortalFolder> folders;
	
	/**
	 * Instantiates a new user content from root items and root folders.
	 * 
	 * @param items All the items in the root of a user content
	 * @param folders All the folders in the root of a user content
	 */
	 public PortalUserContent(List<PortalItem> items, List<PortalFolder> folders) {
	    this.items = items;
	    this.folders = folders;
	    
	  }
	 
	 /**
	  * Compares the folders and items of two representations of user content.
	  */
	 @Override
	 public boolean equals(Object obj) {
	    if (this == obj)
	      return true;
	    if (obj == null)
	      return false;
	    // instanceof lets a subclass instance compare equal when its folders and items match.
	    if (!(obj instanceof PortalUserContent))
	      return false;
	    PortalUserContent other = (PortalUserContent) obj;
	    if (folders == null) {
	      if (other.folders != null)
	        return false;
	    } else if (!folders.equals(other.folders))
	      return false;
	    if (items == null) {
	      if (other.items != null)
	        return false;
	    } else if (!items.equals(other.items))
	      return false;
	    return true;
	  }
	  
	  /**
	   * Returns the folders in the root of a user's content.
	   * @return Folders in the root.
	  */
	  public List<PortalFolder> getFolders() {
		    return folders;
	   }
	  
	  /**
	   * Returns the items in the root of a user's content.
	   * @return Items in the root.
	  */
	  public List<PortalItem> getItems() {
		    return items;
	   }
	  
	  
	  /**
	   * Hashes folders and items, the same fields equals compares, so equal contents hash alike.
	   */
	  @Override
	  public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result
	        + ((folders == null) ? 0 : folders.hashCode());
	    result = prime * result + ((items == null) ? 0 : items.hashCode());
	    return result;
	  }
	  
	  @Override
	  public String toString() {
	    return "PortalUserContent [items=" + items + ", folders=" + folders
	        + "]";
	  }

}
