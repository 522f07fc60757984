/*
 * Pulls the authority part out of an http or https URL with a regex, or null when none is found.
 */
package cc.brinevia.uaid.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    /**
     * @param urlpath 访问地址
     * @return 地址中的host，无法提取时为null
     * **/
    public static String extractHost(String urlpath) {
        if (urlpath == null) {
            return null;
        }
        //提炼host
        Pattern pattern = Pattern.compile("https?://([^/?#]+)");
        Matcher matcher = pattern.matcher(urlpath);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
