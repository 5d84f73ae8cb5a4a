package com.dranetor.client.logic.util.conversion;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.ILanguageMgr;
import com.dranetor.sdk.framework.ISessionMgr;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The <code>LocaleConversion</code> implements basic static method to manipulate
 * localisation information.
 * Its data is loaded once, when the class is loaded.
 */
public class LocaleConversion {

	/**
	 * ID for default user locale
	 */
	public static final String USER_DEFAULT_LOCALE_ID = "userDefaultLocale";

	/**
	 * Map to retrieve the Locale ID (String) from the locale object
	 */
	protected static Map m_localeToIdMap  = null;

	/**
	 * Map to retrieve the Locale object from the Locale ID (String)
	 */
	protected static Map m_idToLocaleMap = null;
	
	/**
	 * Map to retrieve an installed Locale object from its string form
	 */
	protected static Map m_installedIDToLocMap = null;

	/**
	 * List (in the same order as the sdk) of id (String) of available locales.
	 */
	protected static List m_availableLocaleIdList = null;
	
	/**
	 * List of the installed Locale objects
	 */
	protected static List m_installedLocaleIdList = null;

	/**
	 * List of id (String) of Locale for english language
	 */
	protected static List m_englishLocaleIdList = null;

	/**
	 * Contains all the ID for supported locales, in the same order as the sdk
	 */
	protected static String[] m_availableLocaleIds = null;

	// populate the maps
	static {
	    ISessionMgr sess;
	    
		try {
		    
		    sess = CrystalEnterprise.getSessionMgr();
		    ILanguageMgr iLangManager = sess.getLanguageMgr();
		    
		    // getSupportedLocales() will return all locales supported by the SDK.
		    // getInstalledLocales() will return the subset of supported locales that have resources installed.
		    List supported = iLangManager.getSupportedLocales();
		    List installedLocs = iLangManager.getInstalledLocales();

			int numLocales = supported.size();			
			
			m_availableLocaleIds = new String[numLocales];
			List englishIdList = new LinkedList();

			// store installed locales
			if (null == m_installedIDToLocMap){
				m_installedIDToLocMap = new HashMap();
				m_installedLocaleIdList = new LinkedList();
				
				// store the installed locales.
				for (int i=0; i<installedLocs.size(); i++){
					Locale loc = (Locale)installedLocs.get(i);
					String id = loc.toString();
					
					m_installedIDToLocMap.put(id, loc);
					m_installedLocaleIdList.add(loc);
				}
			}
			
			// if the maps are not initialized (== null) then we do it
			if ( (null == m_localeToIdMap) || (null == m_idToLocaleMap) ) {
				// allocate maps with a near guess of the needed size
				Map localeToIdMap = new HashMap(numLocales);
				Map idToLocaleMap = new HashMap(numLocales);
	
				String lang = "";
				String country = "";
				String id = "";
				Locale locale = null;
				
				for (int i = 0; i < numLocales; i++) {
					locale = (Locale) supported.get(i);
					lang = locale.getLanguage();
					country = locale.getCountry();
					
					id = new StringBuffer()
								.append(lang)
								.append("_")
								.append(country)
								.toString();
	
					// Add this value to the Available values array
					m_availableLocaleIds[i] = id;
	
					localeToIdMap.put(locale, id);
					idToLocaleMap.put(id, locale);
					
					// Check to see if the language matches English...
					if (lang != null && lang.equalsIgnoreCase("en")) {
						englishIdList.add(id);
					}
				}
	
				m_localeToIdMap = localeToIdMap;
				m_idToLocaleMap = idToLocaleMap;
			}
	
			// To protect the data from external modification
			// we make this list un modifiable.
			m_availableLocaleIdList =
				Collections.unmodifiableList(Arrays.asList(m_availableLocaleIds));
				
			// The english locale id list is made unmodifiable as well
			m_englishLocaleIdList = Collections.unmodifiableList(englishIdList);
			
		} catch (SDKException e) {
			// Can not reach the SDK.
		}
	}

	/**
	 * Get the list of the available locale IDs
	 * 
	 * @return a list with all the locale IDs for fastest information retrieve.
	 */
	public static List getAvailableLocaleIDs() {
		return m_availableLocaleIdList;
	}
	
	/**
	 * Get the list of the locales that have resources installed.
	 * @return the list of installed Locale objects
	 */
	public static List getInstalledLocaleIDs(){
		return m_installedLocaleIdList;
	}

	/**
	 * Get the list of the available locale IDs for the English language 
	 * 
	 * @return a list with all the locale IDs for the English language
	 * (e.g. en_US, en_AU, en_GB, en_IE, en_CA)
	 */
	public static List getEnglishLocaleIDs() {
		return m_englishLocaleIdList;
	}

	/**
	 * Convert a Locale object to its associated ID
	 * 
	 * @return the string with the specific value for that locale
	 */
	public static String convertToID(Locale locale) {
        // Translate the English-language Locale to a US English Locale
        if(locale == Locale.ENGLISH) {
            locale=Locale.US;
        }

		// we know the map is already loaded, so we simply use it.
		Object result;
		result = m_localeToIdMap.get(locale);
		
		// result comes from a Map, so we know it will be String
		if (null != result ) {
			return (String)result;
		}
		
		
		String variant = locale.getVariant();
		
		if ((null != variant) || (variant.length() > 0)) {
			result = m_localeToIdMap.get(new Locale(locale.getLanguage(),locale.getCountry()));
			if (null != result)
				return (String) result;
		}

		result = m_localeToIdMap.get(new Locale(locale.getLanguage(),""));
		
		if (null != result)
			return (String) result;

		return USER_DEFAULT_LOCALE_ID;
	}

	/**
	 * Convert a String id (e.g. fr_FR)to its associated
	 * Locale value...
	 * 
	 * @return the locale value for that specific ID
	 */
	public static Locale convertToLocale(String id) {
		if (USER_DEFAULT_LOCALE_ID.equals(id))
			throw new IllegalArgumentException();
			
		// we know the map is already loaded, so we simply use it.
		Object result;
		result = m_idToLocaleMap.get(id);

		// result comes from a Map, so we know it will be Locale
		if (null != result ) {
			return (Locale)result;
		}
		
		int iSep = id.indexOf('_');
		if (-1 != iSep) {
			// don't do a recursive call, we would loop
			result = m_idToLocaleMap.get(id.substring(0,iSep + 1));
			if (null != result) {
				return (Locale) result;
			}
		}
		
		throw new IllegalArgumentException();
	}
	
	
	private static final Locale english = Locale.ENGLISH;

	/**
	 * Resolve the specified string with an installed locale.
	 * 
	 * The locale will be resolved to using this search path:
	 * 1) Directly check for the exact locale (e.g. en_US)
	 * 2) Check for a generic language (e.g. en)
	 * 3) Otherwise use English.  
	 * @param id a locale identifier string
	 * @return the chosen locale to use
	 */
	public static Locale convertToInstalledLocale(String id) {
	
		if (null == m_installedIDToLocMap){
			return english;
		}
		
		// check for a match for the specified locale
		Object result;
		
		// we know the map is already loaded, so we simply use it.
		result = m_installedIDToLocMap.get(id);
		
		// result comes from a Map, so we know it will be Locale
		if (null != result ) 
			return (Locale)result;
		
		
		//nope, extract the general language (e.g. en), and 
		// try that
		int iSep = id.indexOf('_');
		if (-1 != iSep ) {
			// don't do a recursive call, we would loop
			result = m_installedIDToLocMap.get(id.substring(0,iSep));
			if (null != result)
				return (Locale) result;
		}
		
		
		// Not found, use English
		return english;	
	}

}
