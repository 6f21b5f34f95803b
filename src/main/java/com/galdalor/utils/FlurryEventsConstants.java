/*
 * Holds fixed strings naming user actions: menu-bar taps, content viewed from the home page or a
 * section, poll votes, feedback and notification-list views, plus two short key names.
 */
package com.galdalor.utils;

public interface FlurryEventsConstants {

		/**
		 * ID and TITLE are short lowercase key names, unlike the sentence-style action labels that
		 * follow; all fields are implicitly public static final constants.
		 */
		public static final String ID = "id";
		public static final String TITLE = "title";
		
		
		/* Navigation Links of home page */
		public static final String MENU_BAR_HOME_TAPPED = "Home tapped from menu bar";
		/**
		 * Each menu-bar label is the section name plus tapped from menu bar, so a new section
		 * entry keeps the set consistent by following that wording.
		 */
		public static final String MENU_BAR_NEWS_TAPPED = "News tapped from menu bar";
		public static final String MENU_BAR_REPORT_TAPPED = "Report tapped from menu bar";
		public static final String MENU_BAR_POLL_TAPPED = "Poll tapped from menu bar";
		public static final String MENU_BAR_MULTIMEDIA_TAPPED = "Multimedia tapped from menu bar";
		public static final String MENU_BAR_SOCIAL_TAPPED = "Social tapped from menu bar";
		public static final String MENU_BAR_SETTING_TAPPED = "Setting tapped from menu bar";

		/**
		 * View labels name both the content and where it was opened, so the same content reached
		 * from two places gives two different strings.
		 */
		public static final String HOMEPAGE_NEWS_VIEWED = "News views from homepage";
		public static final String HOMEPAGE_TWITTER_VIEWED = "Twitter viewed from homepage";
		public static final String NEWS_VIEWED_NEWS_SECTION = "News viewed from News section";
		public static final String HOMEPAGE_REPORT_VIEWED = "Report viewed from homepage";
		public static final String REPORT_SECTION_REPORT_VIEWED = "Report viewed from Report section";
		public static final String POLL_SECTION_POLL_VIEWED = "Poll viewed from Poll section";
		public static final String POLL_SECTION_VOTE_SUBMITTED = "Vote submitted from Poll section";
		public static final String HOMEPAGE_ABOUT_US_VIEWED = "About us viewed from homepage";
		public static final String SETTING_TAB_ABOUT_US = "About Us viewed from Settings section";
		public static final String SETTING_TAB_CONTACT_US = "Contact Us viewed from Settings section";
		public static final String SETTING_TAB_FEEDBACK = "Feedback sent";
		public static final String SETTING_TAB_PRIVACY_POLICY = "Privacy Policy viewed from Settings section";
		public static final String SETTING_TAB_DISCLAIMER = "Disclaimer viewed from Settings section";
		public static final String SETTING_TAB_NOTIFICATION_LIST = "Notification List viewed from Settings section";
		public static final String HOMEPAGE_VIDEO_VIEWED = "Video viewed from homepage";
		public static final String MULTIMEDIA_SECTION_VIDEO_VIEWED = "Video viewed from Multimedia section";
		/**
		 * Notification-list labels use view rather than viewed, so matching text against the other
		 * view labels must allow for both forms.
		 */
		public static final String NOTIFICATION_LIST_VIDEO_VIEW = "Video view from notification list";
		public static final String NOTIFICATION_LIST_REPORT_VIEW = "Report view from notification list";
}
