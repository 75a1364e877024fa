package cn.ad;

/**
 * The texts of a two-button dialog, set in constructor order.
 */
public class AdInfo {
    public AdInfo(String title, String message, String cancelText, String confirmText) {
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    public String title;
    public String message;
    public String cancelText;
    public String confirmText;
}
