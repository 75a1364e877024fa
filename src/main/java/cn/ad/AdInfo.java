package cn.ad;

/**
 * Plain holder of four strings, set in constructor order.
 */
public class AdInfo {
    public AdInfo(String key, String name, String tag, String value) {
        this.key = key;
        this.name = name;
        this.tag = tag;
        this.value = value;
    }

    public String key;
    public String name;
    public String tag;
    public String value;
}
