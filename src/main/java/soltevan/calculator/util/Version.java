/*
 * Represents a major.minor.update version number, parsed from text or built from integers.
 * Comparison and equality look only at major and minor, while toString adds the update only when
 * it is non-zero.
 */
package soltevan.calculator.util;

public class Version {

	private int major, minor, update = 0;

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public Version(int major, int minor, int update) {
		this.major = major;
		this.minor = minor;
		this.update = update;
	}
	
	/**
	 * Splits at up to two dots, e.g. "6.2.1" gives 6, 2 and 1; non-numeric parts throw
	 * NumberFormatException.
	 */
	public Version(String txt) {
		txt = txt.trim();
		int indexOfDot = txt.indexOf('.');
		if(indexOfDot == -1){
			major = Integer.parseInt(txt);
		}else{
			major = Integer.parseInt(txt.substring(0, indexOfDot));
			txt = txt.substring(indexOfDot+1);
			indexOfDot = txt.indexOf('.');
			if(indexOfDot == -1)
				minor = Integer.parseInt(txt);
			else {
				minor = Integer.parseInt(txt.substring(0, indexOfDot));
				update = Integer.parseInt(txt.substring(indexOfDot+1));
			}
		}
	}
	
	/**
	 * Whether this version is greater than {@code from}, comparing major and minor only.
	 */
	public boolean isGreaterThan(Version from) {
		// For example, 6.2 against 6.1 is true, 6.2 against 6.2 is false, and 5.9 against 6.0 is
		// false.
		if(major < from.major) return false;
		if(major == from.major && minor <= from.minor) return false;
		return true;
	}
	
	@Override
	public boolean equals(Object other){
		if(other instanceof Version){
			Version otherVersion = (Version)other;
			return this.major == otherVersion.major && this.minor == otherVersion.minor;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return major + "." + minor + (update == 0 ? "" : "." + update);
	}

	public float toFloat(){
		return Float.parseFloat(major + "." + minor);
	}

	public String toStringWithoutDot(){
		// Version 6.2 gives "62".
		return "" + major + minor;
	}

}
