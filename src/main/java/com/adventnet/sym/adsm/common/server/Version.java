/*
 * Defines a fixed, ordered chain of release versions as static constants, with lookup, ordering
 * and range listing over it. Each constructor call appends the new instance to a static list in
 * declaration order. It also gives the instance a sequence number one higher than its
 * predecessor's, so 7260 is 0, 7270 is 1 and 8123 is 11. Equality, hashing and ordering use only
 * that sequence number. Static fields initialise top to bottom, so a new constant must come after
 * the one it names as previous. Otherwise that reference would still be null.
 */
package com.adventnet.sym.adsm.common.server;

import java.util.ArrayList;

public class Version {
	
	private int major;
	private int minor;
        private int revision;
	private int build;
	/**
	 * Null only for the first version, which ends the chain that previousVersion walks back
	 * through.
	 */
	private Version previousVersion;
        /**
         * Set to the instance itself when the constructor receives null, so it is never null.
         */
        private Version baseVersion;
        /**
         * Zero-based position in the chain, derived from the predecessor rather than passed in.
         */
        private int seqNumber;
        /**
         * Holds only major.minor.revision, so 8100 through 8123 all share "8.1.0"; use the build
         * number to tell them apart.
         */
        public final String version;
        /**
         * This must be declared above the constants; if it came later it would still be null when
         * their constructors add to it.
         */
        private static ArrayList<Version> versionList = new ArrayList<Version>();
        
        /**
         * Forming Versions
         */        
        public final static Version ADAUDITPLUS_7260    = new Version(7,2,0,7260,null, null);
        
        public final static Version ADAUDITPLUS_7270    = new Version(7,2,0,7270,Version.ADAUDITPLUS_7260, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_7271    = new Version(7,2,0,7271,Version.ADAUDITPLUS_7270, Version.ADAUDITPLUS_7260);
        
        public final static Version ADAUDITPLUS_8000    = new Version(8,0,0,8000,Version.ADAUDITPLUS_7271, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8001    = new Version(8,0,0,8001,Version.ADAUDITPLUS_8000, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8002    = new Version(8,0,0,8002,Version.ADAUDITPLUS_8001, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8003    = new Version(8,0,0,8003,Version.ADAUDITPLUS_8002, Version.ADAUDITPLUS_7260);
        
        public final static Version ADAUDITPLUS_8100    = new Version(8,1,0,8100,Version.ADAUDITPLUS_8003, Version.ADAUDITPLUS_7260); // previous version to 8100 is 8003
        public final static Version ADAUDITPLUS_8110    = new Version(8,1,0,8110,Version.ADAUDITPLUS_8100, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8111    = new Version(8,1,0,8111,Version.ADAUDITPLUS_8110, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8120    = new Version(8,1,0,8120,Version.ADAUDITPLUS_8111, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8121    = new Version(8,1,0,8121,Version.ADAUDITPLUS_8120, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8122    = new Version(8,1,0,8122,Version.ADAUDITPLUS_8121, Version.ADAUDITPLUS_7260);
        public final static Version ADAUDITPLUS_8123    = new Version(8,1,0,8123,Version.ADAUDITPLUS_8122, Version.ADAUDITPLUS_7260);

        // Add new version here...
        
        public final static Version LATEST = ADAUDITPLUS_8123;

	/**
	 * Private, so the declared constants are the only instances. Out-of-range parts throw
	 * IllegalArgumentException, which fails class initialisation.
	 */
	private Version(int major, int minor,int revision, int build, Version previousVersion, Version baseVersion) {
                
                // Major version constraint: from 0 to 255
		if (major > 255 || major < 0) {
			throw new IllegalArgumentException("Illegal major version: "+major);
		}
                
                // Minor version constraint: from 0 to 9
		if (minor > 9 || minor < 0) {
			throw new IllegalArgumentException("Illegal minor version: "+minor);
		}
                
                // Revision version constraint: from 0 to 9
		if (revision > 9 || revision < 0) {
			throw new IllegalArgumentException("Illegal revision version: "+revision);
		}
                
                // Build number should not be negative
		if (build < 0) {
			throw new IllegalArgumentException("Illegal build number: "+build);
		}
                
                this.major             = major;
                this.minor             = minor;
                this.revision          = revision;
                this.build             = build;
                this.previousVersion   = previousVersion;
                this.baseVersion       = baseVersion == null ? this : baseVersion;
                // For 8000, the predecessor 7271 has sequence 2, so 8000 gets 3.
                this.seqNumber         = previousVersion == null ? 0 : previousVersion.seqNumber() + 1;
                this.version           = major + "." + minor + "." + revision;
                Version.versionList.add(this);
	}
        
        public int majorVersion() {
                return this.major;
        }
        
        /**
         * Returns minor version for this version
         */
        public int minorVersion() {
                return this.minor;
        }
        
        /**
         * Returns revision for this version
         */
        public int revisionVersion() {
                return this.revision;
        }
        
        /**
         * Returns build number for this version
         */
	public int buildNumber() {
		return this.build;
	}
        
        /**
         * Returns previous version for this version
         */
	public Version previousVersion() {
		return this.previousVersion;
        }
        
        public Version baseVersion() {
                return this.baseVersion;
        }
        
        public int seqNumber() {
                return this.seqNumber;
        }
	
	/**
	 * Returns the string value for this version
	 */
	public String toString() {
		// For 8123, the output ends in "8.1.0, Build: 8123" after the fixed product prefix.
		return String.format("ADAuditPlus %d.%d.%d, Build: %d", this.major, this.minor, this.revision, this.build);
        }
        
        /**
         * Two versions are equal when their chain positions match, regardless of their number
         * fields.
         */
        public boolean equals(Object o) {
                // check the object should not be null and object should be instance of Version
                if (o == null || !(o instanceof Version)) {
                        return false;
                }
                // compare the sequence numbers
                return ((Version)o).seqNumber() == this.seqNumber();
        }
        
        /**
         * Uses the same sequence number as equals, which keeps hashing consistent with equality.
         */
        public int hashCode() {
                return this.seqNumber;
        }
	
	public static void main(String args[]) {
		System.out.println(Version.LATEST.toString());
        }
        
        /**
         * Searches linearly in declaration order and returns the first version with this build
         * number. An unknown number throws instead of returning null.
         */
        public static Version getVersion(int buildNo) {
                for (Version version : Version.versionList) {
                       
                        if (version.buildNumber() == buildNo) {
                                return version;
                        }
                }
                throw new IllegalArgumentException("Unable to find Version for the build no '" + buildNo + "'!"); //No I18N
        }
        
        public boolean isLessThan(Version version) {
                return this.seqNumber() < version.seqNumber();
        }
        
        public boolean isGreaterThan(Version version) {
                return this.seqNumber() > version.seqNumber();
        }
        
        /**
         * Returns the static list itself, so anything a caller adds or removes changes the
         * registry used by getVersion.
         */
        public static ArrayList<Version> versions() {
                return Version.versionList;
        }
        
        /**
         * Lists versions from fromVersion to toVersion in ascending order. For example, 8000 to
         * 8003 with includeFrom false and includeTo true gives 8001, 8002 and 8003. With includeTo
         * false the walk starts at 8002 and gives 8001 and 8002. fromVersion must not come after
         * the end point, or the walk passes the first version and reaches its null predecessor.
         */
        public static ArrayList<Version> versionsInRange(Version fromVersion, Version toVersion, boolean includeFrom, boolean includeTo) {
                ArrayList<Version> list = new ArrayList<Version>();
                Version.versionsInRange(fromVersion, includeFrom, includeTo ? toVersion : toVersion.previousVersion, list);
                return list;
        }

        /**
         * Recurses back to fromVersion before adding anything, so items are appended oldest first
         * as the calls unwind.
         */
        private static void versionsInRange(Version fromVersion, boolean includeFrom, Version pointerVersion, ArrayList<Version> list) {
                boolean isFromVersion = pointerVersion.equals(fromVersion);
                if (!isFromVersion) {
                        // move the pointer version to previous version and Adding versions to the list recursively...
                        Version.versionsInRange(fromVersion, includeFrom, pointerVersion.previousVersion(), list);
                }
                // Adding version to the list if it is not from version or As the includeFrom is true
                if (!isFromVersion || includeFrom) {
                        list.add(pointerVersion);
                }
        }
}
