/*
 * A plain holder for one user's presence fields. Strings start empty rather than null, a new user
 * counts as online, and the port defaults to 14110.
 */
package users;

public class UserInfo {

    public String hostName = "";
    public String ipAddress = "";
    public String userName = "";
    public String displayName = "";
    public String groupName = "";
    public String statusMsg = "";
    public String gender = "";
    public String version = "";
    public String personalMessage = "";
    public String linkanduserId = "";
    public String time = "";
    public String userserver = "";
    public String mail = "";
    public String phoneNo = "";
    public boolean admin;
    public boolean onLine = true;
    public short  portNumber = 14110;
}
