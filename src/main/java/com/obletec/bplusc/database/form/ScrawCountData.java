/*
 * Holds one user's version strings and clicked-flag strings as public fields, and gives them value
 * equality so records can be compared or used as hash keys. equals checks one field at a time with
 * null-aware string comparison and returns false at the first mismatch. hashCode folds field
 * hashes with the multiplier 31. Every field it hashes is also compared by equals, so two equal
 * records always get the same hash.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

public class ScrawCountData implements Serializable{

	/**
	 * Java serialization uses this fixed value to decide whether stored bytes match the class.
	 * Changing it makes records written earlier fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * id and user_id take part in equals and hashCode like the version fields. Two records with
	 * the same versions and flags but different ids are therefore unequal.
	 */
	public String id;
	public String user_id;
	
	public String client_version; 
	
	public String book_client_version;
	public String mnpaper_client_version;
	public String listen_client_version;
	public String magzine_client_version;
	public String comic_client_version;
	public String mnpaper_meb_client_version;
	public String bookshelf_client_version;
	
	/**
	 * The flags are kept as strings and compared exactly. For example "1" and "01", or "1" and "
	 * 1", count as different values in equals.
	 */
	public String user_book_clicked_falg;
	public String user_mnpaper_clicked_falg;
	public String user_listen_clicked_falg;
	public String user_magzine_clicked_falg;
	public String user_comic_clicked_falg;
	public String user_mnpaper_meb_clicked_falg;
	public String user_bookshelf_clicked_falg;
	
	public String user_clicked_falg; 
	
	
	/**
	 * Returns true at once for the same reference. Otherwise it requires the exact same class,
	 * then compares the 18 string fields in turn. The order of the checks only changes how soon a
	 * mismatch returns, not the result.
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		} else {
			// getClass is used rather than instanceof, so an instance of a subclass never equals a
			// ScrawCountData. This keeps a.equals(b) and b.equals(a) in agreement.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			} else {
				ScrawCountData peopleObj = null;
				peopleObj = (ScrawCountData) obj;
				
				// The same pattern repeats for each field below. Two nulls count as equal, a null
				// and any string count as unequal, and a null differs from the empty string.
				if (this.book_client_version == null) {
					if (peopleObj.book_client_version != null) {
						return false;
					}					
				} else {
					if (!this.book_client_version.equals(peopleObj.book_client_version)) {
						return false;
					}
				}
				
				if (this.bookshelf_client_version == null) {
					if (peopleObj.bookshelf_client_version != null) {
						return false;
					}					
				} else {
					if (!this.bookshelf_client_version.equals(peopleObj.bookshelf_client_version)) {
						return false;
					}
				}
				
				if (this.client_version == null) {
					if (peopleObj.client_version != null) {
						return false;
					}					
				} else {
					if (!this.client_version.equals(peopleObj.client_version)) {
						return false;
					}
				}
				
				if (this.comic_client_version == null) {
					if (peopleObj.comic_client_version != null) {
						return false;
					}					
				} else {
					if (!this.comic_client_version.equals(peopleObj.comic_client_version)) {
						return false;
					}
				}
				
				if (this.id == null) {
					if (peopleObj.id != null) {
						return false;
					}					
				} else {
					if (!this.id.equals(peopleObj.id)) {
						return false;
					}
				}
				
				if (this.magzine_client_version == null) {
					if (peopleObj.magzine_client_version != null) {
						return false;
					}					
				} else {
					if (!this.magzine_client_version.equals(peopleObj.magzine_client_version)) {
						return false;
					}
				}
				
				if (this.mnpaper_client_version == null) {
					if (peopleObj.mnpaper_client_version != null) {
						return false;
					}					
				} else {
					if (!this.mnpaper_client_version.equals(peopleObj.mnpaper_client_version)) {
						return false;
					}
				}
				
				if (this.mnpaper_meb_client_version == null) {
					if (peopleObj.mnpaper_meb_client_version != null) {
						return false;
					}					
				} else {
					if (!this.mnpaper_meb_client_version.equals(peopleObj.mnpaper_meb_client_version)) {
						return false;
					}
				}
				
				if (this.listen_client_version == null) {
					if (peopleObj.listen_client_version != null) {
						return false;
					}
				} else {
					if (!this.listen_client_version.equals(peopleObj.listen_client_version)) {
						return false;
					}
				}
				
				if (this.user_book_clicked_falg == null) {
					if (peopleObj.user_book_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_book_clicked_falg.equals(peopleObj.user_book_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_bookshelf_clicked_falg == null) {
					if (peopleObj.user_bookshelf_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_bookshelf_clicked_falg.equals(peopleObj.user_bookshelf_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_clicked_falg == null) {
					if (peopleObj.user_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_clicked_falg.equals(peopleObj.user_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_comic_clicked_falg == null) {
					if (peopleObj.user_comic_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_comic_clicked_falg.equals(peopleObj.user_comic_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_id == null) {
					if (peopleObj.user_id != null) {
						return false;
					}					
				} else {
					if (!this.user_id.equals(peopleObj.user_id)) {
						return false;
					}
				}
				
				if (this.user_listen_clicked_falg == null) {
					if (peopleObj.user_listen_clicked_falg != null) {
						return false;
					}
				} else {
					if (!this.user_listen_clicked_falg.equals(peopleObj.user_listen_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_magzine_clicked_falg == null) {
					if (peopleObj.user_magzine_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_magzine_clicked_falg.equals(peopleObj.user_magzine_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_mnpaper_clicked_falg == null) {
					if (peopleObj.user_mnpaper_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_mnpaper_clicked_falg.equals(peopleObj.user_mnpaper_clicked_falg)) {
						return false;
					}
				}
				
				if (this.user_mnpaper_meb_clicked_falg == null) {
					if (peopleObj.user_mnpaper_meb_clicked_falg != null) {
						return false;
					}					
				} else {
					if (!this.user_mnpaper_meb_clicked_falg.equals(peopleObj.user_mnpaper_meb_clicked_falg)) {
						return false;
					}
				}
				
			}

		}
		// Reached either through the identity shortcut or after all 18 comparisons have passed.
		return true;
	}
	
	
	/**
	 * Starts at 1 and, for each field, computes result = 31 * result + fieldHash, with 0 for null.
	 * int overflow simply wraps. Example: with book_client_version "a" (hash 97), the first step
	 * gives 31 * 1 + 97 = 128.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		// Because each earlier result is multiplied by 31 again, the same string placed in a
		// different field gives a different hash. The fold order therefore matters.
		result = prime
				* result
				+ ((book_client_version == null) ? 0 : book_client_version
						.hashCode());
		result = prime
				* result
				+ ((bookshelf_client_version == null) ? 0 : bookshelf_client_version
						.hashCode());
		result = prime
				* result
				+ ((client_version == null) ? 0 : client_version
						.hashCode());
		result = prime
				* result
				+ ((comic_client_version == null) ? 0 : comic_client_version
						.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime
				* result
				+ ((magzine_client_version == null) ? 0 : magzine_client_version
						.hashCode());
		result = prime
				* result
				+ ((listen_client_version == null) ? 0 : listen_client_version
						.hashCode());
		result = prime
				* result
				+ ((mnpaper_meb_client_version == null) ? 0 : mnpaper_meb_client_version
						.hashCode());
		result = prime
				* result
				+ ((mnpaper_meb_client_version == null) ? 0 : mnpaper_meb_client_version
						.hashCode());
		result = prime
				* result
				+ ((user_book_clicked_falg == null) ? 0 : user_book_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_bookshelf_clicked_falg == null) ? 0 : user_bookshelf_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_clicked_falg == null) ? 0 : user_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_comic_clicked_falg == null) ? 0 : user_comic_clicked_falg
						.hashCode());
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		result = prime
				* result
				+ ((user_magzine_clicked_falg == null) ? 0 : user_magzine_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_mnpaper_clicked_falg == null) ? 0 : user_mnpaper_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_mnpaper_meb_clicked_falg == null) ? 0 : user_mnpaper_meb_clicked_falg
						.hashCode());
		result = prime
				* result
				+ ((user_listen_clicked_falg == null) ? 0 : user_listen_clicked_falg
						.hashCode());
		return result;
	}

}
