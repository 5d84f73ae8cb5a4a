package com.dranetor.client.logic.util.conversion;

import java.util.TimeZone;

/**
 * This class contains conversion methods for Boe Time Zone IDS.
 * 
 */
public class TimeZoneConversion {
    public static final int ID_BASE = 46000;
    
    /**
     * These are the Java TimeZone Strings in their corresponding BOE Time Zone ID state.
     * The BOE ID of the entry at index i is ID_BASE + 2 * i.
     * 
     * This orderring is significant.
     * 
     * Several entries use the same Java TimeZone String, or Java TimeZones that
     * represent the same physical area.
     */
    static String[] s_timezones = {
    	"GMT",
        "GMT",
        "Europe/Berlin",
        "Europe/Warsaw",
        "Europe/Paris",
        "Europe/Prague",
        "Africa/Tunis",
        "Africa/Ndjamena",
        "Europe/Helsinki",
        "Africa/Cairo",
        "Africa/Johannesburg",
        "Europe/Sofia",
        "Asia/Jerusalem",
        "Asia/Damascus",
        "Asia/Riyadh",
        "Europe/Moscow",
        "Africa/Nairobi",
        "Asia/Tehran",
        "Asia/Baghdad",
        "Asia/Tbilisi",
        "Asia/Kabul",
        "Asia/Yekaterinburg",
        "Asia/Karachi",

        "Asia/Calcutta",
        "Asia/Katmandu",

        "Asia/Dacca",
        "Asia/Dacca",

        "Asia/Colombo",
        "Asia/Rangoon",
        "Asia/Bangkok",
        "Asia/Ulaanbaatar",
        "Asia/Shanghai",
        "Asia/Tokyo",
        "Asia/Singapore",
        "Australia/Perth",
        "Asia/Taipei",
        "Asia/Tokyo",
        "Asia/Seoul",
        "Asia/Yakutsk",
        "Australia/Adelaide",
        "Australia/Darwin",
        "Australia/Sydney",
        "Australia/Brisbane",

        "Pacific/Guam",
        "Australia/Sydney",
        "Asia/Vladivostok",
        "Asia/Magadan",
        "Pacific/Auckland",
        "Pacific/Fiji",
        "Pacific/Tongatapu",
        "Atlantic/Cape_Verde",
        "Atlantic/Azores",
        "Atlantic/South_Georgia",
        "GMT-3",
        "America/Buenos_Aires",
        "America/Buenos_Aires",
        "America/St_Johns",
        "America/Lima",
        "America/Caracas",
        "America/Halifax",
        "America/New_York",
        "America/Montreal",
        "America/Lima",
        "America/Winnipeg",
        "America/Mexico_City",
        "America/Chicago",
        "America/Chicago",
        "America/Edmonton",
        "America/Phoenix",
        "America/Los_Angeles",
        "America/Anchorage",

        "Pacific/Honolulu",
        "Pacific/Apia",
        "GMT-12"
    };

	/**
	 * Convert an AdaptiveServer Time Zone ID to a Java Time Zone.
	 * @param tzId the time zone ID, 0 for the default time zone
	 * @return the matching Java time zone
	 */
	public static TimeZone convertToTimeZone(int tzId) {
		if (tzId==0) {
			return TimeZone.getDefault();
		} else {
			int tzVal = (tzId - ID_BASE)/2;
			TimeZone tz = TimeZone.getTimeZone(s_timezones[tzVal]);
			return tz;
		}
	}
	
	/**
	 * Convert a Java TZ to an Adaptive Server Time Zone ID.
	 * @param tz the Java time zone
	 * @return the matching time zone ID, or 0 if it is the default time zone or has no match
	 */
	public static int convertToID(TimeZone tz) {
	    // return default ID if the default TZ equals the specified one.
	    TimeZone defaultTz = TimeZone.getDefault();
	    if (defaultTz.equals(tz)) {
	        return 0;
	    }
	    
	    // otherwise loop throug the list to lookup for the specified instance of Timezone.
		for (int i=0; i<s_timezones.length; i++) {
		    String timeZoneString = s_timezones[i];
		    if (TimeZone.getTimeZone(timeZoneString).equals(tz)) {
		        return ID_BASE + (i*2); 
		    }
		}
		
		return 0;
	}
}
