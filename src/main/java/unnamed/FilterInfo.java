/*
 * Holds a filter's name, id and two URLs. toString prints the id, name and remoteUrl, with fixed
 * defaults for the other listed fields.
 */
package unnamed;

public final class FilterInfo {

    public String filterName;
    public String filterId;
    public String previewUrl;
    public String remoteUrl;

    public final String toString() {
        return "Filter{id='" + this.filterId + "', name='" + this.filterName + "', version=0, isDownloaded=false, filePath='null', remoteUrl='" + this.remoteUrl + "', isPremium=false, lastUpdated=0}";
    }
}
