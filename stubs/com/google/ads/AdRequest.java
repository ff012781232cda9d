/*
 * Stand-in for the old ad SDK's AdRequest, which no package registry serves and which this
 * project does not rebuild. It holds only the members CyveLorActivity calls; no ad is requested.
 */
package com.google.ads;

import java.util.Date;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum Gender {
		MALE
	}

	public void addTestDevice(String device) {
	}

	public void setGender(Gender gender) {
	}

	public void setBirthday(Date birthday) {
	}

	public void setKeywords(Set<String> keywords) {
	}
}
