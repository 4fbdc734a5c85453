/*
 * Maps each file mode constant to a short string code, returned by getValue; no two constants
 * share a code.
 */
package fileoperations;

public enum FileMode {
	FILEMODE_MAIL("M"), FILEMODE_GROUPCHAT("G"), FILEMODE_SHP("SHP"), FILEMODE_PLUGIN_LIST(
			"PL"), FILEMODE_PLUGIN_ICON("PI"), FILEMODE_USER_PHOTO("UP"), FILEMODE_T(
			"T"), FILEMODE_S("S"), FILEMODE_B("B"), FILEMODE_USER_STATUS("US"), FILEMODE_P(
			"P");
	private String value = null;

	private FileMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
