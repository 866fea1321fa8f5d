/*
 * Version info parsed by UpdateFunction; an empty hotUpdateUrl means no hot update.
 */
package air.ane.sdkbase;

public class VersionData {
    public int versionCode;
    public String hotUpdateUrl;
    public String obbUrl;
}
