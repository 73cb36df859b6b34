/*
 * Holds one filter's metadata and download state as public mutable fields, with toString for
 * readable output.
 */
package unnamed;

// 滤镜数据模型类，存储滤镜元信息和状态
public final class FilterItem {
    public String filterId;       // 滤镜ID
    public String filterName;     // 滤镜名称
    public int version;           // 版本号
    public boolean downloaded;           // 是否已下载
    public String filePath;       // 本地存储路径
    public String remoteUrl;      // 远程下载URL
    public boolean premium;       // 是否高级滤镜
    public long lastUpdated;      // 最后更新时间

    @Override
    public String toString() {
        // The boolean labels differ from the field names (isDownloaded, isPremium), and null
        // strings print inside quotes, e.g. filePath='null'.
        return "Filter{" +
                "id='" + filterId + '\'' +
                ", name='" + filterName + '\'' +
                ", version=" + version +
                ", isDownloaded=" + downloaded +
                ", filePath='" + filePath + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", isPremium=" + premium +
                ", lastUpdated=" + lastUpdated +
                '}';
    }
}
